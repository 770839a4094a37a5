package com.tortetec.album;

import java.io.Serializable;

/**
 * One media file in a list: its url, the camera path (null for local files) and its selection
 * and download state.
 */
public class ListItem implements Serializable {

    private String url;
    private String fpath;
    private String name;
    private boolean selected = false;

    /** Adapter position of the row that shows this item. */
    public int position;
    /** Download progress in percent; -1 until a download starts. */
    public int progress = -1;

    public ListItem(String url) {
        this(url, null);
    }

    public ListItem(String url, String fpath) {
        this.url = url;
        this.fpath = fpath;
        this.name = url.substring(url.lastIndexOf('/') + 1);
    }

    public String getUrl() {
        return url;
    }

    public String getFpath() {
        return fpath;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Toggles the selection and returns the new state. */
    public boolean select() {
        selected = !selected;
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListItem && url.equals(((ListItem) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
