/*
 * Wraps the camlib camera for one drone. Through it the app connects, plays video, takes
 * snapshots, records and uses the camera's serial port, all by the numeric uid that
 * CamLib.newCamera returns. Each frame arrives through video_data and is copied into lastMap. A
 * SHOW_VIDEO message then goes to the EventLoop Handler thread, which draws the copy onto one or
 * two SurfaceViews and does any pending snapshot or cover save. Connection and video callbacks set
 * the static connect_status and play_status flags and pass the events on to a live_ui_listerner.
 * connect must run before the other camera calls, because they all pass the uid it stores.
 */
package com.sy.drone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.thinker.camlib.CamLib;
import com.zenvevan.utils.FileManageSys;
import com.thinker.camlib.Ipcamera;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class CameraManage implements Ipcamera.camera_manage_listener{
	
	/**
	 * Message codes for EventLoop and status codes for the listener share one number space, so
	 * values repeat: CONNECTING equals SHOW_VIDEO, DISCONNECT equals SHOW_LAST_VIEW and EXIT
	 * equals PLAY. Each code means something only on the channel it is sent on.
	 */
	public static final int SHOW_VIDEO = 1;
	public static final int SHOW_LAST_VIEW = 2;
	public static final int PLAY = 3;
	public static final int STOP = 4;	
	public static final int SHOW = 5;
	public static final int RECORD_OK = 6;
	public static final int RECORD_ERROR = 7;
	public static final int CONNECTING = 1;
	
	public static final int SD_PHOTO = 8;
	public static final int DISCONNECT = 2;
	public static final int CONNECTED = 9;
	public static final int RESTART = 10;

	public static final int EXIT = 3;

	private SurfaceView video_view;
	private SurfaceView video_view_r;
	/**
	 * snapshot() sets this flag and show_bitmap clears it, so one request saves exactly the next
	 * frame drawn.
	 */
	private boolean isSnapshot = false;
	private boolean isRecord = false;
	private int record_result = -1;

	/**
	 * After a recording starts successfully, the next drawn frame is written once as a cover JPEG
	 * named by record_cover in the record folder.
	 */
	private String record_cover = null;
	private boolean save_cover = false;
	
	/**
	 * Stays false until a frame has been drawn since the last play or view change; the first draw
	 * then sends SHOW to the listener once.
	 */
	private boolean start_view = false;
	public static boolean play_status = false;

	public static final int ERROR_BAD_PARAM = -6;
	public static final int ERROR_BAD_STATUS = -7;


	/**
	 * Set only by on_connect, where status 3 means connected; the serial methods refuse to run
	 * while it is false.
	 */
	public static boolean connect_status = false;
	
	private static final int DEFAULT_PORT = 80; // 摄像头端口
	private static final int DEFAULT_UID = 0;
	private static final String USERNAME = "admin";//login
	private static final String PASSWORD = "";

	/**
	 * The camera web server's address, host or host:port: 192.168.1.1, or the system property
	 * drone.host.
	 */
	public static String host() {
		return System.getProperty("drone.host", "192.168.1.1");
	}

	Ipcamera camera;
	int uid;
	private Context context;
    
	live_ui_listerner listener;
	/**
	 * A private copy of the newest frame, and also the lock that frame updates and drawing share.
	 */
	public Bitmap lastMap = null;
	public boolean d3_view = false;
	private String sdstart= "";//录像打开
	private String sdend= "";//录像关闭
	public interface live_ui_listerner {
		public void on_video(int error, int status);
		public void on_connect(int error, int status);
		public void on_record(int result);
	}
	@SuppressLint("UseValueOf")
	public CameraManage() {
		String who = "";
		Integer code1 = new Integer(0);
		Integer code2 = new Integer(0);

		CamLib.initIpcamLib(code1, code2, who , "", 18118, 30000);
		camera = new Ipcamera(1, 1, null, null, "", DEFAULT_PORT, DEFAULT_UID, USERNAME, PASSWORD, null);

		// The thread is named by the current millisecond time, and EventLoop handles its messages
		// in order off the caller's thread.
		HandlerThread handlerThread = new HandlerThread("" + System.currentTimeMillis());
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		// EventLoop is static, so each construction replaces it, and messages from any instance go
		// to the newest thread.
		EventLoop = new Handler(looper) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_LAST_VIEW:
				case SHOW_VIDEO:
					show_bitmap();
					break;
				case SD_PHOTO:
					getHtml("http://" + host()
							+ "/snapshot.cgi?user="+USERNAME+"&pwd="+PASSWORD);
					break;
				case EXIT:
					getLooper().quit();
					break;
				}
			}

			
		};
	}
	public static Handler EventLoop = null;
	/**
	 * Swapping under the old listener's lock makes the swap wait for any callback that holds that
	 * lock.
	 */
	public void set_live_listener(live_ui_listerner lis) {
		if (this.listener != null) {
			synchronized (this.listener) {
				this.listener = lis;
			}
		} else {
			this.listener = lis;
		}
	}
	final static int MODE_CAM_AUTO=1;
	public void connect() {
		System.out.println("------connect--------");
		// The manage listener is set before newCamera, so callbacks raised during creation or
		// connection already reach this object.
		camera.set_manage_listener(this);
		uid = CamLib.newCamera(camera);
		camera.uid = uid;
		CamLib.setCamLan(uid, MODE_CAM_AUTO, "",
				 80);
		
		CamLib.connectCamera(uid, MODE_CAM_AUTO, 5);
		
	}
	
    public void disconnect() {
	
		System.out.println("------disconnect 1--------");
		CamLib.disconnectCamera(uid);
		System.out.println("------disconnect 2--------");
	}

	/**
	 * 播放视频
	 */
	public void play_video(SurfaceView view) {
		System.out.println("------play_video--------");
		video_view = view;
		CamLib.setAudioBuffer(uid,0);
		CamLib.playVideo(uid, 0);
		play_status = true;
		start_view = false;
	}
	public void set_video_view(SurfaceView view) {
		if (video_view != null) {
			// The lock keeps show_bitmap from drawing on the old view while it is being replaced.
			synchronized (video_view) {
				video_view = view;
			}
		} else {
			video_view = view;
		}
		start_view = false;
		System.out.println("------set_video_view--------: " + view);
	}
	/**
	 * 停止视频
	 */
	public void stop_video() {
		System.out.println("------stop_video 1--------");

		CamLib.stopVideo(uid);
		System.out.println("------stop_video 2--------");
		play_status = false;
	}

	/**
	 * 程序退出
	 */
	public void exitApk() {
		EventLoop.sendEmptyMessage(EXIT);
		CamLib.deleteCamera(uid);
		Log.e("123", "try to deinit ipcam lib");
		CamLib.deinitIpcamLib();
		System.out.println("------deinitIpcamLib--------");

	}
	@Override
	public void video_data(int error, Bitmap bitmap) {
		show_video(bitmap);
	}
	/**
	 * 显示前一帧图像
	 */
	public void show_last_view() {
		EventLoop.sendEmptyMessage(SHOW_LAST_VIEW);
	}
	/**
	 * The incoming frame is copied before the previous copy is recycled. Without a view or a
	 * listener, the incoming bitmap is recycled and nothing is scheduled for drawing.
	 */
	private void show_video(Bitmap bitmap) {
		if (bitmap != null) {
			if (lastMap != null) {
				synchronized (lastMap) {
					lastMap.recycle();
					lastMap = Bitmap.createBitmap(bitmap);
				}
			} else {
				lastMap = Bitmap.createBitmap(bitmap);
			}
			if (video_view == null) {
				bitmap.recycle();
				return;
			}
			if (listener == null) {
				bitmap.recycle();
				return;
			}
			EventLoop.sendEmptyMessage(SHOW_VIDEO);
		}
	}
	
	public void set_3dview(SurfaceView left,SurfaceView right){
		video_view = left;
		video_view_r = right;
	}
	public void set3dDisplay(boolean isOpen){
		d3_view = isOpen;
	}
	public boolean get3dDisplay(){
		return d3_view;
	}
	
	/**
	 * Runs on the EventLoop thread. It does any pending snapshot and cover saves, then scales
	 * lastMap to fill the whole view without keeping its aspect ratio, so a 640x480 frame on a
	 * 1280x720 view fills all of it.
	 */
	private void show_bitmap() {
		if (lastMap != null) {

			synchronized (lastMap) {
				if (isSnapshot) {
					FileManageSys.savePicture(context, lastMap);
					// After the frame is saved locally, SD_PHOTO asks the camera's own snapshot
					// CGI to take a picture as well.
					EventLoop.sendEmptyMessage(SD_PHOTO);
					isSnapshot = false;
				}
				if (save_cover) {
					FileManageSys.write_cover(FileManageSys.get_record_path(),
							context, lastMap, record_cover);
					save_cover = false;
				}

				if (start_view == false) {
					if(listener != null){
						synchronized (listener) {
							listener.on_video(0, SHOW);
						}
					}
					start_view = true;
				}

				Canvas canvas;
				if (video_view != null) {
					synchronized (video_view) {
						try {
							canvas = video_view.getHolder().lockCanvas();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if (canvas != null) {
							
							canvas.drawColor(Color.GRAY);
							if(!lastMap.isRecycled()){
								canvas.drawBitmap(lastMap, new Rect(0, 0, lastMap
												.getWidth(), lastMap.getHeight()), new Rect(0, 0,
												video_view.getWidth(), video_view.getHeight()),
										null);
							}
							try {
								video_view.getHolder().unlockCanvasAndPost(canvas);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
						// In 3D mode the same frame is drawn again on the right-hand view, scaled
						// to that view's size.
						if (d3_view) {

							Canvas canvas2 = video_view_r.getHolder()
									.lockCanvas();
							if (canvas2 != null) {
								canvas2.drawColor(Color.GRAY);
								if(!lastMap.isRecycled()){
									canvas2.drawBitmap(lastMap, new Rect(0, 0, lastMap
											.getWidth(), lastMap.getHeight()), new Rect(
											0, 0, video_view_r.getWidth(),
											video_view_r.getHeight()), null);
								}
								try {
									video_view_r.getHolder().unlockCanvasAndPost(
											canvas2);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				}

			}
		}
	}

	@Override
	public void on_connect(int error, int status) {
	System.out.println("-------con error : " + error
				+ ", status: " + status);
		if (listener != null) {
			if (status == 3) {
				WifiStateReceiver.getWifiName(context);
				connect_status = true;

				synchronized (listener) {
					listener.on_connect(error, 1);
				}
			} else {
				connect_status = false;
				synchronized (listener) {
					listener.on_connect(error, 2);
				}
			}
		}
	}
	/**
	 * 视频状态
	 */
	@Override
	public void on_video(int error, int status) {
		
		if (listener != null) {
			System.out.println("-------1 on_video : " + error + ", status: "
					+ status);
			synchronized (listener) {
				switch (status) {
				case 0:
					play_status = true;
					break;
				case 2:
					play_status = true;
					start_view = false;
					listener.on_video(0, PLAY);
					break;
				default:
					play_status = false;
					start_view = false;
					listener.on_video(0, STOP);
					break;
				}
			}
		}
	}

	public void setContext(Context cont) {
		context = cont;
	}
	/**
	 * 拍照
	 * */
	public void snapshot() {
		if(play_status){
			isSnapshot = true;
		}
			
	}
	/**
	 * 录像状态
	 * */
	public boolean record_status() {
		return isRecord;
	}
	/**
	 * 开始录像
	 * */
	public void startRecord() {
		isRecord = true;

		Date date = new Date();
		String now_time = FileManageSys.y_sformat.format(date);
		String filepath = FileManageSys.get_record_path() + now_time + "";
		File folder = new File(FileManageSys.get_record_path());
		if (!folder.exists()) // 判断文件夹是否存在
		{
			folder.mkdirs();// 如果不存在则创建
		}
		
		record_cover = now_time + ".jpg";

		int ret = CamLib.startRecord(uid, 0, 0, filepath);
		// A negative return from the library undoes the recording flag, and no cover is saved and
		// no callback is sent.
		if (ret < 0) {
			isRecord = false;
			return;
		}
		
		setParams(sdstart.getBytes(), sdstart.length());
		
		System.out.println("----------record ret: " + ret);

		save_cover = true;
		record_result = 1;
		
		synchronized (listener) {
			listener.on_record(1);
		}

	}
	/**
	 * 停止录像
	 * */
	public void stopRecord() {
		if (isRecord) {
			CamLib.stopRecord(uid, record_result);
			setParams(sdend.getBytes(),sdend.length());
			isRecord = false;
			
			synchronized (listener) {
				listener.on_record(-1);
			}

			record_cover = null;
			System.out.println("stop record: " + record_result);
		}
	}

	@Override
	public void on_record(int result) {
	}
	
    /**
     * Sends a single GET with a five-second connect timeout and logs the response code. It returns
     * null on every path, so callers get only the request's side effect.
     */
    public static   Bitmap getHtml(String path) {
        URL url;
		try {
			url = new URL(path);
		
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5 * 1000);
       
        System.out.println("connection.getResponseCode() = "
           + connection.getResponseCode());

	   connection.getResponseCode();
	   connection.disconnect();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return null;
    }

    
    /**
	 * 摄像头设置
	 * 
	 * @param content
	 *            文本内容
	 * @param contentLen
	 *            文本内容字符长度
	 * @return 未设置监听时返回ERROR_BAD_PARAM，否则返回CamLib.setParams的结果
	 */
	public int setParams(byte[] content, int contentLen) {
		// Returns ERROR_BAD_PARAM while no listener is set, so the parameter writes in startRecord
		// and stopRecord are skipped in that case.
		if (listener == null) {
			return ERROR_BAD_PARAM;
		}
		return CamLib.setParams(uid, content, contentLen);
	}
    /**
     * Each serial call returns ERROR_BAD_STATUS until on_connect has reported the connected
     * status; otherwise it returns the library's result.
     */
    public int openSerial() {
		if (!connect_status) {
			return ERROR_BAD_STATUS;
		}
		return CamLib.openSerial(uid);
	}

	public int closeSerial() {
		if (!connect_status) {
			return ERROR_BAD_STATUS;
		}
		return CamLib.closeSerial(uid);
	}

	public int serialWrite(byte[] data, int len) {
		if (!connect_status) {
			return ERROR_BAD_STATUS;
		}
		int size = CamLib.serialWriteData(uid, data, len);
		return size;
	}

	public int serialRead() {
		if (!connect_status) {
			return ERROR_BAD_STATUS;
		}

		int size = CamLib.serialReadData(uid);
		return size;
	}
}
