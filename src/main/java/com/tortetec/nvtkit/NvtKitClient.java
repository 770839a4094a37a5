/*
 * Wraps a device's HTTP command interface. Each command method builds a URL from
 * Util.getDeciceIP() with custom=1, a cmd number and an optional par or str value, then fetches it
 * through fetchUrlWithTimeout, which returns nothing unless DeviceVerifier.available is set. The
 * XML reply goes to parseResult, which fills a ParseResult with Cmd, Status, Value, String, list
 * and Wi-Fi fields. Senders return the shared success string when Status is "0" and null
 * otherwise, getters return the reply's Value or String, and many setters wrap their request in
 * cmd 2015 par=0 and par=1 calls. All state is static and shared: the timeout, the Handler told
 * about timeouts, the heartbeat model and socket, and the flag guarding the notification thread.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends HTTP commands to the device and parses its XML replies.
 */
public class NvtKitClient {
	
	/**
	 * Gates the debug logging of parsed Cmd, Status, Value, String and SSID fields in parseResult;
	 * this class never changes it from false.
	 */
	private static boolean isDebugOn = false;
	/**
	 * Total budget in milliseconds for fetchUrlWithTimeout, split evenly between connect and read:
	 * the default 10000 gives 5000 ms to each. fetchUrl, the image downloads and
	 * getStreamFromDevice do not use it.
	 */
	private static int TIMEOUT = 10000;
	/**
	 * The sender methods return this value on a Status of "0" and null on any failure, so the two
	 * outcomes are told apart by null.
	 */
	private static String resultSuccess = "success";
	private static SocketHBModel shbModel;
	/**
	 * Guards startListening so a second call while the flag is true starts no extra thread.
	 */
	static boolean listening = false;
	/**
	 * Receives timeout notices from fetchUrlWithTimeout; it may be null, and every use checks for
	 * that.
	 */
	static Handler handler;
	/**
	 * sendHeartbeat writes to this socket, but this class never assigns it, so until something
	 * else does, every heartbeat takes the failure path.
	 */
	public static Socket socket;
	/**
	 * maxShift equals the largest value setShiftOffset can store; shiftOffset starts at 0 and only
	 * ever holds 0, 4, 8 or 12.
	 */
	static int maxShift = 12, shiftOffset = 0;
	
	/**
	 * Must be called before a heartbeat can fail, because the failure path in sendHeartbeat calls
	 * onHBReturn on this model.
	 */
	public static void setHeartbeatModel(SocketHBModel model){
		shbModel = model;
	}
	
	/**
	 * Changes the budget for every later fetchUrlWithTimeout call; half goes to the connect
	 * timeout and half to the read timeout, so 3000 gives 1500 ms apiece.
	 */
	public static void setTimeout(int millisecond){
		TIMEOUT = millisecond;
	}	
	
	/**
	 * Installs the Handler that fetchUrlWithTimeout posts what=1 messages to on timeouts;
	 * clearHandler removes it.
	 */
	protected static void setHandler(Handler h){
		handler = h;
	}
	
	/**
	 * The flag is set before the thread starts, so a repeat call while listening finds it true and
	 * returns without starting a second NotifySocketThread.
	 */
	public static void startListening(){
		if(listening == false){
			Log.e("qqq", "listening == false");
			listening = true;
			new Thread(new NotifySocketThread()).start();
		}
	}
	
	/**
	 * Only clears the flag; after this, a later startListening call will start a new
	 * NotifySocketThread.
	 */
	public static void stopListening(){
		listening = false;
	}
	
	/**
	 * Prepares the local folder through Util before starting PlayerWatchdog; nothing guards this,
	 * so each call starts another watchdog thread.
	 */
	public static void startService(){
		Util.checkLocalFolder();
		new Thread(new PlayerWatchdog()).start();
	}
	
	/**
	 * After this, timeouts in fetchUrlWithTimeout are only printed, not posted.
	 */
	protected static void clearHandler(){
		handler = null;
	}
	
	/**
	 * Writes a fixed ASCII message to the event socket and reads no reply. A null socket is turned
	 * into an IOException, so both an unopened socket and a failed write reach the same onHBReturn
	 * callback.
	 */
	public static void sendHeartbeat(){
		try {
			if (socket == null) {
				throw new IOException("event socket not open");
			}
			OutputStream os = socket.getOutputStream();
			os.write("send SockectHB".getBytes());
			os.flush();
		} catch (IOException e1) {
			shbModel.onHBReturn();
			e1.printStackTrace();
		}
	}
	
