/*
 * Caches bitmaps by string id behind soft references, so the garbage collector may reclaim them
 * under memory pressure. A reclaimed entry reads as absent, and putIfAbsent then stores the new
 * bitmap.
 */
package com.norbetro.artistapp.i149833.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public boolean contains(String id) {
		return (get(id) != null);
	}
	
	public Bitmap get(String id) {
		Bitmap bitmap;
		if (!cache.containsKey(id)) {
			bitmap = null;
		} else {

			SoftReference<Bitmap> ref = cache.get(id);
			// This is null once the bitmap has been reclaimed, even though the key is still in the
			// map.
			bitmap = ref.get();
		}
		return bitmap;
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}

	public void putIfAbsent(String id, Bitmap bmp) {
		if (!contains(id)) {
			put(id, bmp);
		}
	}
}
