package com.tortetec.util;

public class ThumbUtil {

    /**
     * The camera serves a file's thumbnail under the file's own url with cmd 4001; other urls
     * (local files) are their own thumbnail.
     */
    public static String getThumb(String url) {
        if (url.startsWith("http")) {
            return url + "?custom=1&cmd=4001";
        }
        return url;
    }
}
