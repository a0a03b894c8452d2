/*
 * Queries the camera once over HTTP for its snapshot and recording lists and reports the outcome
 * to a Handler as an empty message. run first applies the Wi-Fi check in WifiStateReceiver and
 * sends 1 if it fails. getSdcarStatus sends 1 when either request returns null and 2 when either
 * reply is "File not found.". Otherwise it parses both JSON replies with Gson, passes the two
 * result fields to the static callback, and sends 3 if the photo result is -1 or lower, else 4.
 */
package com.sy.dronenetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.sy.drone.CameraManage;
import com.sy.drone.MyApplication;
import com.sy.drone.WifiStateReceiver;
import com.sy.dronesdcard.ScanSDcard;
import com.sy.dronesdcard.SdPhotoInfo;
import com.sy.dronesdcard.SdVideoInfo;

import io.vov.vitamio.utils.Log;

public class LookSdStatus extends Thread {
	public SdPhotoInfo photoInfo;
	public SdVideoInfo videoInfo;
	Context context;
	private Handler mHandler;
	private ScanSDcard review;
	public static IfileSizeCallback callback;
	public static void setfileSizeListener(IfileSizeCallback call){
		callback=call;
	}

	public LookSdStatus(Handler mHandler,Context context) {

		this.mHandler = mHandler;

		review=MyApplication.getScanSDcard();

		this.context=context;

	}

	@Override
	public void run() {
		try {
			Log.e("**********sd*********** ", "i come in333333 ");
			if (WifiStateReceiver.getWifiName(context)) {
					

					getSdcarStatus();

			} else {
				
				mHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getSdcarStatus() {

		String photoStatus = GetHtml
				.inputHtml("http://" + CameraManage.host() + "/search_snapshot.cgi?user=admin&pwd=&json=1");

		String videoStatus = GetHtml
				.inputHtml("http://" + CameraManage.host() + "/search_record.cgi?user=admin&pwd=&json=1");
		Message msg=Message.obtain();
		msg.what=4;

		// A null reply means the request failed.
		if(photoStatus==null || videoStatus==null){
			
			mHandler.sendEmptyMessage(1);
		}
		else if("File not found.".equals(photoStatus) || "File not found.".equals(videoStatus)){
			mHandler.sendEmptyMessage(2);
		}else{

			Gson gson = new Gson();            //解析json数据
			// The parsed replies are kept in public fields, visible to code that holds this thread
			// object.
			photoInfo = gson.fromJson(photoStatus, SdPhotoInfo.class);
			videoInfo = gson.fromJson(videoStatus, SdVideoInfo.class);
			// callback is static, set through setfileSizeListener by the files screen, and
			// cleared when that screen leaves.
			if (callback != null) {
				callback.getsizenum(photoInfo.result, videoInfo.result);
			}

			if (photoInfo.result <= -1) {
				
				mHandler.sendEmptyMessage(3);
			}else{
				
				mHandler.sendEmptyMessage(4);
			}
		}

	}
}
