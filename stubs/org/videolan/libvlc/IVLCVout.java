/*
 * Stand-in for libVLC's video output: where the player would draw, and who is told of the video's
 * layout.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onNewLayout(IVLCVout vout, int width, int height);
    }

    void setVideoView(SurfaceView view);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void detachViews();
}
