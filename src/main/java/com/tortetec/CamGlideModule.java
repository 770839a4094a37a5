/*
 * Configures Glide when this module is applied: it sets a least-recently-used bitmap pool and
 * registers no extra components.
 */
package com.tortetec;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.module.GlideModule;

public class CamGlideModule implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// 4*1024*1024 = 4,194,304 bytes; past this size the pool evicts its least recently used
		// bitmaps.
		builder.setBitmapPool(new LruBitmapPool(4*1024*1024));
		
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		
	}
	

}
