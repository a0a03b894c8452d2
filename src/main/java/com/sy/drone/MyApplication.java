/*
 * Chooses the camera interface at process start from the result of WifiStateReceiver.getIpAddress
 * and stores it in static fields that screens read later; only one of camera and newcamera is
 * assigned, and the other stays null. It then initializes the global ImageLoader with placeholder
 * images and memory and disk caching, and creates the snapshot and record folders. The static
 * Surface and ScanSDcard fields act as process-wide shared slots.
 */
package com.sy.drone;

import android.app.Application;
import android.util.Log;
import android.view.Surface;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sy.dronesdcard.ScanSDcard;

import java.io.File;

public class MyApplication extends Application {
	public static boolean d3bool = false;
	/**
	 * Result of the startup IP check; true selects the LogicWiFi library, false selects
	 * CameraManage.
	 */
	public static boolean newipbool;
	public static CameraManage camera = null;// 旧的对外接口管理器
	public static LogicWiFi newcamera = null;// 新的对外接口管理器
	/**
	 * Resolved when the Application object is constructed, before onCreate runs.
	 */
	private String photopath = FileManageSys.get_snapshot_path();// 拿到文件夹全路径
	private String videopath = FileManageSys.get_record_path();
	public static Surface mSurface1 = null;
	public static Surface mSurface2 = null;
	// sd卡检测
	public static ScanSDcard sdcard = null;

	@Override
	public void onCreate() {
		super.onCreate();
		newipbool = WifiStateReceiver.getIpAddress(this);
		// true为新库，否则为旧库
		if (newipbool) {
			Log.e("666加载了新库", "加载了新库");
			newcamera = LogicWiFi.getInstance();// 新的对外接口管理器
		} else {
			camera = new CameraManage();// 旧的对外接口管理器
			Log.e("666加载了旧库", "加载了旧库");
		}
		// 创建默认的ImageLoader配置参数
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.build(); // 创建配置过的DisplayImageOption对象
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)
				// 50 Mb 缓存到本地空间大小
				.discCacheFileCount(1000)// 缓存到本地的文件数目
				.writeDebugLogs()
				.build();// 开始构建

		// Must run before any image is displayed through ImageLoader, which is why it happens
		// during application start.
		ImageLoader.getInstance().init(config);// 全局初始化此配置
		initFilse();
	}

	/**
	 * Creates each folder, including missing parents, only when it is absent, so existing files
	 * are kept.
	 */
	private void initFilse() {
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}
	}

	public static ScanSDcard getScanSDcard() {
		return sdcard;
	}

	/**
	 * Although this is an instance method, it writes the static field, so the value is shared by
	 * every caller of getScanSDcard.
	 */
	public void setScanSDcard(ScanSDcard sd) {
		sdcard = sd;
	}
}
