/*
 * JNA structure describing one target microcontroller, filled by FlasherTargets from the device
 * list. Memory bounds are kept as address strings, UART and CAN parameter data as ints. The
 * FieldOrder annotation fixes the native layout, so fields must keep that order.
 */
package com.st.flashtool.drivers;

import com.sun.jna.Structure;

@Structure.FieldOrder({"cbSize", "name", "nParametersUART", "ParametersBaseAddressUART", "nParametersCAN",
	"ParametersBaseAddressCAN", "RAMStartAddress", "RAMSize", "flashStartAddress", "flashEndAddress", "flashSize",
	"flashMirroredPresent", "flashMirroredStartAddress", "flashMirroredEndAddress", "flashNumBlocks", "BlockName",
	"BlockStartAddress", "BlockEndAddress", "BlockMirroredMask"})
public class DeviceInfo extends Structure {
		
	public int     cbSize;
	public String  name;
	public int     nParametersUART;
	public int     ParametersBaseAddressUART;
	public int     nParametersCAN;
	public int     ParametersBaseAddressCAN;
	public String  RAMStartAddress;
    public String  RAMSize;
	public String  flashStartAddress;
	public String  flashEndAddress;	
	public String  flashSize;
	public boolean flashMirroredPresent;  
	public String  flashMirroredStartAddress;
	public String  flashMirroredEndAddress;
	public int     flashNumBlocks;
	// The arrays have a fixed length of 70 so the structure size does not vary. FlasherTargets
	// fills at most 60 leading entries and leaves the rest null.
	public String[] BlockName           = new String[70];
	public String[] BlockStartAddress   = new String[70];
	public String[] BlockEndAddress     = new String[70];
	public String[] BlockMirroredMask   = new String[70];
	
}
