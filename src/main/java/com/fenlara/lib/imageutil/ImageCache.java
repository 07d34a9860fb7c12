package com.fenlara.lib.imageutil;

import android.content.Context;

/**
 * Settings of an image memory cache.
 */
public class ImageCache {

	public static class ImageCacheParams {
		public final String uniqueName;
		/** In kilobytes. */
		public int memCacheSize;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * Sets the memory cache to a share of the memory the app may use, e.g. 0.10 for a tenth.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
