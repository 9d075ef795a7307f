/*
 * Runs the drivers package end to end against whatever the host provides and prints each result.
 * It lists the interfaces and devices, then drives one connection through the native calls in a
 * fixed order: load, erase, read, disconnect, and a second disconnect. Later calls depend on the
 * state that LoadPlugin leaves in the shared ConnectionInfo.
 */
package com.st.flashtool.drivers;

import java.util.Arrays;

import com.sun.jna.ptr.PointerByReference;

/**
 * Calls each job of the drivers package once, as a caller inside the host would, and prints what
 * comes back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Must run first, because the interface and device lookups depend on the runtime and
		// resources bundle it sets up.
		Host.start();

		String[] interfaces = FlasherInterfaces.getInterfacesArray();
		System.out.println("Interfaces: " + Arrays.toString(interfaces)
				+ ", count " + FlasherInterfaces.getNInterfaces());

		for (DeviceInfo device : new FlasherTargets().getDevicesList()) {
			// Only block 0 is printed, so each device needs at least one block.
			System.out.println("Device " + device.name + ": RAM " + device.RAMStartAddress + " size " + device.RAMSize
					+ ", flash " + device.flashStartAddress + "-" + device.flashEndAddress + " size " + device.flashSize
					+ (device.flashMirroredPresent ? ", mirrored " + device.flashMirroredStartAddress + "-"
							+ device.flashMirroredEndAddress : "")
					+ ", " + device.flashNumBlocks + " blocks, first " + device.BlockName[0] + " "
					+ device.BlockStartAddress[0] + "-" + device.BlockEndAddress[0]);
		}

		// With nothing attached, the list holds only the "No interface available" placeholder, and
		// that name is what gets passed here.
		ConnectionInfo ci = FlasherInterfaces.CreateConnection(interfaces[0]);
		// The stage argument is ignored, so every progress report prints as erase progress.
		ci.progressCallback = (stage, nPercent) -> System.out.println("Erase progress: " + nPercent + "%");
		SPCFlasherConnectDll dll = SPCFlasherConnectDll.INSTANCE;
		ErrorsDescription errors = new ErrorsDescription();
		System.out.println("Connection of " + ci.size() + " bytes, cbSize " + ci.cbSize);
		System.out.println("LoadPlugin: " + dll.LoadPlugin(ci, 0, 0, null) + ", connected " + ci.bConnected);
		System.out.println("Erase: " + dll.Erase(ci));
		PointerByReference sRecord = new PointerByReference();
		// The native call fills sRecord with a pointer to a string, which is read from its first
		// byte.
		System.out.println("ReadMemory: " + dll.ReadMemory(ci, sRecord) + ", \"" + sRecord.getValue().getString(0) + "\"");
		System.out.println("Disconnect: " + dll.Disconnect(ci) + ", connected " + ci.bConnected);
		// The target is already disconnected, so this call's return code is shown in hex together
		// with its description.
		int code = dll.Disconnect(ci);
		System.out.println("Disconnect again: 0x" + Integer.toHexString(code) + ", " + errors.getErrorDescription(code));
		System.out.println("ParseHexFile of a missing file: " + errors.getErrorDescription(
				dll.ParseHexFile(0, 0, 0, "missing.s19", null, null, null, null)));
		// Ends the process outright, because the OSGi framework started by Host is never stopped.
		System.exit(0);
	}
}
