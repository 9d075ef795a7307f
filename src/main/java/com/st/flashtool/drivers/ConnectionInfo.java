package com.st.flashtool.drivers;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * JNA lays these fields out in declaration order to mirror the native connection structure, so
 * reordering, adding or removing a field shifts every later offset the native library reads.
 * String fields are passed as native char pointers.
 */
@Structure.FieldOrder({"cbSize", "strInterface", "NInterfaces", "uiChannel", "strDevice", "strPWD", "BAFOptionBit",
	"strExtFreq", "strSpeed", "nAutoBaudrate", "nTxFast", "nAlternateTx", "nKLine", "nASCCAN", "strHexFileName",
	"StartAddress", "EndAddress", "returnValue", "bConnected", "strFlashSize", "FlashStartAddress", "FlashEndAddress",
	"RAMStartAddress", "RAMSize", "progressCallback", "eventCallback", "hProgramThread", "hProgramThreadRunning"})
public class ConnectionInfo extends Structure {

	/**
	 * Holds size(), set by FlasherInterfaces.CreateConnection the same way FlasherTargets fills
	 * cbSize, so the native side can tell which layout it was given.
	 */
	public int    cbSize;                      // Structure size (to check what version of structure is being used)
	public String strInterface;                // Drivers Interface (ex TCP/IP)
	public int    NInterfaces;                 // Number of Available Interfaces
	public int    uiChannel;                   // Channel/Port of the Interface
	public String strDevice;                   // The Microcontroller device
	public String strPWD;                      // PWD/RSPWD Password to unlock the device
	public int    BAFOptionBit;                // BAF Option Bit
	public String strExtFreq;                  // External frequency
	public String strSpeed;                    // communication Speed
	public int    nAutoBaudrate;               // 0: Baudrate auto-detect disabled 1: enable
	public int    nTxFast;                     // Enable Tx mode (1) or Discard TX mode (0)
	public int    nAlternateTx;                // Enable Alternate mode
	public int    nKLine;                      // Enable K-LINE 1, disabled 0
	public int    nASCCAN;
	public String strHexFileName;              // Hex file associated with that connection
	public int    StartAddress;
	public int    EndAddress;
	
	// Returns the status of the last performed operation
	public int    returnValue;                
	
	// Status of the connection
	public int    bConnected;
	
	// Flash size of the target
	public String strFlashSize;
	
	public int    FlashStartAddress;
	public int    FlashEndAddress;
	
	public int    RAMStartAddress;
	public int    RAMSize;

	// 
	// Callbacks
	// 
	
	// The callback is used to check which %age is done for each sector of the flash target 
	public SPCFlasherConnectDll.ProgressCallback progressCallback;
	
	// The callback is used to notify events
	public SPCFlasherConnectDll.EventCallback eventCallback;

	// Handle to the currently executing thread such as Program, Erase, BlankCheck
	public Pointer hProgramThread;
	
	// Handle telling whether the program thread is running
	public Pointer hProgramThreadRunning;

}
