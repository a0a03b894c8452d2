/*
 * Wraps two native libraries behind one eagerly created instance that drives a Wi-Fi video board.
 * Native methods start and stop playback, recording, streaming, SD-card file work and key-value
 * parameter exchange. Private lgCallback methods receive decoded frames, parameter packets,
 * connection codes and SD-card reports and hand each to whichever listener was last set. The
 * libraries load in the static block before the instance exists, because the constructor itself
 * calls native initialisation. Public fields hold storage paths and tuning options, and two
 * helpers format byte arrays for logs or write them to files.
 */
package com.zenvevan.lgwifilib;

import android.os.Environment;
import android.util.Log;

import com.zenvevan.lginterface.BattryListener;
import com.zenvevan.lginterface.ConnectStatusListener;
import com.zenvevan.lginterface.LgCallbackParametersListener;
import com.zenvevan.lginterface.LgPlayListener;
import com.zenvevan.lginterface.SdcardFileNoteListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LogicWiFi {



    /**
     * Created once in the static block after the libraries load, so every caller of getInstance
     * shares this object and the native state its constructor initialised.
     */
    private static final LogicWiFi SingleClass;
    int count = 0;
    int falg = 0;
    private BattryListener battryListener = null;
    /**
     * Last value decoded from a bit-rate parameter packet in lgCallbackParameters.
     */
    private int mFrame = 0;
    static {
        try
        {
            // lgffmpeg is loaded before logicWiFiLib. Both calls share one try, so if the first
            // load fails the second is never attempted, and the error is only logged.
            System.loadLibrary("lgffmpeg");

            System.loadLibrary("logicWiFiLib");

        }catch (UnsatisfiedLinkError  err){
            Log.e("lgError", "Can not load liblogicWifiLib.so");
        }
        // Placed after the load attempt because the constructor calls native methods at once.
        SingleClass = new LogicWiFi();
    }

    /**
     * Reads the first four bytes as a little-endian int, so res must hold at least four bytes; for
     * example {0x10,0x00,0x00,0x00} gives 16 and {0x00,0x01,0x00,0x00} gives 256. Each byte is
     * masked with 0xff so a negative byte does not spread sign bits into the higher positions.
     */
    private int byte2int(byte[] res) {
        // 小端字节序: res[0]为最低字节, res[3]为最高字节
        int targets = (res[3] & 0xff) << 24 | (res[2] & 0xff) << 16
                | (res[1] & 0xff) << 8 | res[0] & 0xff;
        return targets;
    }


    /*构造函数*/
    private LogicWiFi(){
        // Receives the device count through this one-element array; the value is not kept after
        // construction.
        int []  Temp= new int[1];
        InitLogicWiFi(0,Temp);
        // Runs on each construction, and the private constructor only runs once, for the static
        // instance.
        SetSelfId((byte)0x02);

        Log.i("lgInFo","构造函数 logicWiFiLib.Version: " + LibVersion());



    }


    /*播放后回调的接口类,用于返回解码完成的YUV数据*/
    public LgPlayListener lgPlayListener;


    /**
     * Each listener slot holds one object. Its setter replaces the previous one, and a null value
     * makes the matching callback skip forwarding.
     */
    private  ConnectStatusListener connectStatusListener=null;
    private LgCallbackParametersListener lgCallbackParametersListener=null;
    private SdcardFileNoteListener sdcardFileNoteListener=null;





     /*注册回调返回的接口类,用于返回解码的YUV数据*/
    public void setLgPlayListener(LgPlayListener playInterface)
    {
       this.lgPlayListener = playInterface;
    }

    public void setBattryListener(BattryListener battryListener) {
        this.battryListener = battryListener;
    }

    public void setConnectStatusListener(ConnectStatusListener connectStatusListener) {
        this.connectStatusListener = connectStatusListener;
    }

    public void setSdCardFileNoteListener(SdcardFileNoteListener sdcardFileNoteListener) {
        this.sdcardFileNoteListener = sdcardFileNoteListener;
    }

    public void setLgParametersListener(LgCallbackParametersListener listener)
    {
        lgCallbackParametersListener = listener;
    }


    /*单例模式*/
    public static LogicWiFi getInstance() {
        // Eagerly built instance; never null once the class has initialised.
        return  SingleClass ;
    }


    /*主库版本号*/
    public native String LibVersion();
    /*主库主ID*/
    public native int LibMainID();

    /*配置主ID*/
    public native void SetSelfId(byte ID);

    /*板子版本号*/
    public native int BoardVersion();
    /*板子ID*/
    public native int BoardID();
    /*板子主ID*/
    public native int BoardMainID();
    /*板子是否支持SD卡*/
    public native boolean BoardIsSupportSdCar();
    /*板子是否支持录音*/
    public native boolean BoardIsSupportAudioRec();
    /*板子IC类型码*/
    public native char BoardIcType();
    /*板子最大分辨率*/
    public native char BoardMaxResolution();
    /*SD卡是否在线*/
    public native boolean BoardSdCarIsOnLine();
    public native boolean IsMjxBoard();
    public native char Protocol();


    /*初始化库,Mode传0; DevCount为输出参数*/
    public native int InitLogicWiFi(int Mode,int[] DevCount);
    /*设备连接状态*/
    public native char IsConnect();

    /*控制权限*/
    public native int lgSetPrivilege(boolean En);
    public native boolean IsCtrlPrivilege();
    public native boolean IsFreePrivilege();

    /*启动播放，该函数只能在连接成功时调用，否则播放会失败*/
    public native void StartPlay(int CtrlId,int ChannelId);
    /*停止播放*/
    public native void StopPlay();

    /*启动录像, FileName为录像文件名(绝对路径)*/
    public native int StartRecord(String TmpFileName);
    /*停止录像*/
    public native int StopRecord();
    /*录像状态*/
    public native int RecordState();
    /*录像时长*/
    public native long RecordTimes();
    /*重新启动播放*/
    public native void RestartPlay();

    /*帧显示间隔时间*/
    public native long FrameIntervalTime();

    //解码后的YUV帧回调
    private void lgCallbackStreamYUV(lgFrameInFo  InFo ,byte[] FrameBuf)
    {
           // The decoded frame and its info are forwarded together only when both are present and
           // a play listener is set; otherwise the frame is dropped.
           if(InFo!=null&&FrameBuf!=null)
           {
               if(lgPlayListener!=null)
               {
                   lgPlayListener.playYua(InFo,FrameBuf);
               }
           }
    }


    public native int CapturePhoto(String path,int All_or_Cur,int  OvalWidth);
    /**
     * The four storage paths are built once per instance from the external storage root during
     * field initialisation, before the constructor body runs. Each ends in a slash so a file name
     * can be appended directly.
     */
    public String CapturePhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TYCO FPV/Photo/";
    public String LocalRecordPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TYCO FPV/Record/";
    public String SdPhotoDlPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TYCO FPV/SdPIC/";
    public String SdRecordDlPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TYCO FPV/SdREC/";

    //控制是否打印库中的相关信息
    public boolean PrintfLibInFo = true;


    public long ConnetTimeOut = 500;//连接超时时长(单位：毫秒)
    public int RecvTimeOutMs = 4000;//接收数据超时时长(单位：毫秒)
    public int DecodeType = 0x01;//视频解码方式

    //解码时是否套用缓存
    public boolean EnableListBuffer = false;
    public int ListCount = 1;//通过套用缓存播放的帧数


    public boolean EnableSendData = false;
    public byte AudioPlay = 50;
    public boolean AudioCapture = true;
    /*音频录音模式*/
    public int AudioRecType = 2;
    /*音频推流模式*/
    public int AudioPushType = 2;


    public boolean AutoGetPriv = false;

    /*启动飞控调试数据的收发*/
    public boolean EableFlyDbugData = false;

    //启用H264数据流回调
    public boolean EnableH264Stream = false;


    /*以键值对的形式下发参数*/
    public native int SetParameters(ArrayList<lgRecvInFo> RecvList);
    public native int GetParameters(int []Temp);


    /**
     * Inner (non-static) class, so creating one needs an enclosing instance, for example
     * getInstance().new lgRecvInFo(id, bytes). The constructor leaves Type at its default of 0.
     */
    public class lgRecvInFo
    {
        public int KeyId;
        public byte[] Data;
        public byte Type;
        public lgRecvInFo(int aKararkId,byte[]aData)
        {
            this.KeyId = aKararkId;
            this.Data = aData;
        }
    }
    public native int SendCtrlData(byte[] Buff,int fly_mode);

    public native int SendEncryptinCtrlData(byte[]TmpPass);



//接收参数包回调数据
    private void lgCallbackParameters(lgRecvInFo[] RecvInFoArray)
    {
        // Walks every received key-value entry, skipping null entries and those with null or empty
        // data.
        if(RecvInFoArray!=null)
        {
            for(int j=0;j<RecvInFoArray.length;j++)
            {
                lgRecvInFo RecvInFo =RecvInFoArray[j];
                if(RecvInFo!=null)
                {
                    String Dstr ="";
                    if ((RecvInFo.Data != null) && (RecvInFo.Data.length > 0))
                    {
                        // For KeyId 8 the third data byte goes to the battery listener as a signed
                        // int, so a raw byte 0xC8 arrives as -56 rather than 200.
                        if(RecvInFo.KeyId== 8)
                        {
                            int b = RecvInFo.Data[2];
                            if(battryListener!=null)
                            {
                                battryListener.battryNum(b);
                            }
                        }
                        else if (RecvInFo.KeyId== this.getStBitRateKId())
                        {
                            this.mFrame = byte2int(RecvInFo.Data);
                        }

                        Dstr += "Data: [" + RecvInFo.Data.length + "] ";
                        int i=0;
                        for (i = 0; i < Math.min(100,RecvInFo.Data.length); i++)
                        {
                            Dstr += (RecvInFo.Data[i] & 0x000000FF) + " ";
                        }
                        if (i< RecvInFo.Data.length)
                        {
                            Dstr += "...(" + (RecvInFo.Data.length-i)+" B)";
                        }
                    }
                }
            }
        }
    }


    private void lgCallbackConnectStatus(int ConnectStatus)
    {
        // Status codes 0 to 9 mean, in order: image connecting, connected and disconnected;
        // control connecting, connected, disconnected and stopped; connection check failed and
        // succeeded; and playback started.
        String TmpStr[] ={"0-图像连接中","1-图像已连接","2-图像断开",
                "3-操控连接中","4-操控已连接","5-操控断开",
                "6-操控停止","7-连接校验失败","8-连接校验成功",
                "9-开始播放"};
        // On code 9, the playback start, the board firmware version is logged in hex. Every code,
        // including 9, is then passed on to the connection listener.
        if(9==ConnectStatus)
        {
            Log.i("lgApp","固件版本："+ Integer.toHexString(this.BoardVersion()));
        }

        if(connectStatusListener!=null)
        {
            connectStatusListener.connectStatus(ConnectStatus);
        }

    }

    private void lgCallbackBroadcastInFo(int BId, int CId, int IpAddr, String WiFiName)
    {
        // Broadcast info is only logged, with the IP address printed as the hex form of its raw
        // int; no listener receives it.
        Log.i("lgBroadcastInFo"," Bid:"+BId+"  Cid:"+CId+"   Ip:0x"+Integer.toHexString(IpAddr)+"   Name:"+WiFiName);
    }

    private void lgCallbackH264Stream(lgH264StreamInFo HsInFo, byte[] FrameBuf)
    {
        // Only logs stream details and the first five bytes of the frame. The bytes are cast
        // without masking, so values above 127 print as negatives, unlike the masked output in
        // lgShowByteArray.
        Log.i("lgBroadcastInFo"," Pts:"+HsInFo.Pts+"  FrameType:"+HsInFo.FrameType+"   Width:"+HsInFo.Width
                +"   Height:"+HsInFo.Height+" "+(int)FrameBuf[0]+" "+(int)FrameBuf[1]+" "+(int)FrameBuf[2]
                +" "+(int)FrameBuf[3]+" "+(int)FrameBuf[4]);
    }

    public class lgH264StreamInFo
    {
        int FrameType;
        int Height;
        long Pts;
        int Width;
    }

    public class  lgSdCarStatusInFo
    {
        public boolean  IsOnLine;
        public boolean  Recording;
        public boolean  IsFree;
        public boolean  IsCtrl;
        public boolean IsFull;
        public boolean  IsCover;
        public int RecTimes;
    };

    public class lgSdCarBasicInFo
    {
        public byte IsOnLine;     //表示SD卡在线标志
        public byte UsePerSent;   //表示SD卡使用百分比
        public int RecCount;     //表示SD卡内录像文件个数
        public int PicCount;     //表示SD卡内图片文件个数
        public int Capacity;    //表示SD卡总容量
        public int Reserv;      //保留
    }

    public class lgSdCarDlStatus
    {
        public byte FileType;          //文件类型
        public String FileName; //文件名
        public int  FileId;     //文件ID
        public int Even;        //事件码
        public long FileSize;  //SD卡文件大小
        public long RecvSize;   //当前收完包大小
    };

    public class lgSdCarFileNode
    {
        public byte   FileType;    //文件类型
        public long   FileSize;     //文件大小
        public String  FileName;    //文件名
    };


    private void lgCallbackSdCarStatus(lgSdCarStatusInFo SCSInFo)
    {
    }

    private void lgCallbackSdCarBasicInFo(lgSdCarBasicInFo InFo)
    {
        // Only the video and picture counts reach the listener. The online flag, usage percentage
        // and capacity are only logged, with the byte fields widened to int for printing.
        Log.i("lgApp","Sd卡基本信息回调  是否在线: "+(int)InFo.IsOnLine+"  录像:"+InFo.RecCount+"个   图片:"
                +InFo.PicCount+"个   已用:"+(int)InFo.UsePerSent+"%  ("+InFo.Capacity+")");
        if(InFo!=null)
        {
            if (sdcardFileNoteListener!=null)
            {
                sdcardFileNoteListener.sdBaseInfo(InFo.RecCount,InFo.PicCount);
            }
        }
    }

    private void lgCallbackSdCarDownLoadlStatus(lgSdCarDlStatus ScdlStatus)
    {
        // All six download fields are forwarded in the order event, file type, file id, total
        // size, received size and name.
        Log.i("lgApp","文件下载信息回调  事件:"+ScdlStatus.Even+"  文件类型:"+(int)ScdlStatus.FileType
                +"   文件ID:"+ScdlStatus.FileId+"    大小: "+ScdlStatus.RecvSize+" / "+ScdlStatus.FileSize
                +"   名字:"+ScdlStatus.FileName);
        if(ScdlStatus!=null)
        {
            if (sdcardFileNoteListener!=null)
            {
                sdcardFileNoteListener.downloadInfo(ScdlStatus.Even,ScdlStatus.FileType,ScdlStatus.FileId,ScdlStatus.FileSize,ScdlStatus.RecvSize,ScdlStatus.FileName);
            }
        }
    }

    private void lgCallbackSdCarFileList(lgSdCarFileNode[] FileNodeArray, int AllCount, byte IsNewPro,int Even)
    {
        // The log shows this array's node count against AllCount and labels IsNewPro as enabling
        // file sizes. The array and the other values are then forwarded to the listener unchanged.
        Log.i("lgApp","文件节点信息回调 共"+FileNodeArray.length +"/" +AllCount +"个节点"
                +"   使能文件大小: "+(int)IsNewPro+"    Even: "+Even);
        for(int j=0;j<FileNodeArray.length;j++)
        {
            Log.i("lgApp","文件大小："+FileNodeArray[j].FileSize+" \t类型: "+(int)FileNodeArray[j].FileType +" \t名字: ["+ FileNodeArray[j].FileName.length()+"] "+FileNodeArray[j].FileName);
        }
        if (sdcardFileNoteListener!=null)
        {
            sdcardFileNoteListener.sdFileListInfo(FileNodeArray,AllCount,IsNewPro,Even);
        }

    }

    public native boolean SdCover();
    public native boolean SdRecing();
    public native boolean SdOnLine();
    public native boolean SdIsFull();
    public native int SdRecTimeS();

    public native char SdCarPathNewPro();
    public native int GetSdCarBasicInfo();
    public native int GetSdCarPathInfo(int PathType);
    public native int SdCarFormat();
    public native int SdCarGeneralPhoto(int Findex);
    //开始下载
    public native int SdCarFileDownloadStart(String FileName);
    //开始下载(从某个位置下载)
    public native int SdCarFileDownloadStartOfs(String DstDir,long OffsetPos);
    //停止下载
    public native int SdCarFileDownloadStop();
    //暂停下载
    public native int SdCarFileDownloadPause();
    //接着下载
    public native int SdCarFileDownloadContinue(String FileName,long OffsetPos);
//文件模式--------------------------------------------------------------------
    /*文件播放*/
    public native int SdCarRecordThumbnail(String FilePath);
    public native int SdCarVODContinue();
    public native int SdCarVODPause();
    public native int SdCarVODStop();
    public native int SdCarVODSeek(long Pos);
    public native int SdCarVODStart (String SrcDir);

//实时录像--------------------------------------------------------------------
    public native int StartSdCarRecord();
    public native int StopSdCarRecord();

    public native int CleanSdFilePath(int PathType);//清空相应功能目录
    public native int SetSdCarRecorSubsection(int Stime);//分段录像设置
    public native  int SetSdCarFileIsCover(boolean IsCover);//SD覆盖设置
    public native int SetSdCarFileFormat(int ffmpegFormat,String FormatNameStr);//设置文件封装类型
    public native int SetSdCarPanoramaAngle(int Angle);//镜头角度设置
    public native int DeleteSdCarFile(String SrcFileName);//删除SD卡中指定文件

    public native int WiFiAudioState();

    /*~~~~~~~~set~get寄存器参数~~~~~~~~~~*/
    public native int getWiFiNameKId();           //改变智能手机热点SS
    public native int getWiFiPassWordKId();       //改变智能手机热点密码
    public native int getWiFiChannelKId();        //改变无线信道
    public native int getWiFiModeKId();           //改变无线工作模式
    public native int getWiFiPowerKId();          //改变无线功率
    public native int getStWiFiNameKId();         //改变数传的SS
    public native int getStWiFiPassWordKId();      //改变数传的密码
    public native int setRecvBroadcast(boolean En);//设置是否接收广播包
    public native int getRecvBroadcastStatus();    //获取是否接收广播包状态
    public native int getStResolutionKId();       //获取或设置图传分辨率
    public native int getStBitRateKId();          //获取或设置图传码率
    public native int getStBrightnessKId();        //获取或设置图传亮度
    public native int getStSaturationKId();       //获取或设置图传饱和度
    public native int getStSharpnessKId();        //获取或设置图传锐度
    public native int getStContrastsKId();        //获取或设置图传对比度
    public native int getStMirrorImgKId();        //获取或设置翻转镜像图像
    public native int ResetDefaultsSetting();     //恢复默认
    public native int getSdCmdFormatKId();        //格式化命令
    public native int getSdCmdFileFormatKId();    //文件封装类型
    public native int getSdCmdSubsectionKId();    //分段录像命令设置
    public native int getSdCmdFileDeleteKId();    //单个文件删除命令
    public native int getSdCmdFileCoverKId();     //SD卡满后是否覆盖
    public native int getSdCmdCleanKId();         //SD卡中指定目录清空命令
    public native int getSetToAppPhtotKId();      //使用拍照命令
    public native int getSetToAppRecordKId();     //使用实时录像
    public native int getSetToAppFlyDbugDataKId();//使用飞控数据
    public native int getSetToAppDbugDataKId();   //使用其他调试数据
    public native int getSerialNFCDataKid();       //使用串口NFC的KeyId
    public native int getBoardVersionKId();       //获取板子版本
    public native int getBoardIDKId();            //获取板子ID
    public native int getBoardTypeKId();          //获取板子的类型
    public native int getWiFiAllNameKId();        //导出无线名称表
    /*~~~~~~~~~~~~功能命令~~~~~~~~~~~~~*/
    public native void ReleaseLogicWiFi(); //反初始化

    /*推流专属参数；推流状态/推流时长*/
    public native int PushState() ;
    public native long PushTimes();

    /*开启推流*/
    public native int StartPushUrl(String aURL);
    /*停止推流*/
    public native void StopPushUrl();


    /*获取当前视频宽度*/
    public native int VideoWidth() ;
    /*获取当前视频高度*/
    public native int VideoHeight() ;



    /*获取当前播放的实際帧-率*/
    public native int PlayFps() ;

    /*获取当前GOP的帧数*/
    public native int GopSize() ;

    /*获取当前视频流帧-率*/
    public native int StreamFps() ;

    /*获取当前视频流码率--kbps*/
    public native int StreamBps() ;

    /*获取当前视频流回传第一个包到現在的时间*/
    public native long VRecvBgCont() ;

    /*获取当前视频BUFFER第一个包有多久没接收到*/
    public native long VMissBgCont() ;

    /*获取当前音频流回传第一个包到現在的时间*/
    public native long ARecvBgCont() ;

    /*获取当前音频BUFFER第一个包有多久没接收到*/
    public native long AMissBgCont();

    /*获取当前音频流帧率*/
    public native int AudioFps() ;

    /*获取字节数据片段*/
    public String lgShowByteArray(byte[] byteArray, boolean ShowHex, boolean ShowLog) {
        // A null array yields an empty string and nothing is logged.
        String Strt = "";
        if(byteArray == null)
        {
            Strt = "";
        }else
        {
            //显示包前100个字节
            int ShowCount = Math.min(100,byteArray.length);
            // For example {0x0A, 0xFF} gives " [2/2] HEX->{ a ff }" in hex mode and " [2/2] DEC->{
            // 10 255 }" in decimal. Hex digits are not zero-padded, and the 0xFF mask keeps bytes
            // unsigned.
            Strt = " [" +ShowCount +"/"+ byteArray.length +"] " + (ShowHex?"HEX":"DEC") + "->{ "  ;
            for(int i=0;i< ShowCount;i++)
            {
                if(ShowHex)
                {
                    Strt += Integer.toHexString(byteArray[i]&0x000000FF) + " " ;
                }else
                {
                    Strt += (byteArray[i]&0x000000FF) + " " ;
                }
            }

            // Arrays longer than 100 bytes get a tail note with the hidden count; for example, a
            // 150-byte array shows 100 values and then reports 50 more.
            if(ShowCount < byteArray.length)
            {
                Strt += " ...(还有" + (byteArray.length- ShowCount )+"个字节没显示) ";
            }
            Strt += "}";

            // The string is returned whether or not it is logged.
            if(ShowLog)
            {
                Log.i("lgShowByteArray",Strt);

            }
        }



        return Strt;
    }

    /*将字节数据保存到指定文件*/
    public void lgSaveByteToFileWithPath(byte[] Data, String outputFile)
    {
        // Declared outside the try so finally can close it. Closing the buffered stream flushes it
        // and closes the underlying file stream.
        BufferedOutputStream stream = null;
        try
        {
            File fd = new File(outputFile);
            // Opening the file truncates any existing content. A missing parent directory makes
            // this throw, and the catch below only logs it.
            FileOutputStream fstream = new FileOutputStream(fd);
            stream = new BufferedOutputStream(fstream);
            stream.write(Data);
        }catch (Exception e)
        {
            // Any exception, including a null Data array, ends here and is logged; the method
            // returns normally either way.
            Log.e("SaveByteToFile", "helper:get file from byte process error!");
            e.printStackTrace();
        }finally
        {
            if(stream != null)
            {
                try
                {
                    stream.close();
                }catch (IOException e)
                {
                    Log.e("SaveByteToFile", "helper:get file from byte process error!");
                    e.printStackTrace();
                }
            }
        }
    }
}
