package com.tortetec.util;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The camera's address and live-view links, and the local folders that downloads land in.
 */
public class Util {

    /** The camera's own address on its Wi-Fi; the system property device.ip overrides it. */
    private static String deviceIP = System.getProperty("device.ip", "192.168.1.254");

    /** Live-view links; checkDeviceStatus replaces them with the camera's own (cmd 2019). */
    public static String movie_url = "rtsp://" + deviceIP + "/xxx.mov";
    public static String photo_url = "http://" + deviceIP + ":8192";

    private static final String local_path = Environment.getExternalStorageDirectory().getPath() + "/WiFiCamera";
    public static String local_photo_path = local_path + "/Photo";
    public static String local_movie_path = local_path + "/Movie";
    public static String local_thumbnail_path = local_path + "/Thumbnail";

    public static String getDeciceIP() {
        return deviceIP;
    }

    public static void setDeciceIP(String ip) {
        deviceIP = ip;
    }

    public static void checkLocalFolder() {
        new File(local_photo_path).mkdirs();
        new File(local_movie_path).mkdirs();
        new File(local_thumbnail_path).mkdirs();
    }

    /**
     * True when word occurs in text and, where the word starts or ends with a letter or digit,
     * that end is not glued to another letter or digit: "JPG" is in "A.JPG" but not in "AJPG".
     */
    public static boolean isContainExactWord(String text, String word) {
        String regex = Pattern.quote(word);
        if (Character.isLetterOrDigit(word.charAt(0))) {
            regex = "(?<![\\p{L}\\p{N}])" + regex;
        }
        if (Character.isLetterOrDigit(word.charAt(word.length() - 1))) {
            regex = regex + "(?![\\p{L}\\p{N}])";
        }
        return Pattern.compile(regex).matcher(text).find();
    }
}
