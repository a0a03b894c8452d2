/*
 * Copies one file from the camera's SD card to a local folder over HTTP, on its own thread, and
 * reports progress to a Handler. run picks the video or the photo path. For a video it first
 * fetches the cover image, then the video, and deletes the cover if the video fails. download
 * opens the connection and stores the length in fileSize, and getFiles starts a 100 ms timer that
 * turns sumSize/fileSize into a percentage while read streams the body and adds to sumSize. The
 * timer posts the success message and sets the item's load mode to 3; failures of the main
 * download post THREAD_FINISHED with arg1 -1 and set the mode back to 1.
 */
package com.sy.dronenetwork;

import android.os.Handler;
import android.os.Message;

import com.sy.drone.CameraManage;
import com.zenvevan.utils.FileManageSys;
import com.sy.dronesdcard.ScanImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadThread extends Thread {
	/**
	 * Set true when run begins and left true afterwards; isStarted() exposes it.
	 */
	private boolean isStarted = false;
    /**
     * Written by the download thread in read and read by the timer thread in getPercent; the cover
     * image download does not add to it.
     */
    private int sumSize=0; //已下载大小  
    private int fileSize; //总文件大小  
    /**
     * Local target folders are read once at construction, and file names are appended to them
     * directly with no separator added.
     */
    private String copypicpath=FileManageSys.get_sdsnapshot_path();
    private String copyvideopath=FileManageSys.get_sdrecord_path();
    
    private Handler mHandler;  
    private ScanImage currentfile;//当前下载的文件
    /**
     * Holds the last whole percentage the timer computed; a value of 100 or more stops the timer.
     */
    private int mDownStatus;  
    public DownloadThread(ScanImage currentfile,Handler mHandler) {
    	this.mHandler = mHandler;
    	this.currentfile=currentfile;
    	sumSize=0;
    	isStarted = false;  
    }
    /**
     * These are the Message.what values sent to mHandler; for THREAD_FINISHED, arg1 is 0 on
     * success and -1 on failure.
     */
    public static final int THREAD_BEGIN = 1;//已经准备要下载，尚未真正下载阶段  
    public static final int REFRESH_DOWNLOAD = 2;//已经开始下载，刷新状态  
    public static final int THREAD_FINISHED =3;      //结束下载  
    
    
    @Override
    public void run() {  
        isStarted = true; //下载线程已启用  
        try{  
           // The name is appended to a local folder path, so anything other than a bare file name
           // ends the download as failed before any request is made.
           if(!isPlainName(currentfile.getFileName())){
        	   currentfile.setLoadmode(1);
        	   Message msg = new Message();  
        	   msg.arg1 = -1;  
        	   msg.what = THREAD_FINISHED; 
        	   mHandler.sendMessage(msg); 
        	   return;
           }
           String sdurl;
           // A non-null video path selects the video branch; otherwise the item is a photo and
           // only its photo path is fetched.
           if(currentfile.getVideoPath()!=null){
        	    //下载录像的封面图片
	           String sdpicurl=currentfile.getPhotoPath();
	     	   String coverpath="http://" + CameraManage.host() + "/get_record.cgi?path="+sdpicurl+"&user=admin&pwd=";
	     	   // The cover name is the part before the first dot plus ".jpg", e.g. "rec01.avi"
	     	   // gives "rec01.jpg"; a name without a dot makes indexOf return -1 and substring
	     	   // throw, which the outer catch reports as a failed download.
	     	   String sdpicname=currentfile.getFileName().substring(0,currentfile.getFileName().indexOf("."))+".jpg";
	     	   System.out.println("图片名称："+sdpicname);
	     	   String sdpicpath=copyvideopath+sdpicname;
	     	   // The cover is saved next to the video in the video folder; a cover failure is only
	     	   // printed, and the video download still runs.
	     	   downloadpic(coverpath,sdpicpath);
        	   
        	   sdurl=currentfile.getVideoPath();     	   
        	   String targeturl=copyvideopath+currentfile.getFileName();
        	   //下载录像文件
        	   String path="http://" + CameraManage.host() + "/get_record.cgi?path="+sdurl+"&user=admin&pwd=";
        	   // This is true only after getFiles has read the whole body; on false, the failure
        	   // message has already been posted inside download.
        	   boolean success=download(path,targeturl);
        	   //下载失败并删除封面图片
        	   if(!success){
		     	   File videocover=new File(sdpicpath);
		     	   if(videocover.exists()){
		     		   videocover.delete();
		     	   }
        	   }
           }
           //下载照片
           else{        	 
        	   sdurl=currentfile.getPhotoPath();
        	   String targeturl=copypicpath+currentfile.getFileName();       	   
        	   String path="http://" + CameraManage.host() + "/get_record.cgi?path="+sdurl+"&user=admin&pwd=";
        	   // The result is not needed here, because a failure is already reported to the
        	   // handler inside download.
        	   download(path,targeturl); 
           }

           System.out.println("下载路径："+sdurl);

       }catch (Exception e){  
    	   // Runtime errors are caught here too, such as the substring failure above, and reported
    	   // the same way.
    	   e.printStackTrace();  
    	   finishedWithError();
       }
    } 
    
    /**  
     * 获得当前线程下载的文件  
     * @return true -> 读取流完成；false -> 读取流出错  
     */ 
	private boolean getFiles(HttpURLConnection conn,String targeturl) throws IOException {
	    boolean downsuccess;
		// 文件小于1024字节视为出错
		if (fileSize<1024){  
     	    // getContentLength returns -1 when the server sends no length, and that case also
     	    // lands here.
     	    currentfile.setLoadmode(1);
			Message msg = new Message();  
	        msg.arg1 = -1;  
	        msg.what = THREAD_FINISHED; 
	        mHandler.sendMessage(msg); 
	        downsuccess=false;
	        System.out.println("读写出错");
	    }			
	    else{	
		    // The timer polls progress every 100 ms on its own thread, starting at once. Only the
		    // timer posts the success message, so getFiles returning true does not notify the
		    // handler by itself.
		    final Timer timer = new Timer();  
		    timer.schedule(new TimerTask(){  
		        @Override  
		        public void run(){  					          			          
		        	double completeRate = getPercent();//已完成总体的百分比  
		            // For fileSize 20480 and sumSize 5120 the rate is 0.25, which gives 25; the
		            // percentage is stored in the item, and REFRESH_DOWNLOAD asks the UI to
		            // redraw.
		            mDownStatus = (int)(completeRate * 100); //百分比数据  
		            if (mDownStatus >= 100){  
		                timer.cancel();
		                currentfile.setLoadmode(3);
		                Message msg = new Message();  
		                msg.arg1 = 0;  
		                msg.what = THREAD_FINISHED; 
		                mHandler.sendMessage(msg); 			                
		            }else{
		        	    currentfile.setLoadProgress(mDownStatus);
			            Message msg = new Message();
			            msg.what = REFRESH_DOWNLOAD;			                
			            mHandler.sendMessage(msg);
			        } 			                
		        }//end TimerTask's method run  
		        
		    },0,100);
			System.out.println("开始读写");
			try {
				// This blocks until the stream ends or fails, and sumSize grows as each chunk is
				// written.
				read(conn.getInputStream(),targeturl);
				// A connection that closes early leaves sumSize short of fileSize.
				if (sumSize < fileSize) {
					throw new IOException("closed after " + sumSize + " of " + fileSize + " bytes");
				}
			} catch (IOException e) {
				// The timer is stopped before rethrowing so it posts no more refresh messages;
				// download's catch then reports the failure.
				timer.cancel();
				throw e;
			}
			downsuccess=true;	
        }
        return downsuccess;
    } 
	
    //下载文件
    private boolean download(String path,String targeturl){
    	// The result feeds run's cover cleanup; false covers a file that is too short, a short
    	// read and a connection error alike.
    	boolean downsuccess=false;	
         try{
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// The 5000 ms limit applies only to connecting; reads use the connection's default
				// read timeout.
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);				
				// The size is read once the timeout is set; getPercent divides by this value.
				fileSize = conn.getContentLength(); 
				System.out.println("fileSize = "+fileSize);  
				// Only HTTP OK proceeds; any other code, or an I/O error, ends the download as
				// failed.
				if (conn.getResponseCode()==HttpURLConnection.HTTP_OK){ 	
					  downsuccess=getFiles(conn,targeturl);
				} else {
					  finishedWithError();
				}
		 }catch (IOException e){
				e.printStackTrace();
				finishedWithError();
		}return downsuccess;
    } 
    
    //下载图片
    private void downloadpic(String path,String targeturl){
   	         // Fetches the file with no progress reporting and no size check. A non-OK response
   	         // writes nothing, and I/O errors are only printed, so run continues either way.
   	         try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);	
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
		       InputStream inStream = conn.getInputStream();
		       RandomAccessFile fos = null;
		       try {
			       fos=new RandomAccessFile(targeturl,"rw"); 
			       // Truncating first means an earlier, longer file at the target leaves no stale
			       // tail.
			       fos.setLength(0);
				   byte[] buffer = new byte[1024];     
			       int len = 0;   
			       while( (len = inStream.read(buffer)) != -1){  
			    	   fos.write(buffer, 0, len);
			       }
		       } finally {
			       inStream.close();
			       if (fos != null) fos.close();
		       }
			}
	     } 
  	     catch (IOException e) {
		   e.printStackTrace();
	     }
    }
    
    /**
     * Streams inStream into targetFile 1 KB at a time after truncating it, adding each chunk's
     * length to sumSize. Both streams are closed in finally even on error, and the returned array
     * is always null.
     */
    private byte[] read(InputStream inStream,String targetFile) 
            throws IOException {      
        RandomAccessFile fos = null;
        try {
            fos=new RandomAccessFile(targetFile,"rw");   
            fos.setLength(0);
            byte[] buffer = new byte[1024];     
            int len = 0;   
            while( (len = inStream.read(buffer)) != -1){  
            	fos.write(buffer, 0, len);
            	sumSize+=len; 
            }  
        } finally {
            inStream.close();
            if (fos != null) fos.close();
        }
        return null;
    }       
    
    /** 
     * 获取当前下载的比例 
     * @return double 已下载大小与总文件大小之比 
     */
    public double getPercent(){
    	// For sumSize 1536 and fileSize 2048 this gives 0.75; multiplying by 1.0 forces
    	// floating-point division, since int division would give 0 until the last byte.
    	return sumSize*1.0/fileSize; 
    }   

    public boolean isStarted() {
        return isStarted;
    }	
    
    /**
     * Accepts only a single name component: "clip.avi" passes, while null, empty, ".", ".." and
     * names with a slash or backslash fail. The File.getName comparison rejects anything the
     * platform would still split into a path.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }
    /** Puts the item back to the downloadable state and tells the handler the download failed. */
    private void finishedWithError() {
    	currentfile.setLoadmode(1);
    	Message msg = new Message();
    	msg.arg1 = -1;
    	msg.what = THREAD_FINISHED;
    	mHandler.sendMessage(msg);
    }
    /**
     * Later messages, including those the timer posts, go to the new handler.
     */
    public void setHandler(Handler mHandler){  
        this.mHandler=mHandler;  
    }  
}
