/*
 * Runs a challenge-response check against the connected device. verifyDevice sends four random
 * bytes, as hex, in an HTTP request to the device address and fetches the reply. It then
 * recomputes a four-digit hex checksum from the reply bytes and the challenge and compares it with
 * the text that parseChecksum pulls from the reply's XML. The outcome is one of the RESULT_
 * constants, and a rejection reply also clears the static available flag.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeviceVerifier {
	public static final int RESULT_OK = 0;
	public static final int RESULT_NO_RESPONSE = 1;
	public static final int RESULT_REJECTED = 2;
	public static final int RESULT_CHECK_FAILED = 3;
	static boolean enabled = true;
	static boolean available = true;

	/**
	 * Returns the text of the CHK element, reading one index for each LIST element so that the
	 * last one read wins. It returns null when there is no LIST element or when parsing fails, and
	 * parse errors are only printed.
	 */
	private static String parseChecksum(String xml) {
		String CheckSum = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out where the parser supports it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader inStream = new StringReader(xml);
			Document doc = builder.parse(new InputSource(inStream));
			NodeList nodeList = doc.getElementsByTagName("LIST");
			if (nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); ++i) {
					CheckSum = doc.getElementsByTagName("CHK").item(i).getTextContent();
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CheckSum;
	}
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. Masking after the shift drops
	 * sign extension, so the byte -91 (0xA5) gives 10 and 5, which is "A5". Four bytes give eight
	 * characters.
	 */
	private static String toHex(byte[] bytes) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		String Hexstr = "";
		int v, v2;
		for (int i = 0; i < bytes.length; i++) {
			v = (byte) (bytes[i] >> 4) & 0x0f;
			v2 = ((byte) bytes[i] & 0x0f) & 0x0F;
			Hexstr += hexArray[v] + "" + hexArray[v2];
		}
		return Hexstr;
	}
	public static boolean isEnabled() {
		return enabled;
	}
	protected static int verifyDevice() {
		int result = RESULT_OK;
		byte[] khalasiiid = new byte[4];
		String CMDset = "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3031&str=";
		// Fresh challenge bytes are drawn on each call; they are both sent to the device and
		// reused below as key material.
		new SecureRandom().nextBytes(khalasiiid);
		String randStr = toHex(khalasiiid);
		String url = CMDset + randStr;
		String Key = NvtKitClient.fetchUrlWithTimeout(url);
		// A null from the fetch is treated as no reply at all.
		if (Key == null) {
			result = RESULT_NO_RESPONSE;
		} else {
			// A reply that contains the fixed rejection token stops the check before any checksum
			// work.
			if (Util.isContainExactWord(Key, "-256")) {
				result = RESULT_REJECTED;
				available = false;
			} else {
				String receivedCheckSum = parseChecksum(Key);
				byte[] buffer = Key.getBytes();
				int size = 16;
				int offset = 24;
				byte[] _TempCheckSum = new byte[size];

				int j = 0;
				// Folds every reply byte except the last 24 into 16 wrapping byte sums, with byte
				// i added into slot i mod 16; a 40-byte reply gives each slot exactly one byte. A
				// reply of 24 bytes or fewer leaves all slots zero.
				for (int i = 0; i < buffer.length - offset; ++i) {
					_TempCheckSum[j] += buffer[i];
					if (++j >= size)
						j = 0;
				}
				try {
					byte[] CheckSum = new byte[size];
					// Builds a 16-byte AES key from the four challenge bytes repeated four times.
					for (int i = 0; i < 4; ++i) {
						CheckSum[i * 4] = khalasiiid[0];
						CheckSum[i * 4 + 1] = khalasiiid[1];
						CheckSum[i * 4 + 2] = khalasiiid[2];
						CheckSum[i * 4 + 3] = khalasiiid[3];
					}
					SecretKeySpec key = new SecretKeySpec(CheckSum, "AES");
					Cipher cipher;
					cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.ENCRYPT_MODE, key);
					byte[] encrpytbuffer = cipher.doFinal(_TempCheckSum);
					CheckSum = new byte[size / 2];
					// Only the first 16 cipher output bytes are read: the even-indexed ones
					// wrap-sum into slot 0 and the odd-indexed ones into slot 1, and the other six
					// slots stay unused.
					for (int i = 0; i < size / 2; ++i) {
						CheckSum[0] += encrpytbuffer[i * 2];
						CheckSum[1] += encrpytbuffer[i * 2 + 1];
					}

					// For a negative byte, %02X prints the unsigned value, so {0x12, -1} gives
					// "12FF". The comparison is case-sensitive, and a null checksum from
					// parseChecksum counts as a mismatch.
					String calculatedCheckSum = String.format("%02X", CheckSum[0]) + String.format("%02X", CheckSum[1]);

					if (!calculatedCheckSum.equals(receivedCheckSum)) {
						result = RESULT_CHECK_FAILED;
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					result = RESULT_NO_RESPONSE;
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
					result = RESULT_NO_RESPONSE;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					result = RESULT_NO_RESPONSE;
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					result = RESULT_NO_RESPONSE;
				} catch (BadPaddingException e) {
					e.printStackTrace();
					result = RESULT_NO_RESPONSE;
				}
			}
		}
		return result;
	}
}
