/*
 * Carries the five text fields FileItemsParser reads for one camera file, and turns them into a
 * ListItem for the album lists.
 */
package com.tortetec.util;

import com.tortetec.album.ListItem;

/**
 * One file of the camera's list (cmd 3015).
 */
public class FileItem {
    private String name;
    private String fpath;
    private String size;
    private String timecode;
    private String time;

    public FileItem(String name, String fpath, String size, String timecode, String time) {
        this.name = name;
        this.fpath = fpath;
        this.size = size;
        this.timecode = timecode;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getFpath() {
        return fpath;
    }

    public String getSize() {
        return size;
    }

    public String getTimecode() {
        return timecode;
    }

    public String getTime() {
        return time;
    }

    /**
     * The camera serves A:\CARDV\PHOTO\X.JPG as http://ip/CARDV/PHOTO/X.JPG.
     */
    public ListItem toListItem() {
        // Drops everything up to the first ':' (the whole string stays when there is none, since
        // indexOf gives -1), then turns backslashes into slashes. The raw fpath is kept as the
        // ListItem's path.
        String path = fpath.substring(fpath.indexOf(':') + 1).replace('\\', '/');
        return new ListItem("http://" + Util.getDeciceIP() + path, fpath);
    }
}
