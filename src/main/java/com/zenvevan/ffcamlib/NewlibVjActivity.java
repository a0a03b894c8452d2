/*
 * Full-screen activity that shows the live video from the LogicWiFi singleton, takes photos,
 * starts and stops recordings, and opens FilesActivity for local or SD card files. onCreate sizes
 * the button bar from MainActivity.height and then calls initWifi, which starts playback and
 * registers this activity for connection-status callbacks. onResume and onPause attach and detach
 * this activity as the frame listener, and frames arriving through playYua are drawn on the GL
 * view. Connection events and the recording timer run off the main thread, so they post Messages
 * to UI_Handler, which updates views and registers the Wi-Fi receiver.
 */
package com.zenvevan.ffcamlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lginterface.ConnectStatusListener;
import com.zenvevan.lginterface.LgPlayListener;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgFrameInFo;
import com.zenvevan.lgwifiutils.LgPlayGlView;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;
import com.zenvevan.utils.TimeUtils;
import com.sy.drone.BaseActivity;
import com.sy.drone.FilesActivity;
import com.sy.drone.MainActivity;
import com.sy.drone.WifiStateReceiver;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NewlibVjActivity extends BaseActivity implements LgPlayListener, ConnectStatusListener {
	

	/**
	 * Message codes that connectStatus posts to UI_Handler; they differ from TIME_UPDATE (100), so
	 * the switch can tell all three apart.
	 */
	private static final int ISCONNECTED = 1000;

	private static final int DISCONNECT = 1001;

	private LgPlayGlView video_view;
	
	private ImageView photo;

	private ImageView record;

	private ImageView wifi;

	private ImageView files;

	private ImageView back;

	private ImageView mIv_p;
	
	private TextView record_time;

	private LinearLayout linearlayout;

	private LogicWiFi mLogicWiFi;

	private String mediaPath;
	
	private String savePath;

	private Timer timer;

	/**
	 * Read once when the activity is constructed; every bar, button and label size in onCreate is
	 * derived from it.
	 */
	private int screenHeight = MainActivity.height;

	/**
	 * The receiver is registered only after an ISCONNECTED message; isConnect records this so that
	 * onDestroy unregisters it only in that case.
	 */
	private WifiStateReceiver wifistatereceiver = null;

	IntentFilter filter;
	private int sec = 0;

	private int min = 0;

	private final int TIME_UPDATE = 100;

	private Toast toast = null;

	private boolean isConnect = false;
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views for the timer
	 * thread and the connection callbacks.
	 */
	@SuppressLint("HandlerLeak") Handler UI_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case TIME_UPDATE:

				String recordTime = (String) msg.obj;
				record_time.setText(recordTime);
				break;
				
			case ISCONNECTED:

				NewlibVjActivity.this.registerReceiver(wifistatereceiver, filter);
				// This tells onDestroy that the receiver needs unregistering.
				isConnect = true;
				break;

			case DISCONNECT:

				// A non-zero RecordState counts as recording; on disconnect the recording is
				// stopped so that the button, label and timer reset.
				if(mLogicWiFi.RecordState() != 0) {
					stopVideo();
				}

				break;

			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, which is why this step comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start_vga);
		
		mIv_p = (ImageView) findViewById(R.id.iv_p);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout_vga);

		photo = (ImageView) findViewById(R.id.take_photo_vga);
		record = (ImageView) findViewById(R.id.record_vga);
		files = (ImageView) findViewById(R.id.files_vga);
		wifi = (ImageView) findViewById(R.id.wifi_vga);
		back = (ImageView) findViewById(R.id.back_vga);
		record_time = (TextView) findViewById(R.id.record_time_vga);
		video_view = (LgPlayGlView) findViewById(R.id.glview_vga);

		// With screenHeight 1080, the bar is 108 px high and each button is (int)(108 * 1.626) =
		// 175 px wide.
		linearlayout.getLayoutParams().height = (int) (screenHeight * 0.1);
		photo.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		record.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		files.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		findViewById(R.id.sdfiles_vga).getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		wifi.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		back.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,

				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// With screenHeight 1080, the label's left margin is 5 px, its top margin is 1026 - 40 =
		// 986 px, its width is 162 px and its text size is 54 px.
		params.setMargins((int) (screenHeight * 0.05 * 0.1),

				(int) (screenHeight * 0.95 - 40), 0, 0);

		params.width = (int) (screenHeight * 0.15);

		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,

				(float) (screenHeight * 0.05));

		record_time.setLayoutParams(params);

		// Filter for RSSI and Wi-Fi state changes, used when the receiver that holds the wifi icon
		// is registered.
		filter = new IntentFilter();

		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		wifistatereceiver = new WifiStateReceiver(NewlibVjActivity.this, wifi);

		initWifi();


	}

	private void initWifi() {

		mLogicWiFi = LogicWiFi.getInstance();

		// Playback starts here, but frames reach this activity only after onResume sets the play
		// listener.
		mLogicWiFi.StartPlay(0, 0);

		mLogicWiFi.setConnectStatusListener(this);

		mLogicWiFi.AutoGetPriv = true;



	}

	public void onClick(View view) {

		System.out.println("view.getId(): " + view.getId());

		// Dispatches on the id of the clicked bar button; ids not listed here do nothing.
		switch (view.getId()) {

			case R.id.take_photo_vga:

				takePhoto();

				break;

			case R.id.record_vga:

				takeVieo();

				break;

			case R.id.files_vga:

				 // The static flag is set before FilesActivity starts: false for files_vga and
				 // true for sdfiles_vga.
				 FilesActivity.weathersdcard=false;
				Intent intent = new Intent(NewlibVjActivity.this, FilesActivity.class);

				startActivity(intent);

				break;

			case R.id.sdfiles_vga:

				FilesActivity.weathersdcard = true;
				startActivity(new Intent(NewlibVjActivity.this, FilesActivity.class));

				break;

			case R.id.back_vga:

				finish();
				break;


		}

	}

	private void takeVieo() {

		// Does nothing unless IsConnect() returns 1; a RecordState of 0 means idle, so the same
		// button toggles between starting and stopping.
		if (mLogicWiFi.IsConnect() == 1) {

			if (mLogicWiFi.RecordState() == 0) {

				startVideo();

			} else {

				stopVideo();

			}

		}

	}

	private void stopVideo() {

		Log.e("123456","takeVieo: StopRecord ");

		// Stops both the local and the SD card recording, then resets the button, hides and clears
		// the label, and cancels the timer; the button, DISCONNECT and onPause all use this.
		mLogicWiFi.StopRecord();

		mLogicWiFi.StopSdCarRecord();

		record.setImageResource(R.drawable.recordvga_off);

		record_time.setVisibility(View.GONE);

		record_time.setText("00:00");

		StopTimerTask();
	}

	private void startVideo() {


		Date date = new Date();

		// The video and its thumbnail share one timestamp base name, differing only in the .mp4
		// and .jpg extensions.
		String time = FileManageSys.y_sformat.format(date);

		String name = FileManageSys.get_record_path() + time + ".mp4";

		String thum = FileManageSys.get_record_path() + time + ".jpg";

		int recordstatus = mLogicWiFi.StartRecord(name);

		Log.e("123456","takeVieo: recordstatus " + recordstatus);
		// The thumbnail, button state, timer and the SD card recording start only when
		// StartRecord returns 0.
		if (recordstatus == 0) {
			
			// Passes the thumbnail path to the view and sets the view's isTakePicture flag.
			video_view.photo(thum);
			video_view.isTakePicture = true;
			
			record.setImageResource(R.drawable.recordvga_press);

			record_time.setVisibility(View.VISIBLE);

			StartTimerTask();

			mLogicWiFi.StartSdCarRecord();

		}

	}

	private void StartTimerTask() {


		// A new Timer is made on each start, so StopTimerTask must have cancelled the previous
		// one, which stopVideo does.
		timer = new Timer();

		// Polls RecordTimes immediately and then every 500 ms; the formatted text goes through
		// UI_Handler because this timer thread cannot update views.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				long time = mLogicWiFi.RecordTimes();
				String recordTime = TimeUtils.formatTime(time);
				
				UI_Handler.obtainMessage(TIME_UPDATE,recordTime).sendToTarget();
				
			}

		}, 0, 500);

	}

	public void StopTimerTask() {

		if (timer != null) {

			// The reference is kept after cancel; calling Timer.cancel again has no effect, so
			// repeated stops are harmless.
			timer.cancel();
		}
	}

	private void takePhoto() {
		// Like recording, taking a photo is ignored unless IsConnect() returns 1.
		if (mLogicWiFi.IsConnect() == 1) {

			Date pdate = new Date();

			String ptime = FileManageSys.y_sformat.format(pdate);

			// Snapshot name built from the same timestamp format as recordings, but under the
			// snapshot path.
			String photoName = FileManageSys.get_snapshot_path() + ptime + ".jpg";

			mLogicWiFi.CapturePhoto(photoName, 0, 0);
			mLogicWiFi.SdCarGeneralPhoto(1);
			Toast.makeText(NewlibVjActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
			startTakePhotoAnimatot();

		}

	}
	
	/**
	 * Shows mIv_p and hides it again 100 ms later through UI_Handler, which gives a brief flash.
	 */
	private void startTakePhotoAnimatot() {
		
		mIv_p.setVisibility(View.VISIBLE);
		
		UI_Handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mIv_p.setVisibility(View.GONE);
				
				
			}
			
			
		}, 100);
		
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The listener is set here and cleared in onPause, so frames are delivered only while the
		// activity is in the foreground.
		mLogicWiFi.setLgPlayListener(this);

	}

	@Override
	protected void onPause() {

		super.onPause();

		// An active recording is stopped when the activity pauses, so it does not continue after
		// the activity leaves the foreground.
		if(mLogicWiFi.RecordState() != 0) {
			stopVideo();
		}

		mLogicWiFi.setLgPlayListener(null);
	}

	@Override
	protected void onDestroy() {

		mLogicWiFi.StopPlay();

		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so it is called only after ISCONNECTED.
		if (isConnect) {

			NewlibVjActivity.this.unregisterReceiver(wifistatereceiver);

			wifi.setImageLevel(0);


		}

		super.onDestroy();

	}

	@Override
	public void playYua(lgFrameInFo info, byte[] frameBuf) {
		
		if (video_view != null) {
			
			// Only frames with StreamFormat 0 are drawn, at the width and height carried in info;
			// format 1 and any other value are ignored.
			if (info.StreamFormat == 0)
				video_view.DrawFrame(frameBuf, info.Width, info.Height);
			else if (info.StreamFormat == 1) {
				
			}
			
		}
		
		
	}

	@Override
	public void playYua(byte[] frameBuf, int w, int h) {
		
		
		
	}

	@Override
	public void playEnd() {
		
		
		
	}

	@Override
	public void connectStatus(int status) {

		Log.e("123456","connectStatus: " + status);
		// Status 1 posts ISCONNECTED and status 2 posts DISCONNECT; any other value is only
		// logged.
		if (status == 1) {

			UI_Handler.obtainMessage(ISCONNECTED).sendToTarget();

		}

		if (status == 2) {

			UI_Handler.obtainMessage(DISCONNECT).sendToTarget();

		}

	}

}
