package com.dordania.banglatv.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the loaded logos in memory by URL, up to an eighth of the heap.
 */
public final class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public ImageCache() {
		// Sizes are counted in kilobytes.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
