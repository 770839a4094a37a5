/*
 * Contract for loading the image at a URL into an ImageView.
 */
package com.tortetec.imagepager;

import android.widget.ImageView;

public interface ImageURLLoader {
    void loadImage(ImageView imageView, String url);
}
