/*
 * Holds one camera file's remote photo and video paths, its name, and its download state.
 * completemode is the load mode that ScanAdapter draws (1 downloadable, 2 downloading, 3 done) and
 * DownloadThread sets; DownloadThread also stores the percentage in loadprogress. A null videoPath
 * marks the item as a photo.
 */
package com.sy.dronesdcard;

public class ScanImage {
	
	private String photoPath;	
	private String videoPath;
	private String filename;
	private int loadprogress;
	private int completemode;
	
	public ScanImage(){
		
	}
	public ScanImage(String photoPath,String videoPath,String filename,int completemode,int loadprogress){
		this.photoPath=photoPath;
		this.videoPath=videoPath;
		this.filename=filename;
		this.completemode=completemode;
		this.loadprogress=loadprogress;	
	}
	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	
	public String getFileName(){
		return filename;
	}
	public void setFileName(String filename ){
		this.filename=filename;
	}
	public int getLoadmode() {
		return completemode;
	}
	public void setLoadmode(int completemode) {
		this.completemode = completemode;
	}
	public int getLoadProgress(){
		return loadprogress;
	}
	public void setLoadProgress(int loadprogress){
		this.loadprogress=loadprogress;
     }	
	@Override
	public int hashCode() {
		return getPhotoPath().hashCode();
	}	
}
