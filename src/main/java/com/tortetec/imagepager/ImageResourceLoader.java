/*
 * Contract for loading a drawable resource id into an ImageView.
 */
package com.tortetec.imagepager;

import android.widget.ImageView;

public interface ImageResourceLoader {
    void loadImageResource(ImageView iv, int resource);
}