	/**
	 * Posts a local JPEG's bytes to the device over HTTP and logs any reply body. Every exception
	 * is printed and swallowed, so the caller gets no indication of the outcome.
	 */
	public static void uploadPhoto(String path,String fileName){
		File file = new File(Util.local_photo_path + "/2016_0810_162640_001A.JPG");
		 try {
			 DefaultHttpClient httpClient = new DefaultHttpClient();
			 // Sets the protocol version parameter so this client's requests go out as HTTP/1.1.
			 httpClient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		     HttpPost httpPost = new HttpPost("http://" + Util.getDeciceIP() + "/2016_0810_162640_001A.JPG");
		     // The octet-stream FileEntity sends the file as the raw request body rather than as a
		     // multipart form.
		     FileEntity entity = new FileEntity(file, "application/octet-stream");
		     httpPost.setEntity(entity);
		     HttpResponse response = httpClient.execute(httpPost);
		     HttpEntity res = response.getEntity();
		     if(res != null)
		     {
		    	 Log.e("HttpPost", EntityUtils.toString(res,"UTF-8"));
		     }
		 } catch (Exception e)
		 {
		     e.printStackTrace();
		 }
	}
	
	/*send http request*/
	public static String fetchUrl(String href) {
		// Uses fixed timeouts of 1 s for connecting and 2 s for reading, whatever TIMEOUT is, and
		// does not check DeviceVerifier.available. Any exception, timeouts included, is printed
		// and yields null, as does a reply with no entity.
		String result = null;
		try {
			HttpGet httpUriRequest = new HttpGet(href);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 2000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				result = EntityUtils.toString(httpEntity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*set how many playback glitches PlayerWatchdog tolerates before it restarts the player (level 0-3 -> 0, 4, 8, 12)*/
	public static void setShiftOffset(int offset)
	{
		// Values outside 0 to 3 match no case, so shiftOffset keeps its previous value:
		// setShiftOffset(2) stores 8, and a following setShiftOffset(5) leaves it at 8.
		switch(offset)
		{
		case 0:
			shiftOffset = 0;
			break;
		case 1:
			shiftOffset = 4;
			break;
		case 2:
			shiftOffset = 8;
			break;
		case 3:
			shiftOffset = 12;
			break;
		}
	}
	
	/*send http request*/
	public static String fetchUrlWithTimeout(String href) {
		// Returns null without sending anything when DeviceVerifier.available is false, and also
		// on every caught failure, so each command method treats a null result as no reply.
		String result = null;
		if(DeviceVerifier.available)
		{
			try {
				HttpParams httpParams = new BasicHttpParams();
				// Each phase gets half the budget. With the default 10000 ms, an unreachable
				// device fails the connect after about 5 s, and a stalled reply fails after up to
				// another 5 s.
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT / 2);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT/2);
				
				HttpGet hg = new HttpGet(href);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(hg);
				HttpEntity httpEntity = httpResponse.getEntity();
				// A reply with no entity leaves result null, the same as a failure.
				if (httpEntity != null) {
					result = EntityUtils.toString(httpEntity, "UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch(SocketTimeoutException e){
				if (handler != null) {
					Message msg = handler.obtainMessage(1, -1001);
					handler.sendMessage(msg);
				}
				e.printStackTrace();
			}catch (ConnectTimeoutException e) {
				if (handler != null) {
					Message msg = handler.obtainMessage(1, -1002);
					handler.sendMessage(msg);
				}
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
			Log.e("NVTKiTModel", "NVTKIT init fail");
		return result;
	}
	
	/**
	 * Fetches cmd 2018 with a default DefaultHttpClient, so neither TIMEOUT nor the DeviceVerifier
	 * check applies. It returns the live entity stream, which the caller must read and close, or
	 * null on any failure.
	 */
	protected static InputStream getStreamFromDevice(Context context) {
		InputStream inputStream = null;
		try {
			HttpGet httpRequest = new HttpGet("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2018");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (null != httpEntity) {
				inputStream = httpEntity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/********************************** summary api *************************************************/
	
	/**
	 * @function Cmd3001
	 * @param par
	 */
	protected static String sendCmd3001(int par) {
		// Follows the pattern shared by the sender methods: build the command URL, fetch it, parse
		// the XML, and return resultSuccess only when the reply parses and its Status is "0". No
		// reply, a parse failure or any other status gives null. par is an int, so it goes out as
		// plain decimal digits.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3001&par=" + par);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3002 - Get the raw reply.
	 */
	protected static String getCmd3002() {
		// Returns the unparsed XML reply, or null when fetchUrlWithTimeout gets nothing.
		return fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3002");
	}
	
	/**
	 * @function Cmd3003 - On success also sends Cmd3021 and Cmd3018.
	 * @param str
	 */
	protected static String sendCmd3003(String str) {
		// str is appended without URL encoding, so it must already be URL-safe. Cmd 3021 and then
		// cmd 3018 are sent only after a Status of "0"; their results are ignored, so success is
		// returned even if they fail.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3003&str=" + str);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				sendCmd3021();
				sendCmd3018();
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3004 - On success also sends Cmd3018.
	 * @param str
	 */
	protected static String sendCmd3004(String str) {
		// Works like sendCmd3003 but follows up with cmd 3018 only; str is again appended
		// unencoded.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3004&str=" + str);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				sendCmd3018();
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3005
	 * @param year
	 * @param month
	 * @param day
	 * @pattern :e.g: year-month-day
	 */
	protected static String sendCmd3005(String year, String month, String day) {
		// Sends str=year-month-day built from the three strings exactly as given, with no zero
		// padding or range checks.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3006
	 * @param hour
	 * @param minute
	 * @param second
	 * @pattern :e.g: hour-minute-second
	 */
	protected static String sendCmd3006(String hour, String minute, String second) {
		// Joined the same way as sendCmd3005, giving str=hour-minute-second with no padding or
		// validation.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3006&str=" + hour + "-" + minute + "-" + second);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3007
	 * @param par
	 */
	protected static String sendCmd3007(String par) {
		// Sends cmd 2015 par=0 before the request and par=1 after it whatever the outcome, so each
		// call makes three round trips, each with its own timeout. par must parse as an int:
		// Integer.valueOf normalizes it, so "07" goes out as 7, and a non-numeric par throws
		// NumberFormatException before the command is sent.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3007&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3008
	 * @param par
	 */
	protected static String sendCmd3008(String par) {
		// Uses the same cmd 2015 wrapping and integer normalization of par as sendCmd3007.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3008&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3009
	 * @param par
	 */
	protected static String sendCmd3009(String par) {
		String statusCode = null;
		setCmd2015(false);
		// The trailing cmd 2015 par=1 call runs even when this fetch returns null.
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3009&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3010
	 * @param par
	 */
	protected static String sendCmd3010(String par) {
		// Unlike the wrapped setters, par is appended as the raw string, with no integer check and
		// no cmd 2015 calls.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3010&par=" + par);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3011
	 */
	protected static String sendCmd3011() {
		// Takes no argument but still wraps the request in the cmd 2015 par=0 and par=1 pair.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3011");
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3012 - Get the String of the reply.
	 */
	protected static String getCmd3012String() {
		// Returns the reply's String element instead of resultSuccess when Status is "0", and null
		// otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3012");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr.getStatus().equals("0")) {
					statusCode = pr.getString();
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3013
	 */
	protected static String sendCmd3013() {
		// A plain sender: no parameters and no cmd 2015 wrapping.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3013");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3014 - Get the status map of the device.
	 */
	protected static Map getDeviceStatus() {
		// parseResult builds the Cmd-to-Status map only when the reply's Function holds more than
		// one Cmd. Status is not checked here, and null comes back only when there is no reply or
		// the XML does not parse.
		Map statusMap = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3014");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				statusMap = pr.getDeviceStatusMap();
			}
		}
		return statusMap;
	}
	
	/**
	 * @function Cmd3015
	 */
	protected static ParseResult getCmd3015Result() {
		// Returns the whole ParseResult without checking Status, so the caller must inspect it;
		// null means no reply or unparsable XML.
		ParseResult pr = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3015");
		if (resultStr != null) {
			pr = parseResult(resultStr);
			if (pr != null) {
				return pr;
			}
		}
		return pr;
	}
	
	/**
	 * @function Cmd3016 - Returns success, or the status code of the reply.
	 */
	protected static String getCmd3016Status() {
		// Uses fetchUrl, so it runs even when DeviceVerifier.available is false and uses the fixed
		// 1 s and 2 s timeouts. It has three outcomes: resultSuccess for Status "0", the raw
		// status text for any other status, and null when no reply arrives or it does not parse.
		String statusCode = null;
		String resultStr = fetchUrl("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3016");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr != null) {
					if (pr.getStatus().equals("0")) {
						return resultSuccess;
					} else
						return pr.getStatus();
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3017
	 */
	protected static String getCmd3017Value() {
		// Returns the reply's Value element on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3017");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null) {
				if (pr.getStatus().equals("0")) {
					statusCode = pr.getValue();
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3018
	 */
	protected static void sendCmd3018() {
		// The reply is fetched and discarded, so callers such as sendCmd3003 and sendCmd3004
		// cannot tell whether it succeeded.
		fetchUrlWithTimeout("http://"
				+ Util.getDeciceIP() + "/?custom=1&cmd=3018");
	}
	
	/**
	 * @function Cmd3019
	 */
	protected static String getCmd3019Value() {
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3019");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2007
	 */
	protected static String setCmd2007(boolean on) {
		// Sends par=1 for true and par=0 for false, each inside the cmd 2015 wrapping. On success
		// with true, cmd 2015 par=1 is sent a second time, so that path makes four requests.
		String statusCode = null;
		if (on) {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2007&par=1");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					setCmd2015(true);
					statusCode = resultSuccess;
				}
			}
		} else {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2007&par=0");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3021
	 */
	protected static String sendCmd3021() {
		// Also called by sendCmd3003 after its own success, and that caller ignores this return
		// value.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3021");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3022
	 */
	protected static String getCmd3022Value() {
		// Returns Value as soon as Status is "0"; every other case falls through to null.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3022");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				return pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3023
	 */
	protected static String sendCmd3023() {
		// A plain sender with no parameters.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3023");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3024
	 */
	protected static String getCmd3024Value() {
		// Returns Value on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3024");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3026
	 */
	protected static String getCmd3026String() {
		// Returns the String element, not Value, on Status "0".
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3026");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getString();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3029 - Get wifi settings which include ssid and passphrase.
	 */
	protected static Map getWifiSettings() {
		// Ignores Status: any parsable reply yields a map with the keys ssid and passphrase.
		// parseResult sets those values only from SSID and PASSPHRASE elements inside a LIST
		// element.
		Map map = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3029");
		if(resultStr == null){
			return null;
		}else{
			ParseResult pr = parseResult(resultStr);
			if (pr == null) {
				return null;
			}
			map = new HashMap();
			map.put("ssid",pr.getSSID());
			map.put("passphrase",pr.getPASSPHRASE());
			return map;
		}
	}
	
	/**
	 * @function Cmd3030
	 */
	protected static ParseResult getRecSizeList() {
		// Returns the parsed reply without checking it; parseResult fills its index and name lists
		// from LIST entries whose Type is "4".
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3030");
		if (resultStr == null) {
			return null;
		} else {
			return parseResult(resultStr);
		}
	}
	
	/**
	 * @function Cmd3031 - Get firmware menu list.
	 */
	protected static TreeMap getMenuList() {
		// Parses the reply itself instead of through parseResult. The result maps each Item's Cmd
		// text to a TreeMap of option index to option Id. Null means no reply or unparsable XML,
		// and an empty map means the reply had no Item elements.
		TreeMap menuList = null;
		TreeMap key_value_map = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3031&str=11223344");
		if (resultStr == null) {
			menuList = null;
		} else {
			menuList = new TreeMap();
			DocumentBuilder builder;
			try {
				builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				StringReader strReader = new StringReader(resultStr);
				InputSource source = new InputSource(strReader);
				Document doc = builder.parse(source);
				NodeList menuItemNodeList = doc.getElementsByTagName("Item");
				if (menuItemNodeList.getLength() > 0) {
					for (int i = 0; i < menuItemNodeList.getLength(); i++) {
						key_value_map = new TreeMap();
						Element menuItemElement = (Element) menuItemNodeList
								.item(i);
						NodeList menuListNodes = menuItemElement
								.getElementsByTagName("MenuList");
						if (menuListNodes.getLength() > 0) {
							for (int p = 0; p < menuListNodes.getLength(); p++) {
								Element menuListElement = (Element) menuListNodes
										.item(p);
								NodeList optionNodes = menuListElement
										.getElementsByTagName("Option");
								if (optionNodes.getLength() > 0) {
									for (int q = 0; q < optionNodes
											.getLength(); q++) {
										// Indexes below 10 get a leading zero so the TreeMap's
										// string keys sort in numeric order: "3" becomes "03" and
										// sorts before "10", whereas a bare "3" would sort after
										// it. The Index text must parse as an int.
										if (Integer.valueOf(menuListElement
												.getElementsByTagName("Index")
												.item(q).getTextContent())
												.intValue() >= 10) {
											key_value_map.put(menuListElement
													.getElementsByTagName(
															"Index").item(q)
													.getTextContent(),
													menuListElement
															.getElementsByTagName(
																	"Id")
															.item(q)
															.getTextContent());
										} else {
											key_value_map.put(
													"0"
															+ menuListElement
																	.getElementsByTagName(
																			"Index")
																	.item(q)
																	.getTextContent(),
													menuListElement
															.getElementsByTagName(
																	"Id")
															.item(q)
															.getTextContent());
										}
									}
								}
							}
						}
						// The key is taken by position i from all Cmd elements in the document, so
						// the n-th Item pairs with the n-th Cmd. A later Item with the same Cmd
						// text replaces the earlier one.
						menuList.put(doc.getElementsByTagName("Cmd").item(i)
								.getTextContent(), key_value_map);
					}
				}
				return menuList;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			menuList = null;
		}
		return menuList;
	}
	
	/**
	 * @function Cmd3032 - Set WIFI SSID and PASSPHRASE name.
	 * @param ssid plain text, URL-encoded here
	 * @param passphrase plain text, URL-encoded here
	 */
	protected static String sendCmd3032(String ssid,
			String passphrase) {
		// Both values are URL-encoded as ISO-8859-1 and then joined with a literal colon. A space
		// becomes + and a colon inside either value becomes %3A, so it cannot be mistaken for the
		// separator: ssid "my cam" and passphrase "a:b" send str=my+cam:a%3Ab.
		String statusCode = null;
		String resultStr;
		try {
			resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3032&str=" + URLEncoder.encode(ssid, "ISO-8859-1") + ":"
					+ URLEncoder.encode(passphrase, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1, so this wrap into an unchecked
			// exception is not expected to run.
			throw new IllegalStateException(e);
		}
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3033
	 * @param stationMode
	 */
	protected static String setCmd3033(boolean stationMode) {
		String statusCode = null;
		String resultStr;
		// true sends par=1 and false sends par=0; there is no cmd 2015 wrapping here.
		if (stationMode) {
			resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=1");
		} else {
			resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=0");
		}
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3035
	 */
	protected static String sendCmd3035() {
		// A plain sender with no parameters.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3035");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3036
	 */
	protected static String sendCmd3036() {
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3036");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd3037
	 */
	protected static String getCmd3037Value() {
		// Returns Value on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3037");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd4001 - Download the thumbnail of the file at file_url as an image.
	 * @param file_url
	 * @return Image Object
	 */
	protected static Bitmap getThumbnailImageFromURL(String file_url) {
		// The query is appended straight to file_url, so file_url must carry no query of its own.
		// The default client uses no TIMEOUT and skips DeviceVerifier. The connection manager is
		// shut down after every attempt, releasing the client's connections. BitmapFactory returns
		// null for data it cannot decode, and that also yields null here.
		Bitmap mBitmap = null;
		HttpGet httpRequest = new HttpGet(file_url + "?custom=1&cmd=4001");
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			if (stream != null) {
				mBitmap = BitmapFactory.decodeStream(stream);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		return mBitmap;
	}
	
	/**
	 * Download the file itself as an image, or null when the reply is not 200 or the download fails.
	 * @param file_url
	 */
	protected static Bitmap getScreenImageFromURL(String file_url) {
		// Requests file_url itself through HttpURLConnection with its default timeouts. Only a 200
		// reply is decoded; any other code or exception gives null, and the finally block
		// disconnects on every path.
		Bitmap mBitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(file_url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream stream = connection.getInputStream();
				if (stream != null) {
					mBitmap = BitmapFactory.decodeStream(stream);
				}
			}
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
				Log.e("getThumbnailImageFromURL", "Error downloading image from " + file_url);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return mBitmap;
	}
	
	/**
	 * @function Cmd4003
	 * @param str
	 */
	protected static String sendCmd4003(String str) {
		// str is appended without URL encoding, as in sendCmd3003.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=4003&str=" + str);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd4004
	 */
	protected static String sendCmd4004() {
		// A plain sender with no parameters.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=4004");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd4005 - Get the info of the file at file_url (the String of the reply).
	 * @param file_url
	 */
	protected static String sendCmd4005(String file_url) {
		// file_url is the base URL here, as in getThumbnailImageFromURL, and the reply's String
		// element is returned on Status "0".
		String fileInfo = null;
		String resultStr = fetchUrlWithTimeout(file_url + "?custom=1&cmd=4005");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				fileInfo = pr.getString();
			}
		}
		return fileInfo;
	}
	
	/*---------------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * @function Cmd1001 - Get NAME, FPATH and FREEPICNUM, or null when NAME is missing.
	 */
	protected static Map takePhoto() {
		// Parses with parseFileInfo instead of parseResult and does not check Status.
		// parseFileInfo yields an empty map when the reply lacks NAME, so the NAME check turns
		// that case into null.
		Map map = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1001");
		if (resultStr != null) {
			map = parseFileInfo(resultStr);
			if (map != null && map.get("NAME") != null) {
				return map;
			} else
				return null;
		} else
			return null;
	}
	
	/**
	 * @function Cmd1002
	 * @param par
	 */
	protected static String sendCmd1002(String par) {
		// par is normalized through Integer.valueOf, but there is no cmd 2015 wrapping.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1002&par=" + Integer.valueOf(par));
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd1003
	 */
	protected static String getCmd1003Value() {
		// Returns Value on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=1003");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	
	
	/********************************************************************************************/
	
	/**
	 * @function Cmd2001
	 * @param par
	 */
	protected static String sendCmd2001(String par) {
		// Same shape as sendCmd1002: an integer par and no cmd 2015 wrapping.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2001&par=" + Integer.valueOf(par));
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2002
	 * @param par
	 */
	protected static String sendCmd2002(String par) {
		// Wrapped in cmd 2015 par=0 and par=1 like sendCmd3007.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2002&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2003
	 * @param par
	 */
	protected static String sendCmd2003(String par) {
		// Same wrapping and par normalization as sendCmd2002.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2003&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2004
	 * @param on true sends par=1, false sends par=0
	 */
	protected static String setCmd2004(boolean on) {
		// Both branches use the cmd 2015 wrapping and return null early on no reply or a non-zero
		// Status. Control reaches the shared success assignment at the end only when no early
		// return fires. The true branch sends an extra cmd 2015 par=1 after success.
		String statusCode = null;
		if(on == false){
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2004&par=" + 0);
			setCmd2015(true);
			if (resultStr == null) {
				return statusCode;
			}
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")){
			} else
				return statusCode;
		} else {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2004&par=" + 1);
			setCmd2015(true);
			if (resultStr == null) {
				return statusCode;
			}
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")){
				setCmd2015(true);
			} else
				return statusCode;
		}
		statusCode = resultSuccess;
		return statusCode;
	}
	
	/**
	 * @function Cmd2005
	 * @param par
	 */
	protected static String sendCmd2005(String par) {
		// Integer par, no cmd 2015 wrapping.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2005&par=" + Integer.valueOf(par));
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2006. 
	 */
	protected static String setCmd2006(boolean on) {
		// Same shape as setCmd2007: par=1 or par=0 inside the wrapping, with an extra cmd 2015
		// par=1 on success with true.
		String statusCode = null;
		if (on) {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2006&par=1");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					setCmd2015(true);
					statusCode = resultSuccess;
				}
			}
		} else {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2006&par=0");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2008. 
	 */
	protected static String setCmd2008(boolean on) {
		// Same shape as setCmd2007 and setCmd2006.
		String statusCode = null;
		if (on) {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2008&par=1");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					setCmd2015(true);
					statusCode = resultSuccess;
				}
			}
		} else {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2008&par=0");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2009
	 */
	protected static String getCmd2009Value() {
		// Returns Value on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2009");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2011
	 * @param par
	 */
	protected static String sendCmd2011(String par) {
		// Wrapped in cmd 2015 calls, with par normalized through Integer.valueOf.
		String statusCode = null;
		setCmd2015(false);
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2011&par=" + Integer.valueOf(par));
		setCmd2015(true);
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2012
	 */
	protected static String setCmd2012(boolean on) {
		// Same shape as setCmd2007.
		String statusCode = null;
		if (on) {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2012&par=1");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					setCmd2015(true);
					statusCode = resultSuccess;
				}
			}
		} else {
			setCmd2015(false);
			String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2012&par=0");
			setCmd2015(true);
			if (resultStr != null) {
				ParseResult pr = parseResult(resultStr);
				if (pr != null && pr.getStatus().equals("0")) {
					statusCode = resultSuccess;
				}
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2015
	 */
	protected static String setCmd2015(boolean liveViewOn){
		// This is the call the other setters wrap around their requests. Every caller in this
		// class discards its result, so a failed toggle never stops the command it surrounds.
		String statusCode = null;
		String resultStr = null;
		if(liveViewOn == false){
			resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2015&par=0");
		}else{
			resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=2015&par=1");
		}
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2016
	 */
	protected static String getCmd2016Value() {
		// Returns Value on Status "0", null otherwise.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2016");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = pr.getValue();
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2017
	 */
	protected static String sendCmd2017() {
		// A plain sender with no parameters.
		String statusCode = null;
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2017");
		if (resultStr != null) {
			ParseResult pr = parseResult(resultStr);
			if (pr != null && pr.getStatus().equals("0")) {
				statusCode = resultSuccess;
			}
		}
		return statusCode;
	}
	
	/**
	 * @function Cmd2019 - Get the movie and photo live view links.
	 */
	protected static Map getLiveViewLinks() {
		// Checks the raw reply for the exact word MovieLiveViewLink before parsing, so a reply
		// without it returns null without building a DOM. The resulting map holds the
		// MovieLiveViewLink and PhotoLiveViewLink entries.
		String resultStr = fetchUrlWithTimeout("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=2019");
		if (resultStr != null) {
			if (Util.isContainExactWord(resultStr, "MovieLiveViewLink")) {
				return parseLiveViewLinks(resultStr);
			} else
				return null;
		} else
			return null;
	}
	
	/********************************************************************************************/
	
	/*Parse the XML of the get cmd_status*/
	public static ParseResult parseResult(String str) {
		// Works in two exclusive modes. If the document has any LIST element, only list data is
		// read (type-4 records, ALLFile entries, SSID and PASSPHRASE) and the method returns at
		// once, leaving Cmd, Status, Value and String unset. Otherwise each Function element is
		// read. Null input or XML that fails to parse returns null.
		ParseResult pr = new ParseResult();
		if (str == null) {
			return null;
		} else {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				StringReader strReader = new StringReader(str);
				InputSource source = new InputSource(strReader);
				Document domResponse = builder.parse(source);
				NodeList outerList = domResponse
						.getElementsByTagName("Function");
				NodeList lstList = domResponse.getElementsByTagName("LIST");
				if (lstList.getLength() > 0) {
					for (int i = 0; i < lstList.getLength(); i++) {
						Node listNode = lstList.item(i);
						if (listNode.getNodeType() == Node.ELEMENT_NODE) {
							Element list_element = (Element) listNode;
							NodeList nameNodeList = list_element
									.getElementsByTagName("Name");
							if (nameNodeList.getLength() > 0) {
								ArrayList<String> recInfoList = new ArrayList<String>();
								ArrayList<String> recIdxList = new ArrayList<String>();
								// Name, Type and Index are paired purely by position among the
								// LIST's descendants, so the j-th Type decides whether the j-th
								// Name and Index are kept: Names A and B with Types 4 and 2 give a
								// name list of [A].
								for (int j = 0; j < nameNodeList.getLength(); j++) {
									if (list_element.getElementsByTagName("Type")
											.item(j).getTextContent()
											.equals("4")) {
										recInfoList.add(list_element.getElementsByTagName("Name").item(j).getTextContent());
										recIdxList.add(list_element.getElementsByTagName("Index").item(j).getTextContent());
									}
								}
								pr.setRecIndexList(recIdxList);
								pr.setRecInfoList(recInfoList);
							}
							
							NodeList ALLFileList = list_element.getElementsByTagName("ALLFile");
							if(ALLFileList.getLength() > 0){							
								// Builds one FileItem per NAME from the NAME, FPATH, SIZE,
								// TIMECODE and TIME at the same position, so each file entry must
								// carry all five tags.
								ArrayList<FileItem> item_list = new ArrayList<FileItem>();
								NodeList names = list_element.getElementsByTagName("NAME");
								for (int k = 0; k < names.getLength(); k++) {
									FileItem fi = new FileItem(
											list_element.getElementsByTagName("NAME").item(k) .getTextContent(),
											list_element.getElementsByTagName("FPATH").item(k).getTextContent(),
											list_element.getElementsByTagName("SIZE").item(k).getTextContent(),
											list_element.getElementsByTagName("TIMECODE").item(k).getTextContent(),
											list_element.getElementsByTagName("TIME").item(k).getTextContent());
									item_list.add(fi);
								}
								pr.setFileItemList(item_list);
							}
							
							if(list_element.getElementsByTagName("SSID").item(0) != null)
							{
								if(isDebugOn == true)
									Log.e("SSID", list_element.getElementsByTagName("SSID").item(0).getTextContent());
								pr.setSSID(list_element.getElementsByTagName("SSID").item(0).getTextContent());
							}
							if(list_element.getElementsByTagName("PASSPHRASE").item(0) != null){
								if(isDebugOn == true)
									Log.e("PASSPHRASE", "<hidden>");
								pr.setPASSPHRASE(list_element.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
							}
						}
					}
					return pr;
				}
				for (int j = 0; j < outerList.getLength(); j++) {
					Node outerLayer = outerList.item(j);
					if (outerLayer.getNodeType() == Node.ELEMENT_NODE) {
						Element outer_element = (Element) outerLayer;
						NodeList cmdList = outer_element.getElementsByTagName("Cmd");
						if(isDebugOn == true)
							Log.e("cmdList length", cmdList.getLength()+"");
						// With more than one Cmd, each Cmd is paired with the Status at the same
						// position in a HashMap: Cmds 3001 and 3002 with Statuses 0 and 1 give
						// {3001=0, 3002=1}. A repeated Cmd keeps its last Status, and the single
						// Cmd, Status, Value and String fields are not set in this case.
						if(cmdList.getLength() > 1){// multiple commands
							Map devicesStatusMap = new HashMap();
							for(int i = 0; i < cmdList.getLength(); i++){
								devicesStatusMap.put(outer_element.getElementsByTagName("Cmd").item(i).getTextContent(), outer_element.getElementsByTagName("Status").item(i).getTextContent());
							}
							pr.setDeviceStatusMap(devicesStatusMap);
						}else{
							// With one Cmd or none, each element that is present is copied. When
							// there are several Function elements, later ones overwrite the values
							// of earlier ones.
							if(outer_element.getElementsByTagName("Cmd").item(0) != null){
								if(isDebugOn == true)
									Log.e("Cmd", outer_element.getElementsByTagName("Cmd").item(0).getTextContent());
								pr.setCmd(outer_element.getElementsByTagName("Cmd").item(0).getTextContent());
							}
							if(outer_element.getElementsByTagName("Status").item(0) != null){
								if(isDebugOn == true)
									Log.e("Status", outer_element.getElementsByTagName("Status").item(0).getTextContent());
								pr.setStatus(outer_element.getElementsByTagName("Status").item(0).getTextContent());
							}
							if(outer_element.getElementsByTagName("Value").item(0) != null){
								if(isDebugOn == true)
									Log.e("Value", outer_element.getElementsByTagName("Value").item(0).getTextContent());
								pr.setValue(outer_element.getElementsByTagName("Value").item(0).getTextContent());
							}
							if(outer_element.getElementsByTagName("String").item(0) != null){
								if(isDebugOn == true)
									Log.e("String", outer_element.getElementsByTagName("String").item(0).getTextContent());
								pr.setString(outer_element.getElementsByTagName("String").item(0).getTextContent());
							}
						}
					}
				}
				return pr;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/*parse simple xml show each cmd status*/
	protected static ParseResult parseSimpleResult(String str) {
		// Matches the single-Cmd Function branch of parseResult, but without LIST handling or the
		// multi-Cmd map. Only the first Cmd, Status, Value and String of each Function are taken,
		// and a later Function overwrites earlier values. Null input or a parse failure returns
		// null.
		ParseResult pr = new ParseResult();
		if (str == null) {
			return null;
		} else {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				StringReader strReader = new StringReader(str);
				InputSource source = new InputSource(strReader);
				Document domResponse = builder.parse(source);
				NodeList outerList = domResponse
						.getElementsByTagName("Function");
				for (int j = 0; j < outerList.getLength(); j++) {
					Node outerLayer = outerList.item(j);
					if (outerLayer.getNodeType() == Node.ELEMENT_NODE) {
						Element outer_element = (Element) outerLayer;
						if (outer_element.getElementsByTagName("Cmd").item(0) != null) {
							pr.setCmd(outer_element.getElementsByTagName("Cmd")
									.item(0).getTextContent());
						}
						if (outer_element.getElementsByTagName("Status").item(0) != null) {
							pr.setStatus(outer_element.getElementsByTagName("Status")
									.item(0).getTextContent());
						}
						if (outer_element.getElementsByTagName("Value").item(0) != null) {
							pr.setValue(outer_element.getElementsByTagName("Value")
									.item(0).getTextContent());
						}
						if (outer_element.getElementsByTagName("String").item(0) != null) {
							pr.setString(outer_element
									.getElementsByTagName("String").item(0)
									.getTextContent());
						}

					}
				}
				return pr;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/*parse xml to return the param*/
	protected static String buildParamString(String str) {
		// Appends Par1, then "&" and Par2, for each Function in order, with nothing between
		// Functions: Par1 a with Par2 b gives "a&b", Par2 alone gives "&b", and two Functions give
		// "a&bc&d". A reply with no Par elements gives an empty string, while null input or a
		// parse failure gives null.
		String result = "";
		if (str == null) {
			return null;
		} else {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				StringReader strReader = new StringReader(str);
				InputSource source = new InputSource(strReader);
				Document domResponse = builder.parse(source);
				NodeList outerList = domResponse
						.getElementsByTagName("Function");
				for (int j = 0; j < outerList.getLength(); j++) {
					Node outerLayer = outerList.item(j);
					if (outerLayer.getNodeType() == Node.ELEMENT_NODE) {
						Element outer_element = (Element) outerLayer;
						if (outer_element.getElementsByTagName("Par1").item(0) != null) {
							result += outer_element
									.getElementsByTagName("Par1").item(0)
									.getTextContent();
						}
						if (outer_element.getElementsByTagName("Par2").item(0) != null) {
							result += "&"
									+ outer_element
											.getElementsByTagName("Par2")
											.item(0).getTextContent();
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = null;
			} catch (SAXException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
	}
	
	/*parse the return value of cmd 1001, return a Map<String, String>*/
	private static Map parseFileInfo(String input) {
		// Reads only the first Function element. When it has a NAME, the first NAME, FPATH and
		// FREEPICNUM values are stored; otherwise the map stays empty, which takePhoto treats as
		// failure. Parse failures return null.
		Map fileInfoMap = new HashMap();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader strReader = new StringReader(input);
			InputSource source = new InputSource(strReader);
			Document doc = builder.parse(source);
			NodeList functionNodes = doc.getElementsByTagName("Function");
			Element functionElement = (Element) functionNodes.item(0);
			if(functionElement.getElementsByTagName("NAME").getLength() > 0){
				fileInfoMap.put("NAME", functionElement.getElementsByTagName("NAME").item(0).getTextContent());
				fileInfoMap.put("FPATH", functionElement.getElementsByTagName("FPATH").item(0) .getTextContent());
				fileInfoMap.put("FREEPICNUM", functionElement.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
			}
			return fileInfoMap;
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
	 * Reads only the first LIST element and stores both links only when it contains a
	 * MovieLiveViewLink; otherwise the map is empty. Parse failures return null.
	 */
	private static Map parseLiveViewLinks(String resultStr) {
		Map liveViewLinks = new HashMap();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader strReader = new StringReader(resultStr);
			InputSource source = new InputSource(strReader);
			Document doc = builder.parse(source);
			NodeList listNodes = doc.getElementsByTagName("LIST");
			Element listElement = (Element) listNodes.item(0);
			if(listElement.getElementsByTagName("MovieLiveViewLink").getLength() > 0){
				liveViewLinks.put("MovieLiveViewLink", listElement.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());
				liveViewLinks.put("PhotoLiveViewLink", listElement.getElementsByTagName("PhotoLiveViewLink").item(0) .getTextContent());
			}
			return liveViewLinks;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*parse the LIST items of Type 4 into an Index-to-Name map*/
	private static TreeMap parseTypeMap(String input){
		// Only LIST elements with more than one Item are scanned, so a LIST holding a single Item
		// adds nothing. Type, Index and Name are paired by position. The keys are strings, so "10"
		// sorts before "2".
		TreeMap map = new TreeMap();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			StringReader strReader = new StringReader(input);
			InputSource source = new InputSource(strReader);
			Document doc = builder.parse(source);
			NodeList LIST = doc.getElementsByTagName("LIST");
			if(LIST.getLength() > 0){
				for(int i =0;i < LIST.getLength(); i++){
					Node nListItem = LIST.item(i);
					if (nListItem.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) nListItem;
						NodeList itemList = element.getElementsByTagName("Item");
						if (itemList.getLength() > 1) {
							for (int k = 0; k < itemList.getLength(); k++) {
								if(element.getElementsByTagName("Type").item(k).getTextContent().equals("4")){
									map.put(element.getElementsByTagName("Index").item(k).getTextContent(), element.getElementsByTagName("Name").item(k).getTextContent());
								}
							}
						}
					}
				}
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
	
}
