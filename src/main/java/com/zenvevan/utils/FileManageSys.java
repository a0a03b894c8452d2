/*
 * Keeps the local photo and video folders under external storage, reports storage space in
 * megabytes, loads raw resources as bitmaps and writes bitmaps to JPEG files. The camera code
 * calls savePicture for snapshots, and write_cover with get_record_path for recording covers. Both
 * open a FileOutputStream, which fails if the folder is missing, and the stream truncates any
 * existing file with the same name.
 */
package com.zenvevan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FileManageSys {
	private static final String TAG = "FileManageSys";

	public static final String VIDEO_PATH = "/DroneCamera/Video/";
	public static final String DCIM_PATH = "/DroneCamera/Photo/";

	/**
	 * The timestamp has one-second resolution, so two captures within the same second get the same
	 * file name and the second overwrites the first.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	private static String last_time = null;

	/**
	 * Both paths are computed once when the class loads.
	 */
	private static String snapshot_path = Environment.getExternalStorageDirectory().getAbsolutePath()+ DCIM_PATH;
	private static String record_path = Environment.getExternalStorageDirectory().getAbsolutePath()+ VIDEO_PATH;

	/**
	 * 获取snapshort路径
	 */
	public static String get_snapshot_path() {
		Log.e("*****photopath*****", snapshot_path);
		return snapshot_path;
	}

	/**
	 * 获得录像文件存储路径
	 */
	public static String get_record_path() {
		Log.e("*****videopath*****", record_path);
		return record_path;
	}

	/**
	 * The folder of the photos downloaded from the camera's SD card.
	 */
	public static String get_sdsnapshot_path() {
		return LogicWiFi.getInstance().SdPhotoDlPath;
	}

	/**
	 * The folder of the recordings downloaded from the camera's SD card.
	 */
	public static String get_sdrecord_path() {
		return LogicWiFi.getInstance().SdRecordDlPath;
	}

	/**
	 * 返sdcard剩余空间，单位Mb
	 */

	public static long get_available_size() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		// Four blocks are held back as a reserve. With 4096-byte blocks and 262148 available,
		// 262144 blocks remain, which is 1024 MB. Fewer than four available blocks gives a
		// negative result.
		long availCount = sf.getAvailableBlocks() - 4L;
		long gb = availCount * blockSize / 1024 / 1024;
		return gb;
	}

	/**
	 * 存储卡总空间
	 */
	public static long get_total_size() {

		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allCount = sf.getBlockCount();
		long gb = allCount * blockSize / 1024 / 1024;
		return gb;
	}

	/**
	 * 图像读取
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, halving decoded
		// memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream inputstream = context.getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(inputstream, null, opt);
		try {
			inputstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap into the photo folder under the current time.
	 */
	public static boolean savePicture(Context context, Bitmap bitmap) {
		return savePicture(context, bitmap, get_snapshot_path() + y_sformat.format(new Date()) + ".jpg");
	}

	/**
	 * 将bitmap保存为JPG
	 */
	public static boolean savePicture(Context context, Bitmap bitmap,
			String path) {
		boolean res = false;
		if (null == bitmap) {
			System.out.println("-----bitmap null -----------");
		} else {
			res = write_bitmap(path, context, bitmap);
		}
		return res;
	}

	/**
	 * 写bitmap至指定路径
	 */
	public static boolean write_bitmap(String path, Context context, Bitmap bitmap) {
		File f = new File(path);
		Log.e(TAG, "f path--->" + f.getPath());
		try {
			// An exception here is ignored, because the FileOutputStream opened next reports the
			// real failure.
			f.createNewFile();
		} catch (IOException e1) {
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		boolean written = false;
		try {
			// The result is true only if compress succeeds and the later flush and close both
			// succeed.
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			Log.e(TAG, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			written = false;
		}
		try {
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			written = false;
		}
		return written;
	}

	public static void write_cover(String path, Context context, Bitmap bitmap,
			String filename) {
		File f = new File(path + filename);
		System.out.println("------------save: " + f.getPath());
		try {
			f.createNewFile();
		} catch (IOException e1) {
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Quality 15 keeps cover thumbnails small. Failures are only printed, and the caller
			// has no way to learn of them.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 15, fOut);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	
}
