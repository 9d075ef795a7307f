/*
 * Checks that ErrorsDescription maps a listed native return code to its own text and falls back to
 * the generic message for any code it does not list.
 */
package com.st.flashtool.drivers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ErrorsDescriptionTest {

	private static final String GENERIC = "Serial Flash Programmer: an error occured executing the command.";

	@BeforeAll
	static void startHost() throws Exception {
		Host.start();
	}

	@Test
	void describesListedCodesOnly() {
		ErrorsDescription errors = new ErrorsDescription();
		assertEquals("Invalid argument.", errors.getErrorDescription(SPCFlasherConnectDll.E_INVALID_ARGUMENT));
		// 0x1234 is not a listed code, so the generic message comes back.
		assertEquals(GENERIC, errors.getErrorDescription(0x1234));
	}
}
