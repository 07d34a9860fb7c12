package com.fenlara.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bundled assets and the media cache: images and audio downloaded at the data load, kept under
 * the cache folder by the hash of their URL.
 */
public class AssetHelper {
	private static final String TAG = "AssetHelper";
	private static AssetHelper instance = null;

	private final Context context;
	private final OkHttpClient client = new OkHttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Receives an image fetched by fetchBitmapOnThread, on the main thread.
	 */
	public interface ImageSetter {
		void setImage(ImageView imageView, Drawable drawable);
	}

	private AssetHelper(Context context) {
		this.context = context.getApplicationContext();
		client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
		client.setReadTimeout(20000, TimeUnit.MILLISECONDS);
	}

	public static synchronized AssetHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AssetHelper(context);
		}
		return instance;
	}

	/**
	 * An asset's text, or null when it can't be read.
	 */
	public static String assetToString(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			String text = new String(readAll(in), "UTF-8");
			in.close();
			return text;
		} catch (IOException e) {
			Log.e(TAG, "Error reading asset " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * True when tabs/config.json has a tab whose options ask for the favourites.
	 */
	public static boolean hasFavourites(Context context) {
		try {
			JSONArray tabs = new JSONArray(assetToString(context, "tabs/config.json"));
			for (int i = 0; i < tabs.length(); i++) {
				JSONObject options = tabs.getJSONObject(i).optJSONObject("options");
				if (options != null && options.optBoolean("favourites")) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error reading tabs config: " + e.getMessage());
		}
		return false;
	}

	/**
	 * The KML of an itinerary, from its URL, or null on failure.
	 */
	public static InputStream getItinerary(Context context, String url) {
		try {
			Response response = getInstance(context).client.newCall(new Request.Builder().url(url.trim()).build()).execute();
			if (response.isSuccessful()) {
				return response.body().byteStream();
			}
			Log.e(TAG, "Itinerary " + url + " answered " + response.code());
		} catch (Exception e) {
			Log.e(TAG, "Error getting itinerary " + url + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * True for image addresses that take a "=s<size>" suffix to be served at that size.
	 */
	public boolean isUrlDensityAware(String url) {
		return url.contains("ggpht.com") || url.contains("googleusercontent.com") || url.matches(".*=s[0-9]+(\\.\\w+)?$");
	}

	private File cacheFile(String url, String type) {
		File dir = new File(context.getCacheDir(), "media/" + type);
		dir.mkdirs();
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(url.trim().getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, hash)));
		} catch (Exception e) {
			return new File(dir, String.valueOf(url.hashCode()));
		}
	}

	/**
	 * Downloads a medium ("image" or "audio") into the cache, unless it is there already.
	 */
	public void cacheMedia(String url, String type) {
		File file = cacheFile(url, type);
		if (file.exists()) {
			return;
		}
		File part = new File(file.getPath() + ".part");
		try {
			Response response = client.newCall(new Request.Builder().url(url.trim()).build()).execute();
			if (!response.isSuccessful()) {
				Log.e(TAG, "Caching " + url + " answered " + response.code());
				return;
			}
			InputStream in = response.body().byteStream();
			OutputStream out = new FileOutputStream(part);
			out.write(readAll(in));
			out.close();
			in.close();
			part.renameTo(file);
		} catch (IOException e) {
			Log.e(TAG, "Error caching " + url + ": " + e.getMessage());
			part.delete();
		}
	}

	public boolean cacheExists(String url, String type) {
		return cacheFile(url, type).exists();
	}

	/**
	 * The cache file of an image; it may not exist.
	 */
	public File getBitmapFile(String url) {
		return cacheFile(url, "image");
	}

	/**
	 * The cache file of an audio; it may not exist.
	 */
	public File getAudioFileFromUrl(String url) {
		return url == null ? null : cacheFile(url, "audio");
	}

	/**
	 * Shows an image: the cached file when there is one, else the URL through the image loader.
	 */
	public void loadImage(String url, ImageView imageView) {
		if (url == null || url.isEmpty()) {
			return;
		}
		File file = getBitmapFile(url);
		ImageLoader.getInstance().displayImage(file.exists() ? "file://" + file.getAbsolutePath() : url.trim(), imageView);
	}

	/**
	 * Reads an image (cached file first, else the URL) on a thread of its own and hands it to the
	 * setter on the main thread, or sets it on the view when there is no setter.
	 */
	public void fetchBitmapOnThread(final Context context, final String url, final ImageView imageView, final ImageSetter setter) {
		if (url == null || url.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getBitmapFile(url);
				if (!file.exists()) {
					cacheMedia(url, "image");
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						if (setter != null) {
							setter.setImage(imageView, drawable);
						} else {
							imageView.setImageDrawable(drawable);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
