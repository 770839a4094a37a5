/*
 * Stand-in for libVLC's Media: the stream or file a player is given, kept as a Uri.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Media(LibVLC libVLC, String path) {
        this.uri = Uri.fromFile(new java.io.File(path));
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
    }
}
