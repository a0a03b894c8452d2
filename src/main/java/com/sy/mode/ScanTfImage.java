/*
 * Holds one item found on the TF card: a thumbnail bitmap, a photo path, a video path, a file
 * name, a mode, a load progress and a size, filled through the constructors or setters. The
 * adapters in this package read getPhotoPath to load each grid cell. hashCode is derived from that
 * same path.
 */
package com.sy.mode;

import android.graphics.Bitmap;

/**
 * @Classname ScanTfImage
 * @Description TODO 定制tf 卡里的图片显示的信息
 * @PackageName com.sy.mode
 */
public class ScanTfImage {

    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * loadmode is stored in completemode and progress in loadprogress, while bitmap and nSize stay
     * null and 0.
     */
    public ScanTfImage(String photoPath, String videoPath, String fileName, int loadmode, int progress) {
        this.photoPath = photoPath;
        this.videoPath = videoPath;
        this.filename = fileName;
        this.completemode = loadmode;
        this.loadprogress = progress;
    }
    public ScanTfImage() {
    }
    /**
     * photoPath stays null here, so calling hashCode on an item built this way throws
     * NullPointerException.
     */
    public ScanTfImage(String fileName,Bitmap bitmap) {
        this.filename = fileName;
        this.bitmap=bitmap;
    }
    /**
     * 缩略图
     */
    private Bitmap bitmap;
    /**
     * 图片
     */
    private String photoPath;

    /**
     * 文件工作路径
     */
    private String videoPath;
    /**
     * 文件名称
     */
    private String filename;
    /**
     * 选择的模式
     */
    private int completemode;
    /**
     * 加载进度
     */
    private int loadprogress;
    /**
     * 大小
     */
    private int nSize;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * Reads the same filename field as getFileName, so both getter and setter pairs share one
     * value.
     */
    public String getFilename() {
        return filename;
    }

    public void setLoadprogress(int loadprogress) {
        this.loadprogress = loadprogress;
    }

    public int getLoadprogress() {
        return loadprogress;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setnSize(int nSize) {
        this.nSize = nSize;
    }

    public int getnSize() {
        return nSize;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getFileName() {
        return filename;
    }

    public void setFileName(String fileName) {
        this.filename = fileName;
    }

    /**
     * Backed by completemode, so this returns whatever the constructor's loadmode argument or
     * setLoadmode last stored.
     */
    public int getLoadmode() {
        return completemode;
    }

    public void setLoadmode(int loadmode) {
        this.completemode = loadmode;
    }

    public int getLoadProgress() {
        return loadprogress;
    }

    public void setLoadProgress(int progress) {
        this.loadprogress = progress;
    }
    /**
     * 以图片路径计算哈希值
     */
    @Override
    public int hashCode() {
        // equals is not overridden, so two items with the same path share a hash code but are
        // unequal unless they are the same object.
        return getPhotoPath().hashCode();
    }


}
