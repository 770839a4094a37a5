package com.tortetec.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortetec.nvtkit.NvtKitClient;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Sends the HTTP commands of the camera and parses its XML replies with the
 * help of {@link Util} and {@link ParseResult}.
 * 
 */
public class CameraApi {

	/**
	 * Receives timeout codes from fetchBody as messages with what 1 and an Integer obj. It is null
	 * between clearHandler and setHandler, and then timeouts are only printed.
	 */
	private static Handler uiHandler;
	/**
	 * When true, getStatus and parseResult also log element values and Cmd counts at error level.
	 */
	private static boolean DEBUG = false;// set to true to see debug messages

	// heartbeat
	private static Socket socket;
	/**
	 * Told through onHBReturn when sendHeartbeat finds no socket or cannot write to it; set by
	 * setHeartbeatModel.
	 */
	private static SocketHBModel heartbeatModel;
	private static final String TAG = "VideoActivity";
	/**
	 * Written in this class only by resetHeartbeatFlag, which clears it.
	 */
	private static boolean heartbeatInProgress = false;
	/**
	 * Returned by the setters when the device replies with Status "0"; null from a setter means no
	 * reply, an unparseable reply or any other status.
	 */
	private static String SUCCESS = "success";
	private static int retry_count = 12;
	/**
	 * Holds the value chosen by setBitrateMode.
	 */
	private static int videoBitrate = 0;
	/**
	 * Total budget that fetchBody splits evenly between the connect timeout and the read timeout,
	 * so the default of 10000 gives 5000 ms to each. Being static, a change made through
	 * setTimeout affects every later fetchBody call on any thread.
	 */
	private static int TIME_OUT_MILISECOND = 10000;

	/**
	 * fetchBody halves this value with integer division, so 4000 gives 2000 ms per phase and 1
	 * gives 0, which Apache HttpClient treats as no timeout at all.
	 */
	public static void setTimeout(int miliseconds) {
		TIME_OUT_MILISECOND = miliseconds;
	}

