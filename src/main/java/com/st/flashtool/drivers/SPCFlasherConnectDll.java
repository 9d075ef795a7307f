/*
 * JNA binding to the SFPConnect native library. It provides the loaded instance, the two callback
 * types stored in ConnectionInfo, the status codes the functions return, and the function
 * signatures. Most operations take the shared ConnectionInfo and return a status code. Further
 * results come back through IntByReference and PointerByReference arguments.
 */
package com.st.flashtool.drivers;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA Wrapper for library <b>SFPConnect</b>
 */
public interface SPCFlasherConnectDll extends Library {
	/**
	 * Loaded when the interface is first initialised; FlasherInterfaces.getInterfacesArray loads
	 * the driver libraries before first reading INSTANCE.
	 */
	public static SPCFlasherConnectDll INSTANCE = Native.loadLibrary("SFPConnect", SPCFlasherConnectDll.class);

	public static interface ProgressCallback extends Callback {
		/**
		 * Stored in ConnectionInfo.progressCallback; a Java implementation must stay strongly
		 * referenced while native code may still call it.
		 */
		public void invoke(int stage, int nPercent);
	}

	public static interface EventCallback extends Callback {
		public void invoke(int nEventType, int nValue);
	}

	public static final int S_OK = 0;
	/**
	 * As a Java int this literal is negative, so callers must compare against the constant rather
	 * than test the sign for failure.
	 */
	public static final int E_FAIL = 0x80004005;
	public static final int S_ABORTED = 1;
	/**
	 * ErrorsDescription reads its XML codes as hex, so a description for this value would be keyed
	 * as "1001".
	 */
	public static final int E_TARGET_CONNECT_ERROR = 0x1001;
	public static final int E_TARGET_NOT_CONNECTED = 0x1002;
	public static final int E_TARGET_ALREADY_CONNECTED = 0x1003;
	public static final int E_TARGET_BUSY = 0x1004;
	public static final int E_TARGET_ERASE_ERROR = 0x1005;
	public static final int E_TARGET_BLANKCHECK_ERROR = 0x1006;
	public static final int E_TARGET_NOTBLANK_ERROR = 0x1007;
	public static final int E_TARGET_READ_ERROR = 0x1008;
	public static final int E_BAM_WRONG_TARGET_CONFIG = 0x1101;
	public static final int E_BAM_PLUGIN_LOAD_ERROR = 0x1102;
	public static final int E_BAM_WRONG_PLUGIN_FORMAT = 0x1103;
	public static final int E_BAM_COMMUNICATION_ERROR = 0x1104;
	public static final int E_IMAGE_LOAD_ERROR = 0x1105;
	public static final int E_IMAGE_WRONG_FORMAT = 0x1106;
	public static final int E_MEMORY_ALLOC_FAILED = 0x1107;
	public static final int E_THREAD_CREATION_FAILED = 0x1108;
	public static final int E_THREAD_BUSY = 0x1109;
	public static final int E_INVALID_ARGUMENT = 0x110A;

	/**
	 * The return value is the interface count, or negative on error. InterfacesList receives a
	 * pointer to a '|'-terminated list, which FlasherInterfaces splits by that count.
	 */
	int GetInterfacesList(PointerByReference InterfacesList);

	int LoadPlugin(ConnectionInfo pConnectionInfo, int uiPlugin, int uiDrvIdx, byte[] pData);

	int Disconnect(ConnectionInfo pConnectionInfo);

	int Erase(ConnectionInfo pConnectionInfo);

	int BlankCheck(IntByReference uiAddresses, IntByReference uiSize, ConnectionInfo pConnectionInfo);

	/**
	 * Results come back through the by-reference arguments; the caller allocates the reference
	 * objects.
	 */
	int ParseHexFile(int HexFileParseFormat, int overwriteAddresses, int uiFlags, String pSRecord, IntByReference StartAddress, IntByReference EndAddress, IntByReference uiHexFileList, PointerByReference HexDataFile);
	
	int ParseHexFile_FlashBlock(int uiFlashBlock, int uiFlags, String pSRecord, IntByReference pStartAddress, IntByReference pEndAddress, PointerByReference pSPCFlasherHex);

	void CleanImage(Pointer pData);

	int ProgramBinary(ConnectionInfo pConnectionInfo, int[] uiAddressData);

	int ReadMemory(ConnectionInfo pConnectionInfo, PointerByReference sRecord);

	int Binary2HexOpen(String pSRecord);
	
	int Binary2HexAddPart(ConnectionInfo conninfo, int[] pData);
	
	int Binary2HexClose(String pSRecord);

}
