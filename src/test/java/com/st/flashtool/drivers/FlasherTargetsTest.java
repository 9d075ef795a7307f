/*
 * Tests how FlasherTargets turns the device-list XML of the resources bundle into DeviceInfo
 * structures. The first test reads the shipped list. The second installs a newer resources bundle
 * whose list the test rewrites, then checks the block-count cap and the rejection of a bad number.
 */
package com.st.flashtool.drivers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class FlasherTargetsTest {

	@BeforeAll
	static void startHost() throws Exception {
		Host.start();
	}

	@Test
	void readsTheShippedDevices() {
		List<DeviceInfo> devices = new FlasherTargets().getDevicesList();
		// Devices come back in the order the file lists them.
		assertEquals(List.of("SPC560D40", "SPC560B50", "SPC56EL60"), devices.stream().map(d -> d.name).toList());

		DeviceInfo mirrored = devices.get(2);
		assertTrue(mirrored.flashMirroredPresent);
		assertEquals("0x00800000", mirrored.flashMirroredStartAddress);
		assertEquals("0x20000", mirrored.RAMSize);
		assertEquals(10, mirrored.flashNumBlocks);
		assertEquals("H1", mirrored.BlockName[9]);
		assertEquals("0x000FFFFF", mirrored.BlockEndAddress[9]);
		// cbSize holds the structure's own size.
		assertEquals(mirrored.size(), mirrored.cbSize);

		DeviceInfo plain = devices.get(1);
		assertFalse(plain.flashMirroredPresent);
		// An attribute the XML omits is filled with "N.A.".
		assertEquals("N.A.", plain.flashMirroredEndAddress);
		assertEquals("0x00060000", plain.BlockStartAddress[7]);
		assertEquals("0x0", plain.BlockMirroredMask[7]);
		assertEquals(0, plain.nParametersUART);
	}

	@Test
	void capsTheBlockCountAndRejectsAMalformedNumber() throws Exception {
		// Because this bundle carries a higher Bundle-Version than the shipped one, its list is
		// the one read while it stays installed.
		Path folder = Files.createDirectories(Path.of("target/resources-2/META-INF"));
		Files.writeString(folder.resolve("MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.st.flashtool.resources\nBundle-Version: 2.0.0\n");
		Path list = folder.resolveSibling(FlasherTargets.stringDeviceFile);
		Bundle bundle = Host.install(folder.getParent().toString());
		try {
			// FlashNumBlock asks for 64 blocks but is capped at 60, so index 59 is the last one
			// filled.
			Files.writeString(list, "<devices><device ParametersBaseAddressUART=\"0x4000\" FlashNumBlock=\"64\""
					+ " FlashBlockNameN59=\"last\"/></devices>");
			DeviceInfo device = new FlasherTargets().getDevicesList().get(0);
			assertEquals("N.A.", device.name);
			assertEquals(0x4000, device.ParametersBaseAddressUART);
			assertEquals(60, device.flashNumBlocks);
			assertEquals("last", device.BlockName[59]);
			assertEquals("N.A.", device.BlockStartAddress[59]);
			// The arrays go beyond 60 entries, but slots past the cap stay null.
			assertNull(device.BlockName[60]);

			// Unlike the UART address above, this count field rejects the 0x form, and one bad
			// value makes the whole list null.
			Files.writeString(list, "<devices><device nParametersCAN=\"0x2\" FlashNumBlock=\"1\"/></devices>");
			assertNull(new FlasherTargets().getDevicesList());
		} finally {
			// Uninstalling restores the shipped device list for the other tests.
			bundle.uninstall();
		}
	}
}
