/*
 * Builds the list of target devices from SFPTargetList.xml in the resources bundle, one DeviceInfo
 * per device element. Each call empties the one static list and refills it, so every caller holds
 * the same list object and sees it change on the next call. Absent text attributes default to
 * "0x0" or "N.A.", numeric UART and CAN parameters are parsed into ints, and up to 60 flash blocks
 * are read per device. If the file is absent the list holds one placeholder device. A bad UART or
 * CAN number makes the method return null, while other failures stop parsing and return the
 * devices read so far.
 */
package com.st.flashtool.drivers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlasherTargets {
	
	 static final String stringDeviceFile = "SFPTargetList.xml";
	 /**
	  * Shared by all instances. Returned lists are this same object, so holding one across calls
	  * does not keep an older snapshot.
	  */
	 static List<DeviceInfo> devicesList = null; 	
	
	 public List<DeviceInfo> getDevicesList() {
		 
		// Instantiate list if not ready, otherwise clear the elements
		if ( devicesList == null ) {
			devicesList = new ArrayList<DeviceInfo>();
		} else {
			devicesList.clear();
		} 
		
		// Parse the xml file
		 try {
			 
			 // The bundle entry is resolved to a real file URL and then to a File, so the XML can
			 // be parsed from disk.
			 Bundle bundle = Platform.getBundle("com.st.flashtool.resources"); // return the already running plug-in
			 URL fileURL = bundle.getEntry(stringDeviceFile);
			 File  fXmlFile = null;			 
			 try {
					URL resolvedFileURL = FileLocator.toFileURL(fileURL);
					// We need the URL as a URI to create a File.
					URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
					fXmlFile = new File(resolvedURI);
					
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
					
			 // I check if the file exists
			 DeviceInfo device = null; 
			 if ( !fXmlFile.exists() ) {
				
				// The placeholder keeps the list non-empty, with "N.A." as the name and "0x0" for
				// every address and size.
				device = new DeviceInfo();
				device.cbSize = device.size();
				device.name = "N.A.";					
				device.RAMStartAddress   = "0x0";
				device.RAMSize           = "0x0";
				device.flashStartAddress = "0x0";	
				device.flashEndAddress   = "0x0";
				device.flashSize         = "0x0";
				device.flashMirroredStartAddress = "0x0";
				device.flashMirroredEndAddress   = "0x0";
				device.flashMirroredPresent = false;
				devicesList.add(device);
				
				System.out.println("Serial Flash Programmer Project Directory : " + System.getProperty("user.dir"));
				System.out.println("Serial Flash Programmer error: An error occured opening SFPFlasherTargetList.xml.");	
			 } else {		 
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	            Document doc = dBuilder.parse(fXmlFile);
	            doc.getDocumentElement().normalize();
	            NodeList nList = doc.getElementsByTagName("device");
	            int NumElem = nList.getLength();	
	            
	            // Non-element nodes are skipped; each element yields at most one device, added
	            // only after all of its attributes are read.
	            for(int TargetCount = 0; TargetCount < NumElem; TargetCount++) {
	            	 Node nNode = nList.item(TargetCount);
	                 if (nNode.getNodeType() == Node.ELEMENT_NODE) {			    					
	                	
	                	device = new DeviceInfo();
	    				device.cbSize = device.size();
	                    	                                    	                    	
	                    Element eElement = (Element) nNode;
	          	            	                            	            	         
	                    // DOM getAttribute returns "" for an absent attribute, so the empty check
	                    // is what selects the default. The same pattern applies to the RAM and
	                    // flash fields below.
	                    if(eElement.getAttribute("name") != null && !eElement.getAttribute("name").equals("")) {
	                    	device.name = eElement.getAttribute("name");
	                    } else {
	                    	device.name = "N.A.";
	                    }
	            	            	            	
	                    if(eElement.getAttribute("RAMStartAddress") != null && !eElement.getAttribute("RAMStartAddress").equals("")) {	            	            	            		
	                    	device.RAMStartAddress = eElement.getAttribute("RAMStartAddress");	            	            		 
	                    } else {	            	            		
	                    	device.RAMStartAddress = "0x0";
	                    }
	                    
	                    if(eElement.getAttribute("RAMSize") != null && !eElement.getAttribute("RAMSize").equals("")) {
				    		device.RAMSize = eElement.getAttribute("RAMSize");
			    		} else {
		    				device.RAMSize = "0x0";
				    	}		    	
		            	
				    	if(eElement.getAttribute("FlashStartAddress") != null && !eElement.getAttribute("FlashStartAddress").equals("")) {
				    		device.flashStartAddress = eElement.getAttribute("FlashStartAddress");
			    		} else {
		    				device.flashStartAddress = "0x0";
				    	}
				    	
				    	if(eElement.getAttribute("FlashEndAddress") != null && !eElement.getAttribute("FlashEndAddress").equals("")) {
				    		device.flashEndAddress = eElement.getAttribute("FlashEndAddress");
			    		} else {
		    				device.flashEndAddress = "0x0";
				    	}
				            	
				    	if(eElement.getAttribute("FlashSize") != null && !eElement.getAttribute("FlashSize").equals("")) {
				    		device.flashSize = eElement.getAttribute("FlashSize");
				    	} else {
				    		device.flashSize = "0x0";
				    	}
	    
						if (eElement.hasAttribute("nParametersUART")) {
							try{
								// Decimal only: nParametersUART="0x10" throws here and the method
								// returns null.
								device.nParametersUART = Integer.parseInt(eElement.getAttribute("nParametersUART"),10);
		    				} catch (NumberFormatException e) {
		    					// The early return yields null instead of the list. devicesList
		    					// still holds the devices added before this one for the next
		    					// caller.
		    					return null;	
		    				}
						} else {
							device.nParametersUART = 0;
						}
					
						if (eElement.hasAttribute("nParametersCAN")) {
							try{
								device.nParametersCAN = Integer.parseInt(eElement.getAttribute("nParametersCAN"),10);
			    			} catch (NumberFormatException e) {
			    					return null;	
			    			}
						} else {
							device.nParametersCAN = 0;
						}				
    			
	    				if (eElement.hasAttribute("ParametersBaseAddressUART")) {
	    					try{
	    						String strBaseAddress = eElement.getAttribute("ParametersBaseAddressUART");
	    						// Drops the first two characters, so "0x4000" becomes "4000" and
	    						// parses to 16384. A value of exactly "0x" leaves "" and returns
	    						// null. A value shorter than two characters throws
	    						// StringIndexOutOfBoundsException into the outer catch instead.
	    						strBaseAddress = strBaseAddress.substring(2,strBaseAddress.length()); // Assuming hex address
	    						device.ParametersBaseAddressUART = Integer.parseInt(strBaseAddress,16);
	    					} catch (NumberFormatException e) {
	    						return null; 	
	    					}
	    				} else {
	    					device.ParametersBaseAddressUART = 0;
		    			}
	    				
						if (eElement.hasAttribute("ParametersBaseAddressCAN")) {
							try{
								String strBaseAddress = eElement.getAttribute("ParametersBaseAddressCAN");
								// Same prefix stripping as the UART address. Without a "0x"
								// prefix, "4000" would lose its "40" and parse as 0.
								strBaseAddress = strBaseAddress.substring(2,strBaseAddress.length()); // Assuming hex address
								device.ParametersBaseAddressCAN = Integer.parseInt(strBaseAddress,16);
			    			} catch (NumberFormatException e) {
			    				return null;	
			    			}
						} else {
							device.ParametersBaseAddressCAN = 0;
			    		}
	    				
				    	// Check if mirrored part is present    
	    		        if (eElement.hasAttribute("FlashMirroredStartAddress") && eElement.hasAttribute("FlashMirroredEndAddress")) {
        			        device.flashMirroredStartAddress = eElement.getAttribute("FlashMirroredStartAddress");
        			        device.flashMirroredEndAddress   = eElement.getAttribute("FlashMirroredEndAddress");
        			        device.flashMirroredPresent = true;
	    		        } else {
	    		        	device.flashMirroredPresent = false;
	    		        	device.flashMirroredStartAddress = "N.A.";
	    		        	device.flashMirroredEndAddress   = "N.A.";
	    		        } 
    		        
				    	// Get the required informations		    		
	    		    	int flashNumB   = Integer.parseInt(eElement.getAttribute("FlashNumBlock"),10);            	
					
	    		    	// FlashNumBlock is required: if it is absent or not decimal, parseInt
	    		    	// throws to the outer catch and only the devices read before this one are
	    		    	// returned. The stored count is capped at 60, so FlashNumBlock="64" stores
	    		    	// 60, and the loop below fills that many blocks.
	    		    	if (flashNumB > 60) {
	    		    	    device.flashNumBlocks = 60; 
                        } else {
                        	device.flashNumBlocks = flashNumB; 
                        }    	               
            	
	    		    	// Block attributes are numbered from 0, so four blocks use
	    		    	// FlashBlockNameN0 to FlashBlockNameN3. Each absent name, start or end address
	    		    	// becomes "N.A.".
	    		    	for(int i = 0; i < device.flashNumBlocks; i++ ) {
	    		    		// Indices run from 0 to flashNumBlocks-1, which is always within the
	    		    		// 70-entry arrays because of the cap of 60.
	    		    		String FlashBlockName = String.format("FlashBlockNameN%d", i);	    		    	 
	    		    	    if (eElement.hasAttribute(FlashBlockName)) {
	    			            device.BlockName[i] = eElement.getAttribute(FlashBlockName);                
	    		    	    } else {
	    		    	    	device.BlockName[i] = "N.A.";                
	    		    	    }
	    	            
	    		    	    String FlashBlockStartAddress = String.format("FlashBlockStartAddressN%d", i);		    		    	 
	    		    	    if (eElement.hasAttribute(FlashBlockStartAddress)) {
	    			            device.BlockStartAddress[i] = eElement.getAttribute(FlashBlockStartAddress);                
	    		    	    } else {
	    		    	        device.BlockStartAddress[i] = "N.A.";                
	    		    	    }
	    		    
	    		    	    String FlashBlockEndAddress = String.format("FlashBlockEndAddressN%d", i);		    		    	 
	    		    	    if (eElement.hasAttribute(FlashBlockEndAddress)) {
	    			            device.BlockEndAddress[i] = eElement.getAttribute(FlashBlockEndAddress);                
	    		    	    } else {
	    		    	    	device.BlockEndAddress[i] = "N.A.";                
	    		    	    }
		    	            
	    		    	    // The XML attribute is FlashBlockMirrorMaskN, which is spelled
	    		    	    // differently from the BlockMirroredMask field.
	    		    	    String FlashBlockMirroredMask = String.format("FlashBlockMirrorMaskN%d", i);		    		    	 
	    		    	    if (eElement.hasAttribute(FlashBlockMirroredMask)) {
	    		    	    	String str = eElement.getAttribute(FlashBlockMirroredMask);
	    		    	    	// An empty mask attribute is stored as "0x0".
	    		    	    	if ( "".equals(str) ) {
	    		    	    		device.BlockMirroredMask[i] = "0x0";
	    		    	    	} else {
	    		    	    	    device.BlockMirroredMask[i] = str;
	    		    	    	}
	    		    	    } else {
	    		    	    	device.BlockMirroredMask[i] = "0x0";                
	    		    	    }
	    		        } // for(int i = 0; i < device.flashNumBlocks; i++ )
		    		
	    		    	// Reached only when FlashNumBlock parsed, so a device with a bad block
	    		    	// count is never added.
	    		    	devicesList.add(device);
			    		
	                } // if ( nNode.getNodeType() == Node.ELEMENT_NODE )
	            } // for(int TargetCount = 0; TargetCount < NumElem; TargetCount++)
	         } // if ( !fXmlFile.exists() )
	     
		 } catch (Exception e) {
			e.printStackTrace();
		} 
	     
	    // Returns the shared list; after a caught exception it may hold only part of the devices.
	    return (devicesList);
	 }
      
}
