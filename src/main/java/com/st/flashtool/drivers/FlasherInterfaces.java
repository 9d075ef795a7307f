/*
 * Loads the native flasher libraries and exposes the interface list and one shared connection
 * structure. getInterfacesArray works out the Eclipse launcher folder and appends it to
 * java.library.path. It loads each driver library from the path or that folder, then asks
 * SFPConnect for its '|'-separated interface list and splits it into an array. It also stores the
 * count that getNInterfaces returns, so getNInterfaces gives 0 until that first call.
 * CreateConnection returns the same ConnectionInfo to every caller.
 */
package com.st.flashtool.drivers;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class FlasherInterfaces {

    /**
     * Count from the last GetInterfacesList call; a negative value is the error case handled in
     * getInterfacesArray.
     */
    private static int NInterfaceList = 0;
    
    /**
     * Created on the first CreateConnection call and reused afterwards.
     */
    private static ConnectionInfo ci;

       
    public static int getNInterfaces() {
    	return (NInterfaceList);
    }

    public static String[] getInterfacesArray() {		      		
    	
		PointerByReference ptrRefInterfacesList = new PointerByReference();
        Pointer pInterfaceList;
       
		// Get the folder of the Eclipse executable by stripping the file name
	    Properties pList = System.getProperties();
        String eclipseExecutablePath  = System.getProperty("eclipse.launcher");
    	// Trims one character at a time until the path ends in a backslash, so
    	// "...\eclipse\eclipse.exe" becomes "...\eclipse\". A launcher path with no backslash
    	// shrinks to empty and substring then throws StringIndexOutOfBoundsException.
    	while(!eclipseExecutablePath.endsWith("\\")) {
    		eclipseExecutablePath = eclipseExecutablePath.substring(0, eclipseExecutablePath.length()-1);
    	}
    	
    	String strLibPath = pList.getProperty("java.library.path");
    	// Add the executable folder to the library path if not already included. The JVM reads the
    	// path once at start, so loadLibrary below loads from that folder what the path lacks.
     	if( !strLibPath.contains(eclipseExecutablePath) ) {
     		strLibPath = strLibPath + ";" + eclipseExecutablePath;
     	}     	
    
    	pList.put("java.library.path", strLibPath);
      	
    	try{
            // A library that fails both lookups throws out of this block, so the ones listed after
            // it are not loaded. The error is only printed.
            loadLibrary("DriverGUI", eclipseExecutablePath);
	        loadLibrary("UCCANSPC5CONNECT_drv", eclipseExecutablePath);
	        loadLibrary("UCUARTFTDI_drv", eclipseExecutablePath);
	        loadLibrary("UCUARTPC_drv", eclipseExecutablePath);
        
	        loadLibrary("UCTDataTree1", eclipseExecutablePath);
	        loadLibrary("UCEngine1", eclipseExecutablePath);
	        loadLibrary("UCDRV_FTDI", eclipseExecutablePath);
	        loadLibrary("UCDRV_HybridCom1", eclipseExecutablePath);
	        loadLibrary("UCDRV_SPC5_Connect", eclipseExecutablePath);
	        loadLibrary("SFPConnect", eclipseExecutablePath);
        
		}catch (UnsatisfiedLinkError e){
			e.printStackTrace();					       
	    }

		SPCFlasherConnectDll fdll = null;
		try {
			// Reading INSTANCE runs SPCFlasherConnectDll's static Native.loadLibrary call on first
			// use, after the driver libraries above are loaded.
			fdll = SPCFlasherConnectDll.INSTANCE;
		} catch (Exception e1) {		
			e1.printStackTrace();
		}
		
		// Load the Interfaces available		
		NInterfaceList = fdll.GetInterfacesList(ptrRefInterfacesList);
		     
		// Populate the combo with available interfaces if available		
		String[] interfaces;    
	    String InterfaceList;
	    
	    if( NInterfaceList == 0 ) {
	        interfaces = new String[1];					    		        
	        interfaces[0] = "No interface available";		
	    } else {
			// Check if there was an error or not loading the interfaces
    	    if( NInterfaceList > 0 ) {    	    	    		    			    	    			    	    	
            	// The native side hands back a pointer to a C string, read from offset 0.
            	pInterfaceList = ptrRefInterfacesList.getValue();
            	InterfaceList  = pInterfaceList.getString(0);
            	interfaces = new String[NInterfaceList];
            	
            	// Interfaces are separated by '|'
            	int fromIndex = -1;
            	int toIndex = InterfaceList.indexOf("|",0);
            	    
       	        // Each of the NInterfaceList names must be followed by '|'. For "UART|CAN|" with
       	        // count 2, the first pass takes substring(0,4)="UART" and the second
       	        // substring(5,8)="CAN". If the last name has no trailing '|', toIndex is -1 and
       	        // substring throws.
       	        for(int i = 0; i < NInterfaceList; i++) {
        	            interfaces[i] = (InterfaceList.substring(fromIndex+1,toIndex));
        	            fromIndex = InterfaceList.indexOf("|", fromIndex+1);
        	            toIndex   = InterfaceList.indexOf("|", fromIndex+1);
        	    }
    	    } else {
    	    	// A negative count signals an error
			    MessageBox dialog =
			      new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_WARNING | SWT.OK);
			    dialog.setText("Serial Flash Programmer");
			    dialog.setMessage("An error occurred while loading interfaces.");
			    dialog.open();
					
				System.out.println("Serial Flash Programmer: An error occurred while loading interfaces.");					
			    interfaces = new String[1];					    		        
			    interfaces[0] = "No interface available";	    		
    	    }
	    }

		return(interfaces);							
    }

    /**
     * Tries the library path first, then the given folder with the platform file name from
     * mapLibraryName (DriverGUI becomes DriverGUI.dll on Windows). A failure of System.load
     * propagates to the caller.
     */
    private static void loadLibrary(String libName, String folder) {
    	try {
    		System.loadLibrary(libName);
    	} catch (UnsatisfiedLinkError e) {
    		System.load(new File(folder, System.mapLibraryName(libName)).getAbsolutePath());
    	}
    }

    /**
     * Lazily creates the single ConnectionInfo and stores its native size in cbSize. The
     * strInterface argument is not read, and later calls return the same object.
     */
    public static ConnectionInfo CreateConnection( String strInterface ) {
    	if (ci == null) {
        	ci = new ConnectionInfo();
        	ci.cbSize = ci.size();
        }
        return(ci);
    }	

}
