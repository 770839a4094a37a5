/*
 * Implemented by the screen that shows the video: VlcEngine hands it the display size that fits
 * the video into the window.
 */
package org.videolan.libvlc;

public interface VideoInterface {
    void setSize(int width, int height);
}
