/*
 * Full-screen live-view screen built on the CameraManage interface. It sizes its toolbar from
 * MainActivity.height and registers itself as the manager's live listener. The on_connect,
 * on_video and on_record callbacks only post message codes to UI_Handler, and UI_Handler applies
 * every view change on the main thread. A successful connection (code 9) starts playback and
 * registers the Wi-Fi receiver. Recording starts a Timer that produces mm:ss text each second.
 * onPause and onDestroy detach the view and listener, and onResume reattaches them.
 */
package com.sy.drone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;
import com.thinker.camlib.CamLib;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class OldlibVjActivity extends BaseActivity implements
		CameraManage.live_ui_listerner {

	private LinearLayout linearlayout;
	private ImageView back, record, photo, files, wifi;
	private TextView record_time;
	private SurfaceView video_view;
	/**
	 * Screen height captured at construction; every size below is a fraction of it.
	 */
	private int Y = MainActivity.height;
	private WifiStateReceiver wifistatereceiver = null;
	IntentFilter filter;
	private Timer timer;
	private int sec = 0;
	private int min = 0;
	private String m, s;
	/**
	 * Holds MyApplication.camera as it is when the activity is constructed; that field is assigned
	 * only when the startup check chose the old library.
	 */
	private CameraManage camera_mgr = MyApplication.camera;
	private Handler UI_Handler;
	/**
	 * Kept apart from codes 2 to 9, which the callbacks use.
	 */
	private final int TIME_UPDATE = 100;
	private Toast toast = null;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start_vga);
		// 横线高度为屏幕高度的10%
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout_vga);
		photo = (ImageView) findViewById(R.id.take_photo_vga);
		record = (ImageView) findViewById(R.id.record_vga);
		files = (ImageView) findViewById(R.id.files_vga);
		wifi = (ImageView) findViewById(R.id.wifi_vga);
		back = (ImageView) findViewById(R.id.back_vga);
		// 设置宽高 宽是高的1.626
		record_time = (TextView) findViewById(R.id.record_time_vga);
		video_view = (SurfaceView) findViewById(R.id.sView_vga);
		// Example with Y = 1080: the bar is 108 px high and each button is 108 × 1.626 ≈ 175 px
		// wide.
		linearlayout.getLayoutParams().height = (int) (Y * 0.1);
		photo.getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		record.getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		files.getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		findViewById(R.id.sdfiles_vga).getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		wifi.getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		back.getLayoutParams().width = (int) (Y * 0.1 * 1.626);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With Y = 1080, the left margin is 5 px and the top margin is 986 px; the label is 162 px
		// wide and its text is 54 px.
		params.setMargins((int) (Y * 0.05 * 0.1), (int) (Y * 0.95 - 40), 0, 0);
		params.width = (int) (Y * 0.15);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.05));
		record_time.setLayoutParams(params);
		// 注册wifi监听
		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// The listener and context are set before connect() so that on_connect can reach this
		// activity.
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		camera_mgr.set3dDisplay(false);

		// Created on the main thread, so handleMessage can touch views.
		UI_Handler = new Handler() {

			@SuppressLint("UseValueOf")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("--------------handleMessage: " + msg.what);
				switch (msg.what) {
				// Connection failure: if recording, stops it and reinitializes the camera library
				// with fixed arguments, then stops any playback. play_status is static, so both
				// spellings below refer to one field.
				case 2:
					// close
					if (camera_mgr.record_status()) {
						camera_mgr.stopRecord();
						CamLib.deinitIpcamLib();
						Integer vgaCountInt = new Integer(0);
						Integer multiviewCountInt = new Integer(0);
						String strDid =
								"EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD";
						String deviceip = "203.0.113.10";
						CamLib.initIpcamLib(vgaCountInt, multiviewCountInt,
								strDid, deviceip, 18118, 30000);

					}
					if (CameraManage.play_status) {
						camera_mgr.stop_video();
						camera_mgr.play_status = false;
					}
					break;
				case 3:
					// open
					System.out.println("open");
					break;
				// Video stopped: hides the surface and ends any recording in progress.
				case 4:
					// close
					video_view.setVisibility(View.GONE);
					if (camera_mgr.record_status()) {
						camera_mgr.stopRecord();
					}
					System.out.println("close");
					break;
				case 5:
					video_view.setVisibility(View.VISIBLE);
					break;
				// Recording started: shows the time label and starts counting from 00:00.
				case 6:
					record.setImageResource(R.drawable.recordvga_press);
					record_time.setVisibility(View.VISIBLE);
					StartTimerTask();
					break;
				case 7:
					StopTimerTask();
					record_time.setVisibility(View.GONE);
					record_time.setText(R.string.time);
					record.setImageResource(R.drawable.recordvga_off);
					break;
				case TIME_UPDATE:
					record_time.setText(m + ":" + s);
					break;
				// Connected: starts playback and registers the receiver; isConnect records this so
				// that onDestroy unregisters it.
				case 9:
					camera_mgr.play_video(video_view);
					registerReceiver(wifistatereceiver, filter);
					isConnect = true;
					break;

				default:
					break;
				}
			}
		};
		// When already connected, on_connect may not be called again, so the receiver is
		// registered here, and isConnect lets onDestroy unregister it.
		if (!CameraManage.connect_status) {
			// The result arrives later through on_connect.
			camera_mgr.connect();
		} else {
			registerReceiver(wifistatereceiver, filter);
			isConnect = true;
			camera_mgr.set_video_view(video_view);
		}
	}

	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		switch (view.getId()) {
		case R.id.take_photo_vga:
			camera_mgr.snapshot();
			break;
		case R.id.record_vga:
			// Recording toggles only while video is playing; otherwise the tap is ignored.
			if (CameraManage.play_status) {
				if (!camera_mgr.record_status()) {
					camera_mgr.startRecord();
				} else {
					camera_mgr.stopRecord();
				}
			}
			break;
		case R.id.files_vga:
			// Static flag that FilesActivity reads to choose local files; it must be set before
			// the activity starts.
			FilesActivity.weathersdcard = false;
			Intent intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			break;
		case R.id.sdfiles_vga:
			FilesActivity.weathersdcard = true;
			startActivity(new Intent(this, FilesActivity.class));
			break;
		case R.id.back_vga:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps PLAY, STOP and SHOW to codes 3, 4 and 5; other results are ignored.
	 */
	public void on_video(int error, int res) {
		System.out.println("--------------on_video: " + res);

		switch (res) {
		case CameraManage.PLAY:
			UI_Handler.sendEmptyMessage(3);
			break;
		case CameraManage.STOP:
			UI_Handler.sendEmptyMessage(4);
			break;
		case CameraManage.SHOW:
			UI_Handler.sendEmptyMessage(5);
			break;

		default:
			break;
		}
	}

	/**
	 * A status of 1 means connected (code 9); any other value is treated as failure (code 2).
	 */
	public void on_connect(int error, int res) {

		System.out.println("--------: " + error + ", status: " + res);
		switch (res) {
		case 1:
			UI_Handler.sendEmptyMessage(9);
			break;

		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}

	}

	/**
	 * Any positive result means recording started; zero or a negative value means it stopped.
	 */
	public void on_record(int result) {
		if (result >= 1) {
			// record
			UI_Handler.sendEmptyMessage(6);
		} else {
			// stop
			UI_Handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Reattaches the listener, context and view that onPause or another screen cleared. If video
	 * is already playing, it shows the last frame; if connected but not playing, it starts
	 * playback.
	 */
	protected void onResume() {
		super.onResume();
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);

		camera_mgr.set_video_view(video_view);

		if (CameraManage.play_status) {
			video_view.setVisibility(View.VISIBLE);
			camera_mgr.show_last_view();
		}
		if (CameraManage.connect_status && !CameraManage.play_status) {
			camera_mgr.play_video(video_view);
		}
		File folder = new File(FileManageSys.get_snapshot_path());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folder_video = new File(FileManageSys.get_record_path());
		if (!folder_video.exists()) {
			folder_video.mkdirs();
		}
	}

	/**
	 * Resets the counters and ticks on the timer thread, first after 1 s and then every 1 s. After
	 * 75 ticks, sec is 15 and min is 1, giving "01:15".
	 */
	private void StartTimerTask() {
		sec = 0;
		min = 0;
		m = null;
		s = null;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				sec++;

				if (sec == 60) {
					sec = 0;
					min++;
					// At 60 minutes, stops the recording and the timer; view resets are posted
					// because this thread cannot modify views.
					if (min == 60) {
						camera_mgr.stopRecord();
						StopTimerTask();
						// 视图只能在主线程中修改
						UI_Handler.post(new Runnable() {
							public void run() {
								record.setImageResource(R.drawable.recordvga_off);
								record_time.setText(R.string.time);
							}
						});
					}
				}

				m = "" + min;
				s = "" + sec;
				if (sec < 10) {
					s = "0" + sec;
				}
				if (min < 10) {
					m = "0" + min;
				}
				Message message = new Message();
				message.what = TIME_UPDATE;
				UI_Handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * Requires StartTimerTask to have created timer; cancel stops future ticks.
	 */
	private void StopTimerTask() {
		timer.cancel();
	}

	/**
	 * True only after the receiver has been registered.
	 */
	private boolean isConnect = false;

	protected void onPause() {
		super.onPause();

		// Detaching here and stopping recording below keeps a recording from continuing after the
		// screen is hidden.
		camera_mgr.set_video_view(null);

		if (camera_mgr.record_status()) {
			camera_mgr.stopRecord();

		}
	}

	/**
	 * Clears the manager's references to this activity.
	 */
	protected void onDestroy() {

		System.out.println("--------LiveActivity onDestroy--------");
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);

		// 取消注册wifi
		if (isConnect) {
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}

		super.onDestroy();
	}

}
