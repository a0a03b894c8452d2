/*
 * Loads the lgAVPlayer native library and exposes native controls to start, pause, resume, seek
 * and stop playback of a channel at a given IP address. Decoded frames and state changes come back
 * through two private callbacks. These pass frames, with the current width and height, to the one
 * registered LgPlayListener and report the end of playback on state 3.
 */
package com.zenvevan.lgwifilib;

import android.util.Log;

import com.zenvevan.lginterface.LgPlayListener;

public class lgAVPlayer {


    static {
        try
        {
            System.loadLibrary("lgAVPlayer");
        }catch (UnsatisfiedLinkError err){
            Log.e("lgError", "Can not load lgAVPlayer.so");
        }
    }

    public LgPlayListener lgPlayInterface = null;
    public void registerLgPlay(LgPlayListener playInterface)
    {
        lgPlayInterface = playInterface;
    }

    private void lgCallbacAVPlayerStream(byte[] FrameBuf)
    {
        if(lgPlayInterface!=null)
        {
            // Width and height are read from the native player at each frame, so a size change
            // applies to the next frame delivered.
            int W = GetWidth();
            int H= GetHeight();
            lgPlayInterface.playYua(FrameBuf,W,H);
        }
    }


    public byte Volume = 100;
    private void lgCallbacAVPlayerSate(int PlayState)
    {
        if(lgPlayInterface!=null)
        {
            //状态3: 播放结束
            if(PlayState==3)
            {
                lgPlayInterface.playEnd();
            }
        }
        Log.i("ddd","AVPlayerSate: "+PlayState+
                             "   W:" + GetWidth() +
                             "   H:" + GetHeight() +
                             "  Time:" + GetCurTimeMs() +
                             "   dur:"+GetDurTimeMs() +
                             "   Volume:"+Volume );
    }

    /*开始播放*/
    public native int StartPlay(int ChannelId, String IP);

    /*停止播放*/
    public native void StopPlay();

    /*取消暂停*/
    public native void ContinuePlay();
    /*暂停*/
    public native void PausePlay();

    /*取得总时长*/
    public native long GetDurTimeMs();
    /*取得当前时长*/
    public native long GetCurTimeMs();
    /*跳转到指定时长*/
    public native void     SeekTimeMs(double SecondsTime);
    /*获取视频宽高*/
    public native int     GetWidth();
    public native int     GetHeight();


}
