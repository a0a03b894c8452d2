/*
 * Shows how many photos and videos there are, under two icons, and opens the matching browser when
 * an icon is tapped. The counts come from one of three places. If weathersdcard is false, two
 * AsyncTasks scan the local snapshot and record folders on every resume. If weathersdcard and
 * MyApplication.newipbool are both true, LogicWiFi reports the counts through sdBaseInfo. In every
 * other case LookSdStatus reports them through getsizenum, which passes them to the main-thread
 * Handler. The same three-way choice picks the activity each icon opens, and the listeners set in
 * onResume are cleared in onPause only when the activity is finishing.
 */
package com.sy.drone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.lginterface.SdcardFileNoteListener;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;
import com.sy.dronenetwork.IfileSizeCallback;
import com.sy.dronenetwork.LookSdStatus;
import com.sy.dronesdcard.ScanSDcard;
import com.sy.dronesdcard.ScanSdContents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示本机或SD卡中拍照和录像文件的数量
 */
@SuppressLint("ResourceAsColor")
public class FilesActivity extends BaseActivity implements IfileSizeCallback ,SdcardFileNoteListener{

	private static final String TAG = "123456";
	RelativeLayout layout;
	/**
	 * Screen size copied from MainActivity's static fields when this object is built. They stay 0
	 * unless MainActivity.onCreate has already run, and every size and margin below scales from
	 * them.
	 */
	private int X = MainActivity.width;
	private int Y = MainActivity.height;
	ImageView photoIcon;
	ImageView videoIcon;
	TextView photoCountView;
	TextView videoCountView;

	Button backButton;

	ScanSdContents sdcontent;
	Integer photoCount;
	Integer videoCount;
	/**
	 * Folders scanned by the two count tasks. Both are read once at construction, so a path change
	 * only affects a new instance.
	 */
	String picpath = FileManageSys.get_snapshot_path();
	String videopath = FileManageSys.get_record_path();
	/**
	 * Scratch lists filled by VideoTextTask. They are cleared in onResume before the task and
	 * again after its count is shown, so a rerun does not count twice.
	 */
	private List<String> photolist = new ArrayList<String>();
	private List<String> videolist = new ArrayList<String>();
	
	CameraManage camera_mgr = MyApplication.camera;
	private LookSdStatus sdthread;
	/**
	 * Chooses local storage (false) or the card (true) for both the counts and the activity each
	 * icon opens. It is static and is not set in this class; it is read at each resume and each
	 * click.
	 */
	public static boolean weathersdcard = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate: "+ weathersdcard);
		layout = new RelativeLayout(this);
		layout.setBackgroundResource(R.drawable.filesbg);
		setContentView(layout);

		photoIcon = new ImageView(this);
		RelativeLayout.LayoutParams params1_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// On a 1920x1080 screen the photo icon is 391x324 px, with its left edge at 864 - 381 =
		// 483 and its top at 396, so it ends at 874, left of centre. The video icon starts at
		// 0.55X = 1056, which leaves a gap around the middle.
		params1_lp.setMargins((int) (X * 0.45 - Y * 0.266 * 1.326), (int) (Y * 0.734/2), 0, 0);
		// 宽度
		params1_lp.width = (int) (Y * 0.266 * 1.3626);
		// 长度
		params1_lp.height = (int) (Y * 0.3);
		photoIcon.setLayoutParams(params1_lp);

		videoIcon = new ImageView(this);
		RelativeLayout.LayoutParams params2_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2_lp.setMargins((int) (X * 0.55), (int) (Y * 0.734/2), 0, 0);
		// 宽度
		params2_lp.width = (int) (Y * 0.266 * 1.3626);
		// 长度
		params2_lp.height = (int) (Y * 0.3);
		videoIcon.setLayoutParams(params2_lp);

		if (!weathersdcard) {
			photoIcon.setBackgroundResource(R.drawable.filesphoto_bg);
			videoIcon.setBackgroundResource(R.drawable.filesrecord_bg);
		}else {
			photoIcon.setBackgroundResource(R.drawable.filesphoto_bg);
			videoIcon.setBackgroundResource(R.drawable.filesrecord_bg);
			
		}

		photoCountView = new TextView(this);
		RelativeLayout.LayoutParams photoCount_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// At 1920x1080 the count box sits at left 864 - 359 + 237 = 741 and top 396 + 178 = 574, a
		// 114x75 box over the lower right of the photo icon (483 to 874). Its 46 px text is set in
		// raw pixels, so it scales with screen height rather than density.
		photoCount_lp.setMargins((int) (X * 0.45
									- Y * 0.266 * 1.25
									+ Y * 0.266 * 1.25 * 0.66), 
								(int) (Y * 0.734/2 + Y * 0.3 * 0.55), 0,
								0);
		photoCount_lp.width = (int) (Y * 0.266 * 0.2 * 2);
		photoCount_lp.height = (int) (Y * 0.35 * 0.2);
		photoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		photoCountView.setGravity(Gravity.CENTER);
		photoCountView.setBackgroundResource(R.drawable.limitbg);
		photoCountView.setTextColor(getResources().getColor(R.color.black));
		photoCountView.setText("0");
		photoCountView.setLayoutParams(photoCount_lp);


