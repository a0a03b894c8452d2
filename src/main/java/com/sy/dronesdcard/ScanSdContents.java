/*
 * Lists the photos or videos on the connected device's SD card in a grid, marks which ones already
 * have a local copy, and copies chosen files to the phone. loadsdcard starts a LookSdStatus thread
 * that reports the card state to SdHandler; when the card is ready, an SdLoadimg task reads that
 * thread's photo or video list and fills a new ScanAdapter. A tap stores the entry in currentfile
 * and currentposition, and the dialog listeners then act on that entry. Downloads go into the
 * paired threads and saveloadposition lists, and myHandler starts them in order, each one after
 * the one before it reports THREAD_FINISHED.
 */
package com.sy.dronesdcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;
import com.sy.drone.MyApplication;
import com.sy.drone.MyVideoPlayer;
import com.sy.dronenetwork.DownloadThread;
import com.sy.dronenetwork.LookSdStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("HandlerLeak")
public class ScanSdContents
{
	private ScanAdapter sdviewadapter;
	private ScanImage currentfile;
	private Context context;
	private ScanSDcard review;
	private Toast toast = null;
	private GridView reviewgrid;
	
	/**
	 * Index 0 is handled as cancel by the downloading listener; index 1 closes the dialog and does
	 * nothing else.
	 */
	final String[] clickfunc = new String[] { "Cancel Download", "Return" };
	/**
	 * The downloaded listener handles indexes 0 and 1; Return at index 2 has no case and only
	 * closes the dialog.
	 */
	final String[] clickvloaded = { "Download", "Play", "Return" };
	private Button reviewsel;
	private Button reviewdel;
	/**
	 * Set together with currentfile on each tap; the dialog listeners act on whichever entry was
	 * tapped last.
	 */
	private int currentposition;
	/**
	 * File names are appended to these strings directly to form local paths, both when checking
	 * for existing copies and when opening them.
	 */
	private String copypicpath = FileManageSys.get_sdsnapshot_path();
	private String copyvideopath = FileManageSys.get_sdrecord_path();
	private LookSdStatus sdthread;
	private SdVideoInfo videoInfo;
	private SdPhotoInfo photoInfo;
	/**
	 * True lists the card's photos and false lists its videos.
	 */
	private boolean photobool;
	private Lock lock = new ReentrantLock(); 		// 锁对象
	private int threadFinishedCount = 0; 			// 已完成的线程数
	/**
	 * Rises with each queued download and falls with each cancel, so it always equals
	 * threads.size() until the batch is reset.
	 */
	private int count = 0;
	private List<DownloadThread> threads = new ArrayList<DownloadThread>(); // 定义一个线程集合
	/**
	 * Grid positions stored at the same index as their thread in threads, so an entry can be
	 * matched to its queued download.
	 */
	private List<Integer> saveloadposition = new ArrayList<Integer>();
	
	
	@SuppressLint("HandlerLeak")
	Handler SdHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Codes 1 to 3 each clear the grid and show the reason the card can't be read; 4 means
			// the status thread has the card's lists ready.
			switch (msg.what)
			{
			case 1:

				SdcardEmpty();
				showToast("Please connect Kestrel Drone.");
				//需要连接设备
				break;
				
			case 2:
				SdcardEmpty();
				showToast("The device does not support the SD card.");
				//手机不支持SD卡功能
				break;
				
			case 3:
				SdcardEmpty();
				showToast("Please insert SD card.");
				//需要插入SD卡
				break;
				
			case 4:
				// A new adapter drops the entries from any earlier load before the task adds the
				// new ones.
				sdviewadapter = new ScanAdapter(context);
				reviewgrid.setAdapter(sdviewadapter);
				SdLoadimg load = new SdLoadimg();
				load.execute();
				reviewgrid.setOnItemClickListener(new SdItemClickListener());
				break;
			}
		}
	};
	
	/**
	 * The grid and buttons come from the ScanSDcard held by MyApplication, so that screen must be
	 * registered there before this object is built.
	 */
	public ScanSdContents(Context con, AttributeSet attrs)
	{
		context = con;
		review = MyApplication.getScanSDcard();
		reviewgrid = review.scangrid;
		reviewsel = review.selectbtn;
		reviewdel = review.deletebtn;
	}
	
	/**
	 * Leaves selection mode and starts a new status check; the grid is filled only when SdHandler
	 * receives code 4.
	 */
	public void loadsdcard(boolean photois)
	{
		photobool = photois;
		review.cancelSelect();
		sdthread = new LookSdStatus(SdHandler, context);
		sdthread.start();
	}
	
	/**
	 * Cancelling the previous toast makes a new message replace the one on screen instead of
	 * waiting behind it.
	 */
	private void showToast(String info)
	{
		if (toast == null)
		{
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			toast.show();
	    }
		else
	    {
			toast.cancel();
		    toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		    toast.show();
	    }
	}
	
	class SdLoadimg extends AsyncTask<Object, ScanImage, Boolean>
	{
		protected Boolean doInBackground(Object... params)
		{
			boolean result = false;
			// The folders are created first because listFiles returns null for a folder that does
			// not exist.
			File folder_photo = new File(copypicpath);
			if (!folder_photo.exists())
				folder_photo.mkdirs();
			
			File folder_video = new File(copyvideopath);
			if (!folder_video.exists())
				folder_video.mkdirs();
			
			File[] photoname = folder_photo.listFiles();
			File[] videoname = folder_video.listFiles();
			photoInfo = sdthread.photoInfo;
			videoInfo = sdthread.videoInfo;
			// Each card entry is compared by name with the local files. For example, a video whose
			// name matches a file in the record folder gets mode 3 and progress 100 and shows as
			// copied; otherwise it gets mode 1 and progress 0.
			if (!photobool)
			{
				for (int i = 0; i < videoInfo.result; i++)
				{
					MyBeanVideo video = videoInfo.record.get(i);
					if (video != null && video.path != null && video.preview_path != null)
					{
						// Set on the first usable entry, so onPostExecute reports an empty card
						// only when no entry qualified.
						result = true;
						boolean videohas = false;
						for (int j = 0; j < videoname.length; j++)
						{
							if (video.name.equals(videoname[j].getName()))
							{
								videohas = true;
								break;
							}
						}
						ScanImage loadImage = null;
						if (videohas)
							loadImage = new ScanImage(video.preview_path, video.path, video.name, 3, 100);
						else
							loadImage = new ScanImage(video.preview_path, video.path, video.name, 1, 0);
						// Each entry is handed to onProgressUpdate on the UI thread, so the grid
						// fills while the loop is still running.
						publishProgress(loadImage);
					}
				}
			}				
			else
			{
				for (int i = 0; i < photoInfo.result; i++)
				{
					MyBeanPhoto photo = photoInfo.snapshot.get(i);
					System.out.println("photopath = " + (photo == null ? null : photo.path));
					if (photo != null && photo.path != null)
					{
						result = true;
						boolean photohas = false;
						for (int j = 0; j < photoname.length; j++)
						{
							if (photo.name.equals(photoname[j].getName()))
							{
								photohas = true;
								break;
							}
						}
						ScanImage loadImage = null;
						if (photohas)
							loadImage = new ScanImage(photo.path, null, photo.name, 3, 100);
						else
							loadImage = new ScanImage(photo.path, null, photo.name, 1, 0);
						publishProgress(loadImage);
					}
				}
			}
			return result;
		}	
		
		public void onProgressUpdate(ScanImage... value)
		{
			for (ScanImage loadImage : value)
				sdviewadapter.addFiles(loadImage);
		}
		
		protected void onPostExecute(Boolean result)
		{
			if (!result)
			{
				Toast.makeText(context, "SD card is empty!", Toast.LENGTH_SHORT).show();
				reviewdel.setEnabled(false);
				reviewsel.setEnabled(false);
			}
			else
			{
				reviewsel.setBackgroundResource(R.drawable.selectoff);
				reviewsel.setEnabled(true);
			}
		}
	}
	
	/**
	 * Swaps in an empty adapter so entries from an earlier card stay hidden, and turns off
	 * selection.
	 */
	private void SdcardEmpty()
	{
		sdviewadapter = new ScanAdapter(context);
		reviewgrid.setAdapter(sdviewadapter);
		reviewsel.setEnabled(false);
	}
	
	private DialogInterface.OnClickListener downloadlistener = new DialogInterface.OnClickListener()
	{
		// Used both by the Download button for uncopied entries and by Yes in the replace prompt.
		// Mode 2 with progress 0 marks the entry as queued until its thread reports progress.
		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// The thread only joins the queue here. It is started by myHandler's THREAD_BEGIN, so
				// a download already running is never restarted.
				DownloadThread loadthread = new DownloadThread(currentfile, myHandler);
				count++;
				
				currentfile.setLoadmode(2);
				currentfile.setLoadProgress(0);
				sdviewadapter.refreshadapter();
				// The lock is held while both lists grow, so a position and its thread keep the
				// same index.
				lock.lock();
				saveloadposition.add(currentposition);
				threads.add(loadthread);
				lock.unlock();
				Message message = new Message();
				message.what = DownloadThread.THREAD_BEGIN;
				myHandler.sendMessage(message); // 发送一条消息给主线程
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private Handler myHandler = new Handler()
	{
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloadThread.THREAD_BEGIN:
				lock.lock();
				// Example: three queued downloads give size 3 and count 3. With
				// threadFinishedCount at 0, thread 0 starts; after two finishes, thread 2 starts.
				// Once threadFinishedCount reaches 3, the size is no longer larger and the batch
				// ends below.
				if (threads.size() <= count && threads.size() > threadFinishedCount)
				{
					// 启动线程开始下载 逻辑
					boolean started = threads.get(threadFinishedCount).isStarted();
					// The isStarted check keeps a repeated THREAD_BEGIN from starting the same
					// thread twice.
					if (!started)
						threads.get(threadFinishedCount).start();
				}
				else
				{
					Toast.makeText(context, "Download complete!", Toast.LENGTH_SHORT).show();

					// The last position added to the queue decides what happens next. If that item
					// is a video that arrived, playback opens on its local copy in the record folder.
					ScanImage downlast = sdviewadapter.getItem(saveloadposition.get(saveloadposition.size() - 1));
					if (downlast.getVideoPath() != null && downlast.getLoadmode() == 3)
					{
						String videopath = copyvideopath + downlast.getFileName();
						MyVideoPlayer.uri = videopath;
						Intent intent = new Intent(context, MyVideoPlayer.class);
						context.startActivity(intent);
					}
					// Clearing all four values ends the batch, so the next download starts a new
					// queue from index 0.
					count = 0;
					threadFinishedCount = 0;
					threads = new ArrayList<DownloadThread>();
					saveloadposition = new ArrayList<Integer>();
					System.out.println("saveloadposition = " + String.valueOf(saveloadposition));
				}
				
				lock.unlock();
				break;
			case DownloadThread.REFRESH_DOWNLOAD:
				sdviewadapter.refreshadapter();
				break;
				
			case DownloadThread.THREAD_FINISHED:
				lock.lock();
				// Each finished download, whether it succeeded or failed (arg1 of -1), moves the
				// queue on by one. Reposting THREAD_BEGIN then starts the next thread or ends the
				// batch.
				if (threads.size() >= threadFinishedCount)
				{
					threadFinishedCount++;
					if (msg.arg1 == -1)
						showToast("Error file!");
					sdviewadapter.refreshadapter();
					Message message = new Message();
					message.what = DownloadThread.THREAD_BEGIN;
					sendMessage(message); 	// 继续下载队列中的下一个
				}
				lock.unlock();
				break;
			}
		}
		
	};
	
	private DialogInterface.OnClickListener downloading = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// Only a queued download that has not started can be cancelled. Index
			// threadFinishedCount is the running thread, so it is left alone. Example: with
			// positions 5, 7 and 9 queued and thread 0 running, cancelling position 9 finds index
			// 2 and removes it, leaving count and the list size at 2.
			switch (which)
			{
			case 0:
				if (currentfile.getLoadmode() == 2)
				{
					int cancelp = -1;
					for (int i = 0; i < saveloadposition.size(); i++)
					{
						if (saveloadposition.get(i) == currentposition)
						{
							cancelp = i;
							break;
						}
					}
					if (cancelp != -1 && cancelp != threadFinishedCount)
					{
						System.out.println("\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						count--;
						threads.remove(cancelp);
						saveloadposition.remove(cancelp);
						// Returning to mode 1 lets the entry offer Download again on its next tap.
						currentfile.setLoadmode(1);
						sdviewadapter.refreshadapter();
					}
				}
				break;
				
			case 1:
				
				break;
			}
		}
	};
	
	private DialogInterface.OnClickListener downloaded = new DialogInterface.OnClickListener()
	{
		// Index 0 asks for confirmation first. Yes sits on the negative button and queues the
		// entry again through downloadlistener, while No only closes the prompt.
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case 0:
				AlertDialog.Builder builder4 = new AlertDialog.Builder(context);
				builder4.setTitle("File already exists");
				builder4.setMessage("Replace existing file?");
				builder4.setNegativeButton("Yes", downloadlistener);
				builder4.setPositiveButton("No", null);
				builder4.create().show();
				break;
				
			case 1:
				// A video plays its local copy through MyVideoPlayer's static uri; a photo opens
				// through an ACTION_VIEW intent on its local file with an image type.
				if (currentfile.getVideoPath() != null)
				{
					String videopath = copyvideopath + currentfile.getFileName();
					MyVideoPlayer.uri = videopath;
					Intent intent = new Intent(context, MyVideoPlayer.class);
					context.startActivity(intent);
				}
				else
				{
					Intent localIntent = new Intent(Intent.ACTION_VIEW);
					localIntent.setDataAndType(Uri.parse("file://" + copypicpath + currentfile.getFileName()), "image/*");
					context.startActivity(localIntent);
				}
				break;
			}
		}
	};
	
	// GridView item的点击事件 接口
	class SdItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
		{
			// The tapped entry is stored before any dialog opens, because the listeners read it
			// when a choice is made.
			currentposition = position;
			currentfile = sdviewadapter.getItem(position);
			File folder_video = new File(copyvideopath);
			if (!folder_video.exists())
				folder_video.mkdirs();
			
			File folder_photo = new File(copypicpath);
			if (!folder_photo.exists())
				folder_photo.mkdirs();
			
			// Outside selection mode, mode 1 offers a download and mode 2 offers a cancel. In
			// selection mode, taps on entries in those modes do nothing.
			if (!review.isSelect)
			{
				if (currentfile.getLoadmode() == 1)	// 当前状态为 1时执行下载
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(context).setTitle("Options");
					builder1.setNegativeButton("Download", downloadlistener);
					builder1.setPositiveButton("Return", null);
					builder1.create().show();
				}
				else if (currentfile.getLoadmode() == 2)
				{
					AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
					builder2.setTitle("Options");
					builder2.setItems(clickfunc, downloading);
					builder2.show();
				}		
			}
			if (currentfile.getLoadmode() == 3)
			{
				// In selection mode, only copied entries can be selected; the view's holder lets
				// ScanSDcard update that cell's selected state.
				if (review.isSelect)
				{
					ScanAdapter.ScanHolder holder = (ScanAdapter.ScanHolder) view.getTag();
					review.selectItemClick(holder, sdviewadapter, position);
				}
				else
				{
					AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
					builder3.setTitle("Options");
					builder3.setItems(clickvloaded, downloaded);
					builder3.show();
				}
			}
		}
	}
}
