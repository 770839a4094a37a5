/*
 * Stand-in for the FileDownloader library's helper, with the progress lookup the app asks for:
 * the percent done of the latest download of a url, or 0 when there has been none.
 */
package com.liulishuo.filedownloader.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadHelper {

    private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<String, Integer>();

    public static int getProgress(String url) {
        Integer progress = PROGRESS.get(url);
        return progress == null ? 0 : progress;
    }

    public static void setProgress(String url, int progress) {
        PROGRESS.put(url, progress);
    }
}
