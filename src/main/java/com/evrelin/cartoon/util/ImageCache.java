package com.evrelin.cartoon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Images in two levels: decoded bitmaps in a memory cache of a share of the app's memory, and the
 * downloaded files in a folder under the app's cache folder. New downloads are held until
 * flushCache writes them to that folder.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> m_MemoryCache;
	private final File m_DiskCacheDir;
	private final Map<String, byte[]> m_PendingFiles = new HashMap<String, byte[]>();

	private ImageCache(ImageCacheParams params) {
		m_DiskCacheDir = params.m_DiskCacheDir;
		m_MemoryCache = new LruCache<String, Bitmap>(params.m_iMemCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * The cache of the folder that params names, kept by a retained fragment so that it outlives a
	 * re-created activity.
	 */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		String strTag = TAG + params.m_DiskCacheDir.getName();
		RetainFragment retain = (RetainFragment) fm.findFragmentByTag(strTag);
		if (null == retain) {
			retain = new RetainFragment();
			fm.beginTransaction().add(retain, strTag).commitAllowingStateLoss();
		}
		if (null == retain.m_Cache) {
			retain.m_Cache = new ImageCache(params);
		}
		return retain.m_Cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return m_MemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		m_MemoryCache.put(url, bitmap);
	}

	/**
	 * The file of url as downloaded, from those waiting for a flush or from the folder; null when
	 * neither has it.
	 */
	public byte[] getFileFromDiskCache(String url) {
		synchronized (m_PendingFiles) {
			if (m_PendingFiles.containsKey(url)) {
				return m_PendingFiles.get(url);
			}
		}
		File file = new File(m_DiskCacheDir, hashKeyForDisk(url));
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			dis.readFully(data);
			dis.close();
			return data;
		} catch (Exception e) {
			Log.d(TAG, "read cache file: " + e.getMessage());
			return null;
		}
	}

	public void addFileToDiskCache(String url, byte[] data) {
		synchronized (m_PendingFiles) {
			m_PendingFiles.put(url, data);
		}
	}

	/**
	 * Writes the files waiting since the last flush to the folder.
	 */
	public void flush() {
		synchronized (m_PendingFiles) {
			m_DiskCacheDir.mkdirs();
			for (Map.Entry<String, byte[]> entry : m_PendingFiles.entrySet()) {
				try {
					FileOutputStream fos = new FileOutputStream(new File(m_DiskCacheDir, hashKeyForDisk(entry.getKey())));
					fos.write(entry.getValue());
					fos.close();
				} catch (Exception e) {
					Log.d(TAG, "write cache file: " + e.getMessage());
				}
			}
			m_PendingFiles.clear();
		}
	}

	/**
	 * Flushes, then lets the memory cache's bitmaps go.
	 */
	public void close() {
		flush();
		m_MemoryCache.evictAll();
	}

	private static String hashKeyForDisk(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return new BigInteger(1, digest.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public static class ImageCacheParams {
		File m_DiskCacheDir;
		int m_iMemCacheSize = 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			m_DiskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * The memory cache takes this share of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			m_iMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	/**
	 * Holds the cache through the activity's re-creation.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache m_Cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
