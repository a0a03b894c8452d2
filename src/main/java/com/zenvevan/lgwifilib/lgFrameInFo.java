package com.zenvevan.lgwifilib;

/**
 * Frame info that the native library fills and hands to lgCallbackStreamYUV with each frame.
 */
public class lgFrameInFo {
    /**
     * Native code writes these fields by name and type, so they must keep both.
     */
    public int StreamFormat;
    public int Width;
    public int Height;
}
