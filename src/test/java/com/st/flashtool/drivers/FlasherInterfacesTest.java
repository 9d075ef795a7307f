/*
 * Tests the interface list and the native calls made through the shared connection. The attached
 * interfaces come from the file named by the SFP_INTERFACES environment variable, one per line.
 * With no such file, a single placeholder is returned with a count of 0.
 */
package com.st.flashtool.drivers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FlasherInterfacesTest {

	@BeforeAll
	static void startHost() throws Exception {
		Host.start();
		// The native libraries are found only in the launcher's folder, and only once this has loaded them.
		FlasherInterfaces.getInterfacesArray();
	}

	@Test
	void listsTheAttachedInterfacesOrThePlaceholder() throws Exception {
		Path attached = Path.of(System.getenv("SFP_INTERFACES"));
		// The file exists only inside the try block, and the finally clause deletes it even if an
		// assertion fails.
		Files.writeString(attached, "UART COM1\nCAN SPC5 Connect\n");
		try {
			assertArrayEquals(new String[] {"UART COM1", "CAN SPC5 Connect"}, FlasherInterfaces.getInterfacesArray());
			assertEquals(2, FlasherInterfaces.getNInterfaces());
		} finally {
			Files.delete(attached);
		}
		// With the file gone, the list falls back to the placeholder, yet the count stays at 0.
		assertArrayEquals(new String[] {"No interface available"}, FlasherInterfaces.getInterfacesArray());
		assertEquals(0, FlasherInterfaces.getNInterfaces());
	}

	@Test
	void drivesTheSharedConnectionThroughTheNativeCalls() {
		ConnectionInfo ci = FlasherInterfaces.CreateConnection("UART COM1");
		// Every name yields the same ConnectionInfo, so the state changed below is shared by all
		// callers.
		assertSame(ci, FlasherInterfaces.CreateConnection("CAN SPC5 Connect"));
		List<Integer> progress = new ArrayList<>();
		ci.progressCallback = (stage, nPercent) -> progress.add(nPercent);
		SPCFlasherConnectDll dll = SPCFlasherConnectDll.INSTANCE;

		assertEquals(SPCFlasherConnectDll.S_OK, dll.LoadPlugin(ci, 0, 0, null));
		assertEquals(1, ci.bConnected);
		// A second load on a connected target is refused.
		assertEquals(SPCFlasherConnectDll.E_TARGET_ALREADY_CONNECTED, dll.LoadPlugin(ci, 0, 0, null));
		assertEquals(SPCFlasherConnectDll.S_OK, dll.Erase(ci));
		// The erase reports progress once, at 100.
		assertEquals(List.of(100), progress);
		assertEquals(SPCFlasherConnectDll.S_OK, dll.Disconnect(ci));
		assertEquals(SPCFlasherConnectDll.E_TARGET_NOT_CONNECTED, dll.Erase(ci));
		// The failure code is also left in the connection's returnValue.
		assertEquals(SPCFlasherConnectDll.E_TARGET_NOT_CONNECTED, ci.returnValue);
		// A failed erase reports no progress.
		assertEquals(List.of(100), progress);
	}
}