	/**
	 * Posts a fixed test photo from the local photo folder to the device.
	 * The parameters are not used.
	 * 
	 */
	public static void uploadTestPhoto(String servername, String path) {
		// The same fixed file name serves as the path of the POST target on the device and as the
		// name of the local file being sent.
		String URL = "http://" + Util.getDeciceIP() + "/2016_0810_162640_001A.JPG";
		File file = new File(Util.local_photo_path+"/2016_0810_162640_001A.JPG");
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// HTTP/1.1 is set explicitly on the client parameters before the request is built.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httpPost = new HttpPost(URL);
			// The local file is sent raw as the request body. A missing file, a refused connection
			// or a bad reply all end in the catch below and are only printed.
			httpPost.setEntity(new FileEntity(file, "application/octet-stream"));
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// The device's reply body is only logged, at error level, and nothing is returned
				// to the caller.
				Log.e("HttpPost", EntityUtils.toString(resEntity, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check whether the url answers with a response body
	 * 
	 */
	public static boolean check(String url) {
		boolean suc = false;
		try {
			// Both connect and read are limited to 1000 ms, so an unreachable device gives false
			// after about a second per phase.
			int timeout = 1000;
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout); 
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			// Any reply that has an entity counts, whatever its HTTP status code, so an error page
			// with a body also yields true.
			if (entity != null) {
				suc = true;
			}
			// The connection manager is shut down only when the request completes; on an exception
			// the method goes straight to the catch.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suc;
	}

	/**
	 * Nearly every command goes through this GET. It returns the reply body decoded as UTF-8, or
	 * null when there is no entity or one of the caught exceptions occurs, so callers cannot tell
	 * an empty reply from a failure. A read timeout posts -1001 to the UI handler and a connect
	 * timeout posts -1002, both with what 1. The two timeout catches must stay ahead of
	 * IOException because both exception types are subclasses of it.
	 */
	public static String fetchBody(String url) {
		String body = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// With the default budget of 10000 this gives a 5000 ms connect limit and a 5000 ms
			// read limit.
			HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_MILISECOND/2);
			HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_MILISECOND/2);

			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null)
				body = EntityUtils.toString(httpEntity, "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			if (uiHandler != null) {
				// obtainMessage(int, Object) boxes -1001 into obj, so the handler reads the code
				// from msg.obj and not from arg1.
				Message msg = uiHandler.obtainMessage(1, -1001);
				uiHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			if (uiHandler != null) {
				// Same message shape as the read timeout, but with -1002 so that the UI can tell a
				// connect failure apart.
				Message msg = uiHandler.obtainMessage(1, -1002);
				uiHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Uses fixed limits of 1000 ms to connect and 2000 ms to read, independent of setTimeout, and
	 * posts nothing to the UI handler. queryHeartBeat uses it, so a dead link shows up as null
	 * within about three seconds.
	 */
	public static String fetchBodyShortTimeout(String url) {
		String body = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 2000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null)
				body = EntityUtils.toString(httpEntity, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * open the response stream of command 2018
	 * 
	 */
	protected static InputStream openStream(Context context) {
		// Returns the open content stream of the command 2018 reply, or null. The caller owns the
		// stream and has to close it. The client is not shut down here because the stream is read
		// after this method returns. No timeouts are set, so the client defaults apply, and the
		// context parameter is not read.
		InputStream is = null;

		try {
			HttpGet httpGet = new HttpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2018");
			HttpEntity httpEntity = null;
			HttpResponse response;

			DefaultHttpClient httpClient = new DefaultHttpClient();

			response = httpClient.execute(httpGet);
			httpEntity = response.getEntity();
			if (httpEntity != null) {
				is = httpEntity.getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Maps the index of every list item of type 4 to its name
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return the map, or null when the xml can't be parsed
	 */
	private static TreeMap parseIndexNameMap(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		// Type, Index and Name are taken from the whole LIST element by position, so the i-th Type
		// pairs with the i-th Index and Name. Every Item must therefore carry all three. Example:
		// Items (Index 0, Type 4, Name A) and (Index 1, Type 3, Name B) give {"0"="A"}. Keys are
		// strings, so the TreeMap orders "10" before "2".
		TreeMap map = new TreeMap();
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			Document doc = builder.parse(is);
			NodeList nodeList = doc.getElementsByTagName("LIST"); 

			if (nodeList.getLength() > 0) {

				for (int listIndex = 0; listIndex < nodeList.getLength(); listIndex++) {
					Node item = nodeList.item(listIndex);

					if (item.getNodeType() == Node.ELEMENT_NODE) {
						Element listElement = (Element) item;
						NodeList itemNodes = listElement.getElementsByTagName("Item");
						// Only lists with at least two Item elements are read, so a list holding a
						// single item adds nothing to the map.
						if (itemNodes.getLength() > 1) {

							for (int i = 0; i < itemNodes.getLength(); i++) {

								String doc_type = listElement
										.getElementsByTagName("Type").item(i)
										.getTextContent();
								if (doc_type.equals("4")) {

									String index = listElement
											.getElementsByTagName("Index")
											.item(i).getTextContent();
									String name = listElement
											.getElementsByTagName("Name")
											.item(i).getTextContent();
									map.put(index, name);
								}
							}
						}
					}
				}
			}
			// An empty map means either no LIST element or no items of type 4. The null at the end
			// is reached only when XML parsing fails.
			return map;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * parse the NAME, FPATH and FREEPICNUM of the photo just taken by
	 * <b>cmd = 1001</b>
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return map the map object that contains all information needed, or null
	 *         on failure.
	 */
	private static Map parseFileInfo(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;

		// Only the first Function element is read. If there is none, the cast gives null and the
		// NullPointerException caught below makes the result null. The same happens when NAME is
		// present but FPATH or FREEPICNUM is missing.
		HashMap map = new HashMap();
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			Document doc = builder.parse(is);
			NodeList listOfFunction = doc.getElementsByTagName("Function");
			Node functionItem = listOfFunction.item(0);
			Element function = (Element) functionItem;
			NodeList fileNameNode = function.getElementsByTagName("NAME");
			// Without a NAME element the map comes back empty, and takePhoto treats that as
			// failure.
			if (fileNameNode.getLength() > 0) {
				map.put("NAME",
						function.getElementsByTagName("NAME").item(0)
								.getTextContent());
				map.put("FPATH",
						function.getElementsByTagName("FPATH").item(0)
								.getTextContent());
				map.put("FREEPICNUM",
						function.getElementsByTagName("FREEPICNUM").item(0)
								.getTextContent());
			}
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get preview links for video and image mode
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return map the map object from which you can pick up needed url, or
	 *         null on failure
	 */
	private static Map parseLiveViewLinks(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		// Only the first LIST element is read. Both links are stored only when MovieLiveViewLink
		// is present, and PhotoLiveViewLink is then expected to be present as well. Without links
		// the map is empty rather than null.
		HashMap map = new HashMap();
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			Document doc = builder.parse(is);
			NodeList listNodes = doc.getElementsByTagName("LIST");
			Node listItem = listNodes.item(0);
			Element listElement = (Element) listItem;
			NodeList movieLinkNodes = listElement
					.getElementsByTagName("MovieLiveViewLink");
			if (movieLinkNodes.getLength() > 0) {
				map.put("MovieLiveViewLink",
						listElement.getElementsByTagName("MovieLiveViewLink")
								.item(0).getTextContent());
				map.put("PhotoLiveViewLink",
						listElement.getElementsByTagName("PhotoLiveViewLink")
								.item(0).getTextContent());
			}
			return map;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the status of a single-command reply
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return status string, empty when there is none
	 */
	public static String getStatus(String xml) {
		// Never returns null: null input, parse errors, list replies and replies without a usable
		// Status all give "". Callers that compare with "0" therefore treat an empty status as
		// failure. Example: <Function><Cmd>2001</Cmd><Status>0</Status></Function> gives "0".
		String status = "";
		if (xml == null) {
			return status;
		}
		DocumentBuilderFactory factory;
		DocumentBuilder builder;

		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			Document doc = builder.parse(is);
			NodeList listOfFunction = doc.getElementsByTagName("Function");
			NodeList listNodes = doc.getElementsByTagName("LIST");

			Log.d(TAG, "getStatus startsy");

			// A reply that contains any LIST element is a list reply, and its status is not read
			// here.
			if (listNodes.getLength() <= 0) {
				for (int i = 0; i < listOfFunction.getLength(); i++) {

					Node functionItem = listOfFunction.item(i);
					if (functionItem.getNodeType() == Node.ELEMENT_NODE) {
						Element function = (Element) functionItem;
						NodeList cmdList = function.getElementsByTagName("Cmd");
						if (DEBUG) {
							Log.e("cmdList length",
									String.valueOf(cmdList.getLength()));
						}

						Log.d(TAG, "getStatus 1");
						// A Function with several Cmd elements carries one Status per command, the
						// form that parseResult turns into a status map, so it is skipped. The
						// first Function with at most one Cmd and a Status decides the result.
						if (cmdList.getLength() <= 1) {
							if (function.getElementsByTagName("Status").item(0) != null) {

								status = function.getElementsByTagName("Status")
										.item(0).getTextContent();

								return status;
							}
						}
					}
				}
			}
			Log.d(TAG, "getStatus ends");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		return status;
	}

	/**
	 * parse all the data stored in the ParseResult object, presenting all the
	 * useful information from the xml string
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return the ParseResult object, empty for null xml and null when the xml
	 *         can't be parsed
	 */
	public static ParseResult parseResult(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		ParseResult parseResult;
		// Replies come in two shapes. When a LIST is present, each LIST element fills the list
		// fields. Otherwise each Function fills either the per-command status map or the single
		// Cmd, Status, Value and String. Missing parallel elements inside a list make item(i)
		// null, and the resulting exception is not caught here.
		parseResult = new ParseResult();

		if (xml != null) {
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				StringReader reader = new StringReader(xml);
				InputSource is = new InputSource(reader);
				Document doc = builder.parse(is);
				NodeList listOfFunction = doc
						.getElementsByTagName("Function");
				NodeList listNodes = doc.getElementsByTagName("LIST");

				if (listNodes.getLength() > 0) {

					for (int listIndex = 0; listIndex < listNodes.getLength(); listIndex++) {
						Node item = listNodes.item(listIndex);

						if (item.getNodeType() == Node.ELEMENT_NODE) {
							Element listElement = (Element) item;
							NodeList nameNodes = listElement
									.getElementsByTagName("Name");
							// Items are matched by position across the LIST, as in
							// parseIndexNameMap, but here even a single named item is read.
							// Example: Names X and Y with Types 4 and 2 give index list [Index of
							// X] and name list [X].
							if (nameNodes.getLength() > 0) {
								ArrayList<String> indexList = new ArrayList<String>();
								ArrayList<String> recNameList = new ArrayList<String>();
								for (int i = 0; i < nameNodes.getLength(); i++) {

									String type = listElement
											.getElementsByTagName("Type")
											.item(i).getTextContent();

									if (type.equals("4")) {
										String name = listElement
												.getElementsByTagName("Name")
												.item(i).getTextContent();
										recNameList.add(name);

										String index = listElement
												.getElementsByTagName("Index")
												.item(i).getTextContent();

										indexList.add(index);
									}

								}

								// These lists are set for every LIST element that has Name
								// children, even when they are empty. With several such lists, the
								// last one replaces what the earlier ones set.
								parseResult.setRecIndexList(indexList);
								parseResult.setRecInfoList(recNameList);
							}

							// An ALLFile element marks a file listing. NAME, FPATH, SIZE, TIMECODE
							// and TIME are paired by position into one FileItem per NAME, so each
							// file entry needs all five. getFileList returns this result.
							if (listElement.getElementsByTagName("ALLFile")
									.getLength() > 0) {

								ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
								NodeList fileNodes = listElement.getElementsByTagName("NAME");

								for (int i = 0; i < fileNodes.getLength(); i++) {
									FileItem fileItem = new FileItem(
											listElement.getElementsByTagName("NAME").item(i).getTextContent(),
											listElement.getElementsByTagName("FPATH").item(i).getTextContent(), 
											listElement.getElementsByTagName("SIZE").item(i).getTextContent(),
											listElement.getElementsByTagName("TIMECODE").item(i).getTextContent(),
											listElement.getElementsByTagName("TIME").item(i).getTextContent());
									fileItemList.add(fileItem);
								}
								parseResult
										.setFileItemList(fileItemList);
							}
							// Only the first SSID and the first PASSPHRASE in the list are stored.
							// getWifiSettings reads them back out.
							if (listElement.getElementsByTagName("SSID").item(0) != null) {
								if (DEBUG) {
									Log.e("SSID", 
											listElement.getElementsByTagName("SSID")
													.item(0).getTextContent());
								}
								parseResult
										.setSSID(listElement
												.getElementsByTagName("SSID")
												.item(0).getTextContent());
							}
							if (listElement.getElementsByTagName("PASSPHRASE")
									.item(0) != null) {
								if (DEBUG) {
									Log.e("PASSPHRASE",
											listElement.getElementsByTagName(
													"PASSPHRASE").item(0)
													.getTextContent());
								}
								parseResult
										.setPASSPHRASE(listElement
												.getElementsByTagName(
														"PASSPHRASE").item(0)
												.getTextContent());
							}

						}
					}
				} else {
					// Replies without any LIST element are single-command or multi-command status
					// replies.
					for (int i = 0; i < listOfFunction.getLength(); i++) {

						Node functionItem = listOfFunction.item(i);
						if (functionItem.getNodeType() == Node.ELEMENT_NODE) {
							Element function = (Element) functionItem;
							NodeList cmdList = function
									.getElementsByTagName("Cmd");
							if (DEBUG) {
								Log.e("cmdList length",
										String.valueOf(cmdList.getLength()));
							}

							// When one Function holds several Cmd elements, the i-th Cmd maps to
							// the i-th Status. Example: Cmds 1 and 2 with Statuses 0 and 1 give
							// {"1"="0","2"="1"}. A repeated Cmd keeps its last Status.
							// getDeviceStatusMap returns this map.
							if (cmdList.getLength() > 1) {
								Map statusMap = new HashMap();
								for (int b = 0; b < cmdList.getLength(); b++) {
									String key = function
											.getElementsByTagName("Cmd")
											.item(b).getTextContent();

									String value = function
											.getElementsByTagName("Status")
											.item(b).getTextContent();

									statusMap.put(key, value);
								}
								parseResult.setDeviceStatusMap(statusMap);
							} else {
								// Each of Cmd, Status, Value and String is set only when present.
								// With several Function elements, later ones overwrite fields that
								// earlier ones set.
								if (function.getElementsByTagName("Cmd")
										.item(0) != null) {
									if (DEBUG) {
										Log.e("Cmd",
												function.getElementsByTagName(
														"Cmd").item(0)
														.getTextContent());
									}
									parseResult
											.setCmd(function
													.getElementsByTagName("Cmd")
													.item(0).getTextContent());
								}
								if (function.getElementsByTagName("Status")
										.item(0) != null) {
									if (DEBUG) {
										Log.e("Status",
												function.getElementsByTagName(
														"Status").item(0)
														.getTextContent());
									}
									parseResult
											.setStatus(function
													.getElementsByTagName(
															"Status").item(0)
													.getTextContent());
								}
								if (function.getElementsByTagName("Value")
										.item(0) != null) {
									if (DEBUG) {
										Log.e("Value",
												function.getElementsByTagName(
														"Value").item(0)
														.getTextContent());
									}
									parseResult
											.setValue(function
													.getElementsByTagName(
															"Value").item(0)
													.getTextContent());
								}

								if (function.getElementsByTagName("String")
										.item(0) != null) {
									if (DEBUG) {
										Log.e("String",
												function.getElementsByTagName(
														"String").item(0)
														.getTextContent());
									}
									parseResult
											.setString(function
													.getElementsByTagName(
															"String").item(0)
													.getTextContent());
								}

							}
						}
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				// On a parse failure the result becomes null, so a caller can tell a broken reply
				// apart from a reply that had nothing to set.
				parseResult = null;
			} catch (SAXException e1) {
				e1.printStackTrace();
				parseResult = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				parseResult = null;
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				parseResult = null;
			}
		}
		return parseResult;
	}

	/**
	 * simple parsing of the xml string: reads Cmd, Status, Value and String
	 * of every Function element.
	 * 
	 * @param xml
	 *            the exchanged xml data to parse
	 * @return the ParseResult object
	 */
	protected static ParseResult parseSimpleResult(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		StringReader reader;
		InputSource is;
		Document doc;
		NodeList listOfFunction;
		ParseResult parseResult;
		// Reads only the first Cmd, Status, Value and String of each Function, with no list or
		// status-map handling. Later Functions overwrite earlier ones. Unlike parseResult, null
		// input gives null here.
		parseResult = new ParseResult();

		if (xml == null) {
			parseResult = null;
		} else {
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				reader = new StringReader(xml);
				is = new InputSource(reader);
				doc = builder.parse(is);
				listOfFunction = doc.getElementsByTagName("Function");
				for (int i = 0; i < listOfFunction.getLength(); i++) {

					Node functionItem = listOfFunction.item(i);
					if (functionItem.getNodeType() == Node.ELEMENT_NODE) {
						Element function = (Element) functionItem;

						if (function.getElementsByTagName("Cmd").item(0) != null) {
							parseResult
									.setCmd(function
											.getElementsByTagName("Cmd").item(0)
											.getTextContent());
						}
						if (function.getElementsByTagName("Status").item(0) != null) {
							parseResult
									.setStatus(function
											.getElementsByTagName("Status")
											.item(0).getTextContent());
						}
						if (function.getElementsByTagName("Value").item(0) != null) {
							parseResult
									.setValue(function
											.getElementsByTagName("Value")
											.item(0).getTextContent());
						}
						if (function.getElementsByTagName("String").item(0) != null) {
							parseResult
									.setString(function
											.getElementsByTagName("String")
											.item(0).getTextContent());
						}
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				parseResult = null;
			} catch (SAXException e1) {
				e1.printStackTrace();
				parseResult = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				parseResult = null;
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				parseResult = null;
			}
		}
		return parseResult;
	}

	/**
	 * parse the parameters of the Function elements: the Par1 value, followed
	 * by "&" and the Par2 value when present.
	 * 
	 * @param xml
	 *            the xml data to parse
	 * @return the concatenated parameter string
	 */
	protected static String parseParams(String xml) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		String params;

		if (xml == null) {
			params = null;
		} else {
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				StringReader reader = new StringReader(xml);
				InputSource is = new InputSource(reader);
				Document doc = builder.parse(is);
				NodeList listOfFunction = doc.getElementsByTagName("Function");

				// The values are concatenated across every Function. Par1 "a" with Par2 "b",
				// followed by a Function with Par1 "c", gives "a&bc". A Par2 without a Par1 gives
				// "&b". With no Par elements the result is "".
				params = "";
				for (int i = 0; i < listOfFunction.getLength(); i++) {

					Node functionItem = listOfFunction.item(i);
					if (functionItem.getNodeType() == Node.ELEMENT_NODE) {
						Element function = (Element) functionItem;

						if (function.getElementsByTagName("Par1").item(0) != null) {
							params += function.getElementsByTagName("Par1")
									.item(0).getTextContent();
						}
						if (function.getElementsByTagName("Par2").item(0) != null) {
							params += "&"
									+ function.getElementsByTagName("Par2")
											.item(0).getTextContent();
						}
					}
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				params = null;
			} catch (SAXException e1) {
				e1.printStackTrace();
				params = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				params = null;
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				params = null;
			}

		}
		return params;
	}

	/**
	 * Sends a heartbeat on the camera's event socket, which the nvtkit client
	 * opens while it listens; a socket not open or a failed send is told to the
	 * heartbeat model.
	 */
	public static void sendHeartbeat() {
		OutputStream os = null;
		try {
			// Reuses the socket that NvtKitClient exposes statically. A missing socket is turned
			// into an IOException so that it reaches onHBReturn through the same path as a failed
			// write.
			socket = NvtKitClient.socket;
			if (socket == null) {
				throw new IOException("event socket not open");
			}
			os = socket.getOutputStream();
			// The command text is sent as bytes in the platform default charset, and nothing is
			// read back here.
			os.write("send SockectHB".getBytes());
			// The stream is flushed and not closed, because closing a socket's output stream also
			// closes the socket.
			os.flush();
		} catch (IOException e) {
			heartbeatModel.onHBReturn();
			e.printStackTrace();
		}
	}

	public static void resetHeartbeatFlag() {
		// Only clears the flag; this method sends nothing and does not touch the socket.
		heartbeatInProgress = false;
	}

	protected static void setHandler(Handler uiHandler) {
		// Installs the handler that fetchBody posts timeout codes to; it replaces any earlier one
		// for all callers.
		CameraApi.uiHandler = uiHandler;
	}

	protected static void clearHandler() {
		// After this, timeouts in fetchBody are only printed.
		uiHandler = null;
	}

	protected static Map takePhoto() {
		// Sends command 1001. Returns the NAME, FPATH and FREEPICNUM map, or null when there is no
		// reply, the reply cannot be parsed or it has no NAME.
		Map fileInfo = null;
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/?custom=1"
				+ "&cmd=1001");
		if (xml == null) {
			fileInfo = null;

		} else {
			fileInfo = parseFileInfo(xml);

			if (fileInfo == null) {
				fileInfo = null;

			} else if (fileInfo.get("NAME") == null) {
				fileInfo = null;
			}
		}
		return fileInfo;
	}

	protected static String setPhotoSize(String size) {
		String result = null;
		// Integer.valueOf normalises the argument, so "03" is sent as 3. A non-numeric size throws
		// NumberFormatException before any request is made.
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/?custom=1"
				+ "&cmd=1002&par=" + Integer.valueOf(size));
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getMaxPhotoNum() {
		// Returns the Value of the command 1003 reply when its Status is "0", and null in every
		// other case.
		String result = null;
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/?custom=1"
				+ "&cmd=1003");
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			result = parseResult.getValue();
		}
		return result;
	}

	protected static String setRecording(String state) {
		String result = null;
		// The state string goes through Integer.valueOf, so it must be numeric or the method
		// throws before sending anything.
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/?custom=1"
				+ "&cmd=2001&par=" + Integer.valueOf(state));

		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setMovieRecordSize(String size) {
		String result = null;
		// Live view is stopped before the setting and restarted after it whatever the outcome, and
		// the results of both toggles are ignored. The restart comes before the null check, so it
		// also happens when there is no reply. A non-numeric size throws after live view has
		// already been stopped, and live view is then not restarted.
		setLiveView(false);
		String url = "?custom=1&cmd=2002&par="
				+ Integer.valueOf(size);
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/" + url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setMovieCyclicRec(String time) {
		String result = null;
		// Same bracketing as setMovieRecordSize: live view off, command 2003, then live view on
		// before the reply is checked.
		setLiveView(false);
		String url = "?custom=1&cmd=2003&par="
				+ Integer.valueOf(time);

		String xml = fetchBody("http://" + Util.getDeciceIP() + "/" + url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {
			result = SUCCESS;
		}
		return result;
	}

	protected static String setMovieWDR(boolean enable) {
		String result = null;
		String url = "";

		// Both branches send command 2004 with par 0 or 1 between live view off and on. On success
		// the enable branch sends the live-view-on command once more, so a successful enable costs
		// four requests.
		if (!enable) {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=0";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			}

		} else {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2004&par=1";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			setLiveView(true);
			}
		}
		return result;
	}

	protected static String setMovieEV(String ev) {
		String result = null;
		// Unlike the neighbouring setters, this one does not touch live view. The ev string must
		// be numeric.
		String url = "?custom=1&cmd=2005&par="
				+ Integer.valueOf(ev);
		String xml = fetchBody("http://" + Util.getDeciceIP() + "/" + url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setMovieMotionDet(boolean enable) {
		String result = null;
		String url = "";

		// Command 2006 with par 0 or 1, bracketed by live view off and on. A successful enable
		// sends live view on a second time.
		if (!enable) {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=0";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			}
			 
		} else {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2006&par=1";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			setLiveView(true);
			}
		}
		return result;
	}

	protected static String setMovieAudio(boolean enable) {
		String result = null;
		String url = "";

		// Command 2007 with par 0 or 1, in the same pattern as setMovieMotionDet.
		if (!enable) {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			}
		} else {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			setLiveView(true);
			}
		}
		return result;
	}

	protected static String setMovieDTOSD(boolean enable) {
		String result = null;

		String url = "";
		// Command 2008 with par 0 or 1, in the same pattern as setMovieMotionDet.
		if (!enable) {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=0";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			}
			 
		} else {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2008&par=1";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			setLiveView(true);
			}
		}
		return result;
	}

	protected static String getMaxRecSec() {
		String result = null;
		// Returns the Value of the command 2009 reply when its Status is "0", and null otherwise.
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2009";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			result = parseResult.getValue();
		}
		return result;
	}

	protected static String setMovieGSensorSens(String sensitivity) {
		String result = null;
		String url = "";
		setLiveView(false);
		// Integer.valueOf runs after live view has been stopped, so a non-numeric sensitivity
		// throws with live view still off.
		url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2011&par="
				+ Integer.valueOf(sensitivity);

		String xml = fetchBody(url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setMovieRecOnConnect(boolean enable) {
		String result = null;

		String url = "";

		// Command 2012 with par 0 or 1, in the same live-view-bracketed pattern as the other
		// switches.
		if (!enable) {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=0";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			}

		} else {
			setLiveView(false);
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2012&par=1";
			String xml = fetchBody(url);
			setLiveView(true);
			if (xml == null) {
				return result;
			}

			String status = getStatus(xml);
			if ("0".equals(status)) {
				result = SUCCESS;
			setLiveView(true);
			}
		}

		return result;
	}

	/**
	 * Sends command 2015 with par 1 for on and 0 for off. It goes through fetchBody, so its own
	 * timeouts also post codes to the UI handler, and each bracketed setter can post up to three
	 * of them.
	 */
	protected static String setLiveView(boolean on) {
		String result = null;

		String url = "";
		String xml = null;
		if (!on) {
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=0";
			xml = fetchBody(url);
		} else {
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2015&par=1";
			xml = fetchBody(url);
		}
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String takePictureOnRecord() {
		String result = null;
		// Command 2017 needs no argument, and success is only Status "0".
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2017";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getRecTime() {
		String result = null;
		// Returns the Value of the command 2016 reply when its Status is "0", and null otherwise.
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2016";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			result = parseResult.getValue();
		}
		return result;
	}

	/**
	 * Sets the video bitrate for mode 0 to 3; other modes leave it unchanged.
	 * @param mode
	 */
	public static void setBitrateMode(int mode) {

		// Maps modes 0, 1, 2 and 3 to 0, 4, 8 and 12, that is mode times four. Any other mode
		// keeps the previous value, and the value is only stored, not sent.
		switch (mode) {
		case 0: {
			videoBitrate = 0;
			break;
		}
		case 1: {
			videoBitrate = 4;
			break;
		}
		case 2: {
			videoBitrate = 8;
			break;
		}
		case 3: {
			videoBitrate = 12;
			break;
		}
		}

	}

	protected static Map getLiveViewLinks() {
		Map linkMap = null;
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2019";
		String xml = fetchBody(url);
		if (xml == null) {
			return linkMap;
		}
		// Replies that lack the exact word MovieLiveViewLink return null without being parsed. A
		// reply that has it returns the map from parseLiveViewLinks, or null on a parse error.
		if (!Util.isContainExactWord(xml, "MovieLiveViewLink")) {
			return linkMap;
		}

		return parseLiveViewLinks(xml);
	}

	protected static String setCameraMode(int mode) {
		String result = null;
		// The mode integer is appended to the URL as it is, with no range check.
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3001&par="+ mode;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static  String getRawInfo() {
		// Returns the unparsed XML of command 3002, or null on failure.
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3002";
		return fetchBody(url);
	}

	protected static String setSSID(String ssid) {
		String result = null;
		// The SSID is appended to the URL without encoding, unlike setWifiCredentials.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3003&str=" + ssid;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			// On success the settings are saved with command 3021 before the Wi-Fi reconnect with
			// command 3018. Both of their results are ignored, so SUCCESS reflects only the SSID
			// command itself.
			saveAllSettings();
			reconnectWifi();
			result = SUCCESS;
		}
		return result;
	}

	protected static String setPassword(String password) {
		String result = null;
		// The password is appended to the URL without encoding.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3004&str=" + password;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			// Only a reconnect follows the change here; unlike setSSID, there is no save step
			// before it.
			reconnectWifi();
			result = SUCCESS;
		}
		return result;
	}

	protected static String setDate(String year,String month,String day) {
		String result = null;
		// The three parts are joined with "-" exactly as given, with no padding or validation.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		// Unlike most setters, this one reads the status through parseResult, so a reply with a
		// LIST or a multi-Cmd Function has no Status and counts as failure.
		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		if ("0".equals(parseResult.getStatus())) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setTime(String hour, String minute,
			String second) {
		String result = null;
		// Parts are joined with "-" as given, so "9", "5" and "0" are sent as 9-5-0.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3006&str=" + hour + "-" + minute + "-" + second;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setPowerOffTime(String time) {
		String result = null;
		// The time string must be numeric, and because it is converted after live view has been
		// stopped, a bad value throws with live view left off.
		setLiveView(false);
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3007&par=" + Integer.valueOf(time);
		String xml = fetchBody(url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setLanguage(String language) {
		String result = null;
		// Command 3008, with the same bracketing and numeric conversion as setPowerOffTime.
		setLiveView(false);
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3008&par=" + Integer.valueOf(language);
		String xml = fetchBody(url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}
	protected static String setTVFormat(String format) {
		String result = null;
		// Command 3009, with the same bracketing and numeric conversion as setPowerOffTime.
		setLiveView(false);
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3009&par=" + Integer.valueOf(format);
		String xml = fetchBody(url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String formatStorage(String type) {
		String result = null;
		// The type string is appended without Integer.valueOf, so it reaches the device exactly as
		// passed.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3010&par=" + type;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String resetSystem() {
		String result = null;
		// Command 3011 takes no argument and is bracketed by live view off and on.
		setLiveView(false);
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3011";
		String xml = fetchBody(url);
		setLiveView(true);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getFWVersion() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3012";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// The version comes from the String element of the reply and not from Value.
			result = parseResult.getString();
		}
		return result;
	}

	protected static String startFWUpdate() {
		String result = null;
		// Returns SUCCESS when the device accepts command 3013; nothing is uploaded by this
		// method.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3013";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static Map getDeviceStatusMap() {
		Map resultMap = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3014";
		String xml = fetchBody(url);
		if (xml == null) {
			return resultMap;
		}

		// A null ParseResult gives null. Otherwise the map is whatever parseResult built, which it
		// fills only from a Function that holds several Cmd elements.
		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return resultMap;
		}
		return parseResult.getDeviceStatusMap();
	}

	protected static ParseResult getFileList() {
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3015";
		String xml = fetchBody(url);
		if (xml == null) {
			return null;
		}

		// The file list sits in the returned ParseResult's FileItem list when the reply has an
		// ALLFile element.
		return parseResult(xml);
	}

	protected static String queryHeartBeat() {
		String status = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3016";
		// Uses the short fixed timeouts and never posts to the UI handler. Returns SUCCESS for
		// Status "0", null when there is no reply, and otherwise the raw status, which may be "".
		String xml = fetchBodyShortTimeout(url);
		if (xml == null) {
			return status;
		}
		status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			status = SUCCESS;
		}
		return status;
	}

	protected static String getDiskFreeSpace() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3017";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// Returns the Value of the command 3017 reply when its Status is "0", and null
			// otherwise.
			result = parseResult.getValue();
		}
		return result;
	}

	protected static void reconnectWifi() {
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3018";
		// The reply of command 3018 is ignored, so the caller learns nothing about whether the
		// reconnect worked.
		fetchBody(url);
	}

	protected static String getBatteryStatus() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3019";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// Returns the Value of the command 3019 reply when its Status is "0", and null
			// otherwise.
			result = parseResult.getValue();
		}
		return result;
	}

	protected static String  saveAllSettings() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3021";
		// Also called by setSSID, where its result is ignored.
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getTvOutCapability() {
		String value=null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3022";
		String xml = fetchBody(url);
		if (xml == null) {
			return value;
		}
		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return value;
		}
		// Returns Value without checking Status, so a failed command can still yield whatever
		// Value the reply carried.
		return parseResult.getValue();
	}

	protected static String  removeLastUser() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3023";
		// Command 3023 needs no argument, and success is only Status "0".
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String  getCardStatus() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3024";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// Returns the Value of the command 3024 reply when its Status is "0", and null
			// otherwise.
			result = parseResult.getValue();
		}
		return result;
	}

	protected static String getFWUploadURL() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3026";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// The upload URL is read from the String element of the reply.
			result = parseResult.getString();
		}
		return result;
	}

	protected static Map getWifiSettings() {
		Map map=null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3029";
		String xml = fetchBody(url);
		if (xml == null) {
			return map;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return map;
		}
		// The map always has the keys "ssid" and "passphrase" once the reply parses. Their values
		// come from the first SSID and PASSPHRASE in the list and stay whatever ParseResult holds
		// when those elements are missing.
		map=new HashMap();
		map.put("ssid", parseResult.getSSID());
		map.put("passphrase", parseResult.getPASSPHRASE());
		return map;
	}

	protected static ParseResult getRecSizeList() {
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3030";
		String xml = fetchBody(url);
		if (xml == null) {
			return null;
		}

		// Returns the ParseResult whose rec index and name lists hold the items of type 4.
		return parseResult(xml);
	}

	protected static TreeMap getMenuOptions() {
		TreeMap treeMap = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3031&str=11223344";
		String xml = fetchBody(url);
		if (xml == null) {
			return treeMap;
		}
		treeMap = new TreeMap();
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xml);
			InputSource is = new InputSource(reader);
			Document doc = builder.parse(is);
			// Each Item becomes an index-to-Id map of its options. It is keyed by the Cmd at the
			// same position among all Cmd elements in the whole document, so the i-th Cmd must
			// belong to the i-th Item. No Items give an empty map, a parse failure gives null, and
			// a non-numeric Index throws NumberFormatException, which is not caught here.
			NodeList listOfItem = doc.getElementsByTagName("Item");

			if (listOfItem.getLength() > 0) {

				for (int itemIndex = 0; itemIndex < listOfItem.getLength(); itemIndex++) {
					TreeMap optionMap = new TreeMap();
					Node item = listOfItem.item(itemIndex);

					Element itemElement = (Element) item;
					NodeList menuListNodes = itemElement.getElementsByTagName("MenuList");
					if (menuListNodes.getLength() > 0) {
						for (int i = 0; i < menuListNodes.getLength(); i++) {
							Node menuListNode = menuListNodes.item(i);
							Element menuListElement = (Element) menuListNode;
							NodeList optionNode = menuListElement.getElementsByTagName("Option");
							if (optionNode.getLength()>0) {
								for(int k=0;k<optionNode.getLength();k++)
								{
									// Index and Id are looked up by the option's position inside
									// the MenuList, so each Option needs one of each.
									String index = menuListElement.getElementsByTagName(
											"Index").item(k)
											.getTextContent();
									// Padding "3" to "03" keeps string order equal to numeric
									// order only up to 99: "100" would still sort before "11".
									int in=Integer.valueOf(index);
									// pad one-digit indexes so the keys sort in order
									if(in<10)
									{
										index="0"+index;
									}
									
									String id = menuListElement.getElementsByTagName("Id")
											.item(k).getTextContent();
									optionMap.put(index, id);
								
								}
								
							}
						}
					}
					// Looked up across the whole document and not inside the Item, so the position
					// of the Cmd decides which Item it labels.
					String cmd = doc.getElementsByTagName("Cmd").item(itemIndex).getTextContent();
					treeMap.put(cmd, optionMap);
				}
			}
			return treeMap;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	
	}

	protected static String setWifiCredentials(String ssid, String passphrase) {
		String result = null;
		String url;
		try {
			// Both parts are URL-encoded as ISO-8859-1, so a space becomes "+" and a ":" inside
			// either part becomes %3A, which keeps the unencoded ":" separator unambiguous.
			url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=3032&str="
					+ URLEncoder.encode(ssid, "ISO-8859-1") + ":" + URLEncoder.encode(passphrase, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform has to support ISO-8859-1, so this exception cannot occur in
			// practice and is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String setStationMode(boolean enable) {
		String result = null;
		String url = "";
		// Command 3033 with par 1 to enable and par 0 to disable.
		if (enable) {
			url = "http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=1";
		} else {
			url = "http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=0";
		}

		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String openAppSession() {
		String result = null;
		// Command 3035 takes no argument, and success is only Status "0".
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3035";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String  closeAppSession() {
		String result = null;
		// Command 3036, the counterpart of openAppSession, in the same pattern.
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3036";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getMode() {
		String result = null;
		String url = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3037";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		ParseResult parseResult = parseResult(xml);
		if (parseResult == null) {
			return result;
		}
		String status = parseResult.getStatus();
		if ("0".equals(status)) {// "0" means success
			// The mode comes back as the reply's Value string, with no conversion to a number.
			result = parseResult.getValue();
		}

		return result;
	}

	protected static String deleteFile(String fileUrl) {
		String result = null;
		// fileUrl is appended as the str argument without encoding.
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=4003&str="+fileUrl;
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String deleteAllFiles() {
		String result = null;
		// Command 4004 takes no argument, and success is only Status "0".
		String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=4004";
		String xml = fetchBody(url);
		if (xml == null) {
			return result;
		}

		String status = getStatus(xml);
		if (status == null) {
			return result;
		}
		if ("0".equals(status)) {// "0" means success
			result = SUCCESS;
		}
		return result;
	}

	protected static String getFileInfo(String fileUrl) {
		String status = null;
		String requestUrl = fileUrl + "?custom=1&cmd=4005";
		String xml = fetchBody(requestUrl);
		if (xml != null) {
			status = getStatus(xml);
			if (!"0".equals(status)) {
				status = null;
			}
		}
		return status;
	}

	protected static Bitmap downloadScreenImage(String url) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			// No timeouts are set on this connection, so the platform defaults apply.
			int responseCode = connection.getResponseCode();
			// Any response code other than 200 leaves the bitmap null, and BitmapFactory also
			// gives null for data it cannot decode.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
				}
			}
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			Log.e("thumb", "Error downloading image from " + url);
		}
		// The disconnect runs after decoding because the stream is read through this connection.
		if (connection != null) {
			connection.disconnect();
		}

		return bitmap;
	}

	
	protected static Bitmap downloadThumbnail(String url) {
		Bitmap bitmap = null;
		HttpGet httpGet = null;
		HttpEntity httpEntity = null;
		HttpResponse response;

		// The thumbnail command is appended to the file's own URL, as in getFileInfo.
		url = url + "?custom=1&cmd=4001";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpGet = new HttpGet(url);

		try {
			response = httpClient.execute(httpGet);
			httpEntity = response.getEntity();
			// The reply is expected to carry an entity; only ClientProtocolException and
			// IOException are caught below.
			InputStream is = httpEntity.getContent();

			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after decoding finishes, because shutting down the manager releases the connection
		// the stream was read from.
		httpClient.getConnectionManager().shutdown();
		return bitmap;
	}

	/**
	 * Sets the model that is told through <code>onHBReturn()</code> when
	 * {@link CameraApi#sendHeartbeat()} fails.
	 * 
	 */
	public static void setHeartbeatModel(SocketHBModel hbModel) {
		// The model is shared by every caller of sendHeartbeat and replaces any model set before.
		CameraApi.heartbeatModel = hbModel;
	}

}