		videoCountView = new TextView(this);
		RelativeLayout.LayoutParams videoCount_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left edge is 0.55X plus about 68% of the icon width (1056 + 240 = 1296 at 1080 px
		// height), mirroring the photo count over the lower right of the video icon.
		videoCount_lp.setMargins(
				(int) (X * 0.55 + Y * 0.266 * 1.326 * 0.68), 
								(int) (Y * 0.734/2 + Y * 0.3 * 0.55), 0,
								0);
		// width
		videoCount_lp.width = (int) (Y * 0.266 * 0.2 * 2);
		// height
		videoCount_lp.height = (int) (Y * 0.35 * 0.2);
		videoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		videoCountView.setGravity(Gravity.CENTER);
		videoCountView.setBackgroundResource(R.drawable.limitbg);
		videoCountView.setTextColor(getResources().getColor(R.color.black));
		videoCountView.setText("0");
		videoCountView.setLayoutParams(videoCount_lp);

		backButton = new Button(this);
		RelativeLayout.LayoutParams backButton_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button width is subtracted from 0.935X so the right edge lands at 93.5% of screen
		// width. At 1920x1080 the button is 122x75 px at left 1672, top 108.
		backButton_lp.setMargins(
				(int) (X * 0.935 - Y * 0.07 * 1.626), 
								(int) (Y * 0.1), 0,
								0);
		backButton_lp.width = (int) (Y * 0.07 * 1.626);
		backButton_lp.height = (int) (Y * 0.07);
		backButton.setBackgroundResource(R.drawable.fileback_bg);
		backButton.setLayoutParams(backButton_lp);

		// Views draw in the order they are added, so the count boxes, added after the icons,
		// appear on top where they overlap.
		layout.addView(photoIcon);
		layout.addView(videoIcon);
		layout.addView(photoCountView);
		layout.addView(videoCountView);
		layout.addView(backButton);
		
		photoIcon.setOnClickListener(new PhotoListener());
		videoIcon.setOnClickListener(new VideoListener());
		backButton.setOnClickListener(new BackListener());

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// With the new library's SD card, the counts come from sdBaseInfo; otherwise they come from
		// getsizenum. Both replace the local count shown by the tasks below.
		if (weathersdcard && MyApplication.newipbool) {
			
			// The listener is set before the request so that the reply to GetSdCarBasicInfo can
			// reach sdBaseInfo.
			LogicWiFi.getInstance().setSdCardFileNoteListener(this);
			LogicWiFi.getInstance().GetSdCarBasicInfo();
		}else {
			LookSdStatus.setfileSizeListener(this);
		}
		
		if(!weathersdcard){
			// Local counts are rescanned on every resume, so files added or deleted in the
			// browsers show up on return.
			new UpdateTextTask().execute();
			photolist.clear();
			videolist.clear();
			// 开启线程来获取content
			new VideoTextTask().execute();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Leaving for good: the card counts no longer come to this screen.
		if (isFinishing()) {
			// Opening a child browser pauses without finishing, so the listeners stay set;
			// onResume sets them again in either case.
			LogicWiFi.getInstance().setSdCardFileNoteListener(null);
			LookSdStatus.setfileSizeListener(null);
		}
	}

	//点击照片和视频Icon跳转到对应的activity
	class PhotoListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// There are three destinations. Local photos go to PhotoActivity. With newipbool false
			// the card goes to ScanSDcard with SCAN_PHOTO true. Otherwise TFPhotoActivity opens.
			// VideoListener mirrors this, passing SCAN_PHOTO false.
			if (!weathersdcard) {
				intent.setClass(FilesActivity.this, PhotoActivity.class);
			}else if (!MyApplication.newipbool) {
				intent.setClass(FilesActivity.this, ScanSDcard.class).putExtra(ScanSDcard.SCAN_PHOTO, true);
			}else {
				intent.setClass(FilesActivity.this, TFPhotoActivity.class);
			}
			startActivity(intent);
		}
		
	}
	
	
	class VideoListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (!weathersdcard) {
				intent.setClass(FilesActivity.this, VideoActivity.class);
			}else if (!MyApplication.newipbool) {
				intent.setClass(FilesActivity.this, ScanSDcard.class).putExtra(ScanSDcard.SCAN_PHOTO, false);
			}else {
				intent.setClass(FilesActivity.this, TFVideoActivity.class);
			}
			
			startActivity(intent);
		}
		
	}
	
	class BackListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			FilesActivity.this.finish();
		}
	}

	class UpdateTextTask extends AsyncTask<Void, Integer, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread. The count is reset on each run, so repeated resumes do not
			// add up.
			photoCount = 0;
			
			File file = new File(picpath);
			if(!file.exists()){
				// Creating a missing folder lets listFiles return an empty array. listFiles
				// returns null on an I/O error or for a non-directory, and the count then stays 0.
				file.mkdirs();
			}
			File files[] = file.listFiles();
			if(files!=null){
			  for (int i = 0; i < files.length; i++) {
			  if (files[i].isFile()) {
			  String filename =files[i].getName();
			  // Matching is case-sensitive and by suffix only, so a.jpg counts but a.JPG does not.
			  if (filename.endsWith(".jpg")){
			  photoCount++;
				  }
			  }
			}
			}
			// publishProgress makes onProgressUpdate run on the main thread, which is the thread
			// allowed to touch the TextView. The task's result is null and unused.
			publishProgress(photoCount);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the photoCount field instead of values[0]; both hold the same number here.
			photoCountView.setText(""+photoCount);
		}
		
	}
	class VideoTextTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			videoCount = 0;
			
			File file = new File(videopath);
			if(!file.exists()){
				file.mkdirs();
			}
			File files[] = file.listFiles();
			if(files!=null){
			  for (int i = 0; i < files.length; i++) {
			  if (files[i].isFile()) {
			  String filename =files[i].getName();
			  // Thumbnails are .jpg files in the record folder itself, collected separately from
			  // the photo folder counted by UpdateTextTask.
			  if(filename.endsWith(".mov") || filename.endsWith(".mp4")){
					  String filePath = files[i].getAbsolutePath();
					  videolist.add(filePath);
				  }
			  if(filename.endsWith(".jpg")){
				  String filePath = files[i].getAbsolutePath();
				  photolist.add(filePath);
			  	}
			  }
			}
				// 只统计有同名缩略图的视频
				for (String itemv :videolist) {
					// Each of .mov, .mp4 and .jpg is four characters, so cutting four off leaves
					// the bare path. For example, /r/a.mp4 and /r/a.jpg both become /r/a and
					// match, counting 1, while /r/b.mov with no /r/b.jpg counts 0. The break stops
					// at the first match, so each video counts once.
					itemv = itemv.substring(0, itemv.length()-4);
					for (String itemp :photolist) {
						itemp = itemp.substring(0, itemp.length()-4);
						if (itemv.equals(itemp)) {
							videoCount++;
							break;
						}
					}
				}
			}
			publishProgress(videoCount);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			videoCountView.setText(""+videoCount);
			// The lists are emptied only after the count is shown, on the main thread.
			videolist.clear();
			photolist.clear();
		}
	}


	@Override
	public void sdBaseInfo(final int recordNum, final int picNum) {
		// The call may arrive off the main thread, so the views are set through runOnUiThread. The
		// record count comes first in the arguments and the picture count second.
		Log.e(TAG, "sdBaseInfo: " + recordNum + " " +picNum);
		
		runOnUiThread(new Runnable() {
			public void run() {
				photoCountView.setText(""+picNum);
				videoCountView.setText(""+recordNum);	
			}});
		
	}


	/**
	 * Built on the thread that constructs the activity, so messages sent from getsizenum update
	 * the views on that thread. Only what == 5 is handled; other codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5:
				Bundle bundle1 = (Bundle)msg.obj;
				int photosize = bundle1.getInt("photo");
				int recordsize = bundle1.getInt("record");
				Log.e("FileActivity photosize", ""+photosize);
				Log.e("FileActivity recordsize", ""+recordsize);
				photoCountView.setText(""+photosize);
				videoCountView.setText(""+recordsize);	
				break;
			}
		}
	};

	/**
	 * No-op: this screen uses only the counts from sdBaseInfo.
	 */
	@Override
	public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] FileNodeArray, int AllCount,
			byte IsNewPro, int Even) {
		
	}


	/**
	 * No-op for the same reason.
	 */
	@Override
	public void downloadInfo(int even, byte fileType, int fileId, long fileSize,
			long recvSize, String fileName) {
		
	}
		
	@Override
	public void getsizenum(int photo, int record) {
		// Packs both counts under "photo" and "record" and sends them as message 5. handleMessage
		// reads the same keys, so renaming a key means changing both places.
		Bundle data = new Bundle();
		data.putInt("photo",photo);
		data.putInt("record", record);
		Message message = Message.obtain();
		message.what=5;
		message.obj=data;
		handler.sendMessage(message);
	}
}
