/*
 * Gives image views their bitmaps. loadImage answers from the memory cache on the calling thread,
 * or queues a task that waits while work is paused. That task runs fetchBitmap, which tries the
 * memory cache, then the disk cache, then download, and decodeSampledBitmap shrinks the bytes. The
 * result is posted to the main thread and set only if the view's tag still holds the url.
 * addImageCache must run before any load, since every path reads m_ImageCache. New downloads stay
 * pending in the cache until flushCache or closeCache.
 */
package com.evrelin.cartoon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into image views: from the memory cache at once, otherwise in the background from
 * the disk cache or the network, decoded down to about the fetcher's size. One background thread
 * takes the loads in turn, so a url asked for twice is fetched once.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	/**
	 * Static, so every fetcher queues on this one thread and all loads run one after another.
	 */
	private static final ExecutorService m_Executor = Executors.newSingleThreadExecutor();

	private final int m_iImageWidth;
	private final int m_iImageHeight;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final Object m_PauseWorkLock = new Object();
	private int m_iLoadingImage = 0;
	private ImageCache m_ImageCache;
	private boolean m_bPauseWork = false;
	/**
	 * Volatile because the worker thread and the posted main-thread task both read it while the
	 * main thread sets it.
	 */
	private volatile boolean m_bExitTasksEarly = false;

	public ImageFetcher(Context context, int width, int height) {
		m_iImageWidth = width;
		m_iImageHeight = height;
	}

	public void setLoadingImage(int resId) {
		m_iLoadingImage = resId;
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams cacheParams) {
		m_ImageCache = ImageCache.getInstance(fm, cacheParams);
	}

	/**
	 * The view shows the loading image until its image arrives; a view asked for another url in
	 * the meantime keeps that one's.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		Bitmap bitmap = m_ImageCache.getBitmapFromMemCache(url);
		// The tag records the url the view wants last, so a recycled view that is re-tagged before
		// its earlier load ends will skip that stale bitmap.
		imageView.setTag(url);
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(m_iLoadingImage);
		m_Executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (m_PauseWorkLock) {
					// Looping guards against waking while still paused; setPauseWork(false) wakes
					// every waiting task with notifyAll.
					while (m_bPauseWork) {
						try {
							m_PauseWorkLock.wait();
						} catch (InterruptedException e) {
							// A task interrupted while paused ends without loading anything.
							return;
						}
					}
				}
				if (m_bExitTasksEarly) {
					return;
				}
				final Bitmap bitmap = fetchBitmap(url);
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != bitmap && !m_bExitTasksEarly && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (m_PauseWorkLock) {
			m_bPauseWork = pauseWork;
			if (!m_bPauseWork) {
				m_PauseWorkLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		m_bExitTasksEarly = exitTasksEarly;
	}

	public void flushCache() {
		m_ImageCache.flush();
	}

	public void closeCache() {
		m_ImageCache.close();
	}

	private Bitmap fetchBitmap(String url) {
		// Checked again because an earlier queued task for the same url may have filled the memory
		// cache while this one waited.
		Bitmap bitmap = m_ImageCache.getBitmapFromMemCache(url);
		if (null != bitmap) {
			return bitmap;
		}
		byte[] data = m_ImageCache.getFileFromDiskCache(url);
		try {
			if (null == data) {
				data = download(url);
				m_ImageCache.addFileToDiskCache(url, data);
			}
			bitmap = decodeSampledBitmap(data);
		} catch (Exception e) {
			Log.d(TAG, "fetch " + url + ": " + e.getMessage());
		}
		if (null != bitmap) {
			m_ImageCache.addBitmapToMemCache(url, bitmap);
		}
		return bitmap;
	}

	private byte[] download(String strUrl) throws Exception {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			InputStream is = urlConn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int iRead;
			while ((iRead = is.read(buffer)) != -1) {
				out.write(buffer, 0, iRead);
			}
			is.close();
			return out.toByteArray();
		} finally {
			// Disconnects even when reading throws.
			urlConn.disconnect();
		}
	}

	/**
	 * Halves the size while the image stays at least as large as the fetcher's size.
	 */
	private Bitmap decodeSampledBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int iSampleSize = 1;
		// For a 400 x 300 image and a 100 x 100 fetcher, 200 and 150 pass, so the sample becomes
		// 2; at 4 the height of 75 falls short, so the decoded bitmap is 200 x 150.
		while (options.outWidth / (iSampleSize * 2) >= m_iImageWidth
				&& options.outHeight / (iSampleSize * 2) >= m_iImageHeight) {
			iSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = iSampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
