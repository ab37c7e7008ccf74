/*
 * Stores and reads back the ad list JSON in one private file, and per-package PNG icons in a
 * private "imgcache" folder; it also has network and random-pick helpers. The JSON is kept under
 * the name "appAdsCache": saveJsonCache replaces it, checkCacheFileExist tests it and
 * readJsonCache returns its lines. Each icon method goes through getImageCacheFile, which maps a
 * package name to a file inside the folder or to null, so callers get a null path or a silent
 * no-op for names that escape it.
 */
package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.dalritro.ad.AdApp;

public class MiscUtils {

	public static void saveJsonCache(Context mContext, String json) {
		try {
			FileOutputStream fos;
			// This replaces any earlier contents, and openFileOutput writes into the same
			// getFilesDir folder that the readers build their paths from.
			fos = mContext.openFileOutput("appAdsCache",
					Context.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String readJsonCache(Context mContext) {
		String path = mContext.getFilesDir().getPath() + "/"
				+ "appAdsCache";
		File logFile = new File(path);
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			String line;
			// Each line gets a newline appended, so the result ends with one even if the saved
			// JSON did not, and a missing file leaves an empty string.
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	public static boolean checkCacheFileExist(Context mContext) {
		String path = mContext.getFilesDir().getPath() + "/"
				+ "appAdsCache";
		File mFile = new File(path);
		return mFile.exists();
	}

	public static boolean checkInternetConnection(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnected());
	}

	public static AdApp randomAppAds(ArrayList<AdApp> mAppAds) {
		Random generator = new Random();
		// nextInt throws on an empty list, so callers must pass at least one ad.
		int i = generator.nextInt(mAppAds.size());
		return mAppAds.get(i);
	}

	public static boolean checkImageCacheExist(Context mContext, String Pkg) {
		File mFile = getImageCacheFile(mContext, Pkg);
		return mFile != null && mFile.exists();
	}

	private static File getImageCacheFile(Context mContext, String Pkg) {
		File dir = createImageCacheFolder(mContext);
		File file = new File(dir, Pkg);
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and links, so a name like "../x" lands outside the
			// folder and yields null.
			if (file.getCanonicalPath().startsWith(dirPath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File createImageCacheFolder(Context mContext) {
		return mContext.getDir("imgcache", Context.MODE_PRIVATE);
	}

	public static void saveImageCache(Context mContext, Bitmap bmp, String Pkg) {
		File file = getImageCacheFile(mContext, Pkg);
		if (file == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String getImageCachePath(Context mContext, String Pkg) {
		File file = getImageCacheFile(mContext, Pkg);
		return file == null ? null : file.getAbsolutePath();
	}

	public static void clearImageCache(Context mContext) {
		// clear cached icons
		File dir = MiscUtils.createImageCacheFolder(mContext);
		if (!dir.exists()) {
			return;
		}
		for (String fle : dir.list()) {
			new File(dir, fle).delete();
		}
	}

}
