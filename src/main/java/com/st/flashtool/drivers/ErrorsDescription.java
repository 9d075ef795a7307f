/*
 * Turns a numeric status code from the native flasher into readable text by looking it up in
 * SFPErrDesc.xml from the com.st.flashtool.resources bundle. Each call resolves the bundle entry
 * to a local file and parses it with external entities disabled. It then scans the error elements
 * for one whose code attribute matches. A generic message is returned when nothing matches or any
 * step fails.
 */
package com.st.flashtool.drivers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorsDescription {
	 static final String stringErrorsFile = "SFPErrDesc.xml";
	
	 public String getErrorDescription(int OccuredErrorCode) {
		 
		// This generic text is what callers get unless a matching description is found.
		String error = "Serial Flash Programmer: an error occured executing the command."; 
		int ErrCode = 0;
		
		// Parse the xml file and get the error desc			
		 try {
			 
			 Bundle bundle = Platform.getBundle("com.st.flashtool.resources"); // return the already running plug-in
			 URL fileURL = bundle.getEntry(stringErrorsFile);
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
			if (fXmlFile.exists()) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			    Document doc = dBuilder.parse(fXmlFile);
			    doc.getDocumentElement().normalize();
			    NodeList nList = doc.getElementsByTagName("error");
			    int NumElem = nList.getLength();	
			    // ErrFound is set on a match, so the scan stops right after the first element with
			    // that code; later duplicates are never read.
			    for(int ErrCount = 0, ErrFound = 0; (ErrCount < NumElem)&(ErrFound == 0); ErrCount++) {
			    	Node nNode = nList.item(ErrCount);
			    	if (nNode.getNodeType() == Node.ELEMENT_NODE) {			    					
			    		Element eElement = (Element) nNode;
			    	    // Codes are read as hex with no prefix, so code="1001" gives 0x1001
			    	    // (E_TARGET_CONNECT_ERROR). A code like "0x1001" throws
			    	    // NumberFormatException and ends the whole lookup in the catch below.
			    	    ErrCode = Integer.parseInt(eElement.getAttribute("code"),16);
			    	    if ( ErrCode == OccuredErrorCode ) {
			    	    	// Only the first description child of the matching element is used.
			    	    	error = eElement.getElementsByTagName("description").item(0).getTextContent();
			    	    	ErrFound = 1;
			    	    }
			    	}
			    }			    	    
			} else {				
				System.out.println("\nSerial Flash Programmer error: An error occured opening " + stringErrorsFile + " file.");			
			}
		 }catch (Exception e){
			// Parse failures, missing bundle entries and unresolved files all end here, leaving
			// the generic message as the result.
			e.printStackTrace();
		 }
		 
		return error; 
	 }	 	

}
