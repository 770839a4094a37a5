/*
 * Told by the video output of each new video layout; hands its size to VlcEngine, which fits the
 * video into the window.
 */
package org.videolan.libvlc;

class VlcVoutCallback implements IVLCVout.Callback {

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height) {
        VlcEngine.setSize(width, height);
    }
}
