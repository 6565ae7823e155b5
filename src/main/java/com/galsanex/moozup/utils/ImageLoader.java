package com.galsanex.moozup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL into an ImageView off the main thread. The view shows the placeholder
 * drawable until the image arrives, and keeps it when the download fails. Images are kept in a
 * memory cache shared by all loaders, which clearCache empties.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// The URL each view should show now, so that a recycled row does not get an older image.
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private static final int REQUIRED_SIZE = 512;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int stub_id;
	protected boolean scaleDown = true;

	// The context is not needed.
	public ImageLoader(Context context, int stub_id) {
		this.stub_id = stub_id;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, String.valueOf(url));
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (url == null)
			return;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp != null)
					memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageViews.get(imageView)))
							return;
						if (bmp != null)
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
			is.close();
			conn.disconnect();
			byte[] data = os.toByteArray();

			BitmapFactory.Options o = new BitmapFactory.Options();
			if (scaleDown) {
				// Halve the size until neither side is above REQUIRED_SIZE.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, o);
				int scale = 1;
				while (o.outWidth / scale > REQUIRED_SIZE || o.outHeight / scale > REQUIRED_SIZE)
					scale *= 2;
				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Throwable ex) {
			Log.e("ImageLoader", "Error loading " + url, ex);
			return null;
		}
	}

	public void clearCache() {
		memoryCache.evictAll();
	}
}
