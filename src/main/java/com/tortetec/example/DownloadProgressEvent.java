/*
 * Posted on the EventBus for each download state change; carries the item and whether it belongs
 * to the photo or video gallery.
 */
package com.tortetec.example;

import com.tortetec.album.ListItem;

public class DownloadProgressEvent {

    public DownloadProgressEvent(boolean isPhoto, ListItem item) {
        this.isPhoto = isPhoto;
        this.item = item;
    }

    public boolean isPhoto;
    public ListItem item;

}
