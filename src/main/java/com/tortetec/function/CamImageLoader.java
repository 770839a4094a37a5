/*
 * Fetches and parses XML replies from the camera over HTTP into ParseResult objects. loadFileList
 * requests the file list from the device address given by Util.getDeciceIP and hands the stream to
 * parseResult, which runs a SAX pass with FileItemsParser and copies its fileList out.
 * parseXmlResponse instead builds a DOM from a reply string and fills the ParseResult fields that
 * match the reply's shape: recording options, file entries and Wi-Fi settings under LIST, or
 * command status under Function. Each entry point logs failures and returns null instead of
 * throwing checked exceptions.
 */
package com.tortetec.function;

import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CamImageLoader extends DefaultHandler{
	public static final String TAG = "CamImageLoader";;
	
	/**
	 * Performs a blocking GET with a 1000 ms connect timeout and a 2000 ms read timeout, decoding
	 * the body as UTF-8; it returns null when the response has no entity or when any exception is
	 * raised, so a caller cannot tell a timeout from an empty reply.
	 */
	private static String fetchUrlContent(String url) {
		String fetchContent = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 2000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(httpGet);
	    	HttpEntity resEntity = response.getEntity();
	    	if(resEntity != null){
	    		fetchContent = EntityUtils.toString(resEntity, "UTF-8");
	    	}
	   	}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fetchContent;		 
	}

	
	/**
	 * Blocks on network I/O, so it must not run on the UI thread. Returns null when the connection
	 * or read fails with an IOException; a parse failure is already turned into null inside
	 * parseResult, so the stream is still closed in that case.
	 */
	public static ParseResult loadFileList() {
		ParseResult parseResult = null;
		try {
			URL url = new URL("http://"+Util.getDeciceIP()+"/?custom=1&cmd=3015");
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			parseResult = parseResult(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		
		return parseResult;
	}

	
	/**
	 * Catches every Throwable, including parser errors, and then returns null; on success the
	 * result carries only the file list collected by FileItemsParser, with all other fields left
	 * unset.
	 */
	public static ParseResult parseResult(InputStream is) {
		ParseResult parseResult = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			FileItemsParser fileItemsParser = new FileItemsParser();
			sp.parse(is, fileItemsParser);
			parseResult = new ParseResult();
			parseResult.setFileItemList(fileItemsParser.fileList);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return parseResult;
	}
	
	
	/**
	 * Returns null for a null string or any parse or I/O failure. LIST elements take priority, and
	 * Function elements are read only when the document has no LIST at all.
	 */
	public static ParseResult parseXmlResponse(String xml) {
		ParseResult parseResult = new ParseResult();
		try {
			
			if(xml==null)
				return null;
			
			
			Document xmlDoc;
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			xmlDoc = documentBuilder.parse(is);
			NodeList functionNodes = xmlDoc.getElementsByTagName("Function");
	
		
			NodeList listNodes = xmlDoc.getElementsByTagName("LIST");
			if(listNodes.getLength()>0){
				for (int i=0; i<listNodes.getLength(); i++) {
					Node nNode = listNodes.item(i);
					
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;
						
						// getElementsByTagName searches all descendants, so nested Name elements
						// count too; if several LIST elements carry names, each one replaces the
						// lists set by the one before.
						NodeList nameNodes = eElement.getElementsByTagName("Name");
						if (nameNodes.getLength()>0) {
							ArrayList<String> recIndexList = new ArrayList<String>();
							ArrayList<String> recInfoList = new ArrayList<String>();
							
							
							// Type, Name and Index are matched purely by position j, so the reply
							// must list them in the same order and counts. Only entries of Type 4
							// are kept: for Types 4, 2, 4 the entries at positions 0 and 2 are
							// copied and position 1 is dropped.
							for (int j=0; j<nameNodes.getLength(); j++) {
								String type = eElement.getElementsByTagName("Type").item(j).getTextContent();
								if (type.equals("4")) {
									
									String recName = eElement.getElementsByTagName("Name").item(j).getTextContent();
									recInfoList.add(recName);
									
									
									String recIndex = eElement.getElementsByTagName("Index").item(j).getTextContent();
									recIndexList.add(recIndex);
									
								}
								
								
							}
							parseResult.setRecIndexList(recIndexList);
							parseResult.setRecInfoList(recInfoList);
							
						}
						Log.d(TAG, "q: 3");
						NodeList nList = eElement.getElementsByTagName("ALLFile");
						Log.d(TAG, "q: 4");
						if (nList.getLength()>0) {
							ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
							
							
							// Each file item pairs the j-th NAME with the j-th FPATH; the
							// remaining three constructor fields are filled with empty strings.
							NodeList nNames = eElement.getElementsByTagName("NAME");
							for (int j=0; j<nNames.getLength(); j++) {
											
								FileItem fileItem = new FileItem(
									eElement.getElementsByTagName("NAME").item(j).getTextContent(), //filename
									eElement.getElementsByTagName("FPATH").item(j).getTextContent(), //fpath
										"",
										"",
										"");
								fileItemList.add(fileItem);
								
							}
							
							parseResult.setFileItemList(fileItemList);
							
						}	
						Log.d(TAG, "q: 5");
						// Only the first SSID and PASSPHRASE under this LIST are read; absent tags
						// leave any earlier values untouched.
						if (eElement.getElementsByTagName("SSID").item(0)!=null) {
							parseResult.setSSID(eElement.getElementsByTagName("SSID").item(0).getTextContent());
						}
						if (eElement.getElementsByTagName("PASSPHRASE").item(0)!=null) {
							parseResult.setPASSPHRASE(eElement.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
				
						}
					}
					
					
				}	
			}
			else {
				for (int i=0; i<functionNodes.getLength(); i++) {
					Node nNode = functionNodes.item(i);
		
					
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;
						
						NodeList nList = eElement.getElementsByTagName("Cmd");
						// With zero or one Cmd the reply is a single command answer, and its first
						// Cmd, Status, Value and String are copied. With more Cmd tags it is a
						// status list mapped Cmd to Status by position, where a repeated Cmd keeps
						// only its last Status.
						if (nList.getLength() <= 1) {
							if (eElement.getElementsByTagName("Cmd").item(0)!=null) {
								parseResult.setCmd(eElement.getElementsByTagName("Cmd").item(0).getTextContent());
							}
							if (eElement.getElementsByTagName("Status").item(0)!=null) {
								parseResult.setStatus(eElement.getElementsByTagName("Status").item(0).getTextContent());
							}
							if (eElement.getElementsByTagName("Value").item(0)!=null) {
								parseResult.setValue(eElement.getElementsByTagName("Value").item(0).getTextContent());
							}
							if (eElement.getElementsByTagName("String").item(0)!=null) {
								parseResult.setString(eElement.getElementsByTagName("String").item(0).getTextContent());
							}
							
						}
						else {
							Map<String,String> deviceStatus = new HashMap<String, String>();
							for (int j = 0; j < nList.getLength(); j++) {
								deviceStatus.put(eElement.getElementsByTagName("Cmd").item(j).getTextContent(), eElement.getElementsByTagName("Status").item(j).getTextContent());
							}
							parseResult.setDeviceStatusMap(deviceStatus);
						}
						
					}
					
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} 
		
		return parseResult;
	}
	
	
	


}
