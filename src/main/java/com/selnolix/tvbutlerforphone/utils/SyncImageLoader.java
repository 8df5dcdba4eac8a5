/*
 * Each request starts its own thread, shares a soft-reference cache keyed by URL, and posts
 * results to the main looper. Both loadImage forms block in waitUnlock while lock() is in force;
 * the Integer form then drops rows outside the setLoadLimit range once a lock has happened.
 * loaDrawable ignores the lock and answers from the cache synchronously when it can.
 */
package com.selnolix.tvbutlerforphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images on background threads, keeps them in a cache and calls back on the UI thread.
 * While locked (the list scrolls) loads wait; after unlock only the rows inside the load limit
 * are fetched.
 */
public class SyncImageLoader {

	/**
	 * Monitor that waiting loader threads sleep on; unlock wakes them all.
	 */
	private Object lock = new Object();
	private volatile boolean mAllowLoad = true;
	/**
	 * Stays true until the first lock(); until then the row limits are not applied.
	 */
	private volatile boolean firstLoad = true;
	/**
	 * Inclusive row range, 0..0 until setLoadLimit is called.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
	 * loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the garbage collector drop drawables under memory pressure; cached()
	 * then returns null and load fetches again. Access is synchronized on the map itself.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onImageLoad(ImageView imageView, Drawable drawable);

		public void onError(Integer t);
	}

	public interface ImageCallBack {
		public void imageLoaded(Drawable imageDrawable);
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range such as (5, 3) is ignored and the previous limits stay.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private void waitUnlock() {
		synchronized (lock) {
			// The loop rechecks after each wakeup; an interrupt ends the wait and the load goes on
			// even while locked.
			while (!mAllowLoad) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private Drawable cached(String url) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * Checks the cache, then the network; a null result, meaning not an image, is not cached, so
	 * the next call tries again.
	 */
	private Drawable load(String url) throws IOException {
		Drawable drawable = cached(url);
		if (drawable == null) {
			drawable = loadImageFromUrl(url);
			if (drawable != null) {
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Drawable>(drawable));
				}
			}
		}
		return drawable;
	}

	public void loadImage(final ImageView imageView, final String url,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitUnlock();
				try {
					final Drawable drawable = load(url);
					// On null or IOException this form never calls the listener.
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onImageLoad(imageView, drawable);
							}
						});
					}
				} catch (IOException e) {
					DebugUtil.debug("SyncImageLoader", url + ": " + e);
				}
			}
		}).start();
	}

	public void loadImage(final Integer t, final String url, final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitUnlock();
				// E.g. after a lock with limits 10..20, row 25 returns without any callback, while
				// rows 10 and 20 still load.
				if (!firstLoad && (t < mStartLoadLimit || t > mStopLoadLimit)) {
					return;
				}
				Drawable drawable = null;
				try {
					drawable = load(url);
				} catch (IOException e) {
					DebugUtil.debug("SyncImageLoader", url + ": " + e);
				}
				// Both a decode failure and an IOException reach onError.
				final Drawable result = drawable;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onImageLoad(t, result);
						} else {
							listener.onError(t);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the cached drawable, or null and calls back once the image has loaded.
	 */
	public Drawable loaDrawable(final String url, final ImageCallBack callback) {
		// On a cache hit the callback is never called.
		Drawable drawable = cached(url);
		if (drawable != null) {
			return drawable;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable loaded = load(url);
					// Unlike loadImage, the callback is posted even when loaded is null; an
					// IOException gives no callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(loaded);
						}
					});
				} catch (IOException e) {
					DebugUtil.debug("SyncImageLoader", url + ": " + e);
				}
			}
		}).start();
		return null;
	}

	/**
	 * Returns null when the body is not an image.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// decodeStream yields null for bytes that are not an image.
			return bitmap == null ? null : new BitmapDrawable(bitmap);
		} finally {
			// Disconnects whether decoding succeeds, returns null or throws.
			conn.disconnect();
		}
	}
}
