/*
 * Stand-in for libVLC's LibVLC (the native video library is not available here): it keeps the
 * options it was made with and plays nothing.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {
    private final ArrayList<String> options;
    private boolean released = false;

    public LibVLC(ArrayList<String> options) {
        this.options = options;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
