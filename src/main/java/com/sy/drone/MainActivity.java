/*
 * Start screen. It sizes its icons from the screen metrics, stores them in the static width and
 * height that other screens read, and sends the start button to one of two video activities. Which
 * one depends on newipbool from MyApplication and on the board mode saved under "mode" in the
 * default SharedPreferences: 1 or 2 for the old library, 3 or 4 for the new one. For the old
 * library, a worker thread asks the board for its properties over HTTP and keeps the reply's mode.
 * For the new library, LogicWiFi playback and its connect-status listener run between onResume and
 * onPause. UI_Handler turns clicks and callbacks into navigation on the main thread.
 */
package com.sy.drone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenvevan.ffcamlib.NewlibVjActivity;
import com.zenvevan.lginterface.ConnectStatusListener;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * app启动进去的第一个页面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements CameraManage.live_ui_listerner, ConnectStatusListener {

    /**
     * Message codes that the start button sends to UI_Handler.
     */
    private static final int CONNECT_ERROR = 20;
    private static final int RESPOND_ERROR = 22;
    private static final int RESPOND_TRUE = 21;


    private ImageView mainicon;
    private ImageView starticon;
    private ImageView helpicon;
    private ImageView videohelpicon;
    private ImageView smlogo;

    private CameraManage camera = MyApplication.camera;
    private LogicWiFi mLogicWiFi = MyApplication.newcamera;

    private static final String TAG = "123456";
    /**
     * Board mode saved last time, read in onCreate with a default of 2. JudgePreConnection and
     * disconnectWifiBoard use it when the board gives no reply.
     */
    public static int preboardtype;
    private SharedPreferences intoState;

    /**
     * Screen size in pixels, written in onCreate. Screens that copy these in field initializers
     * must be created after this.
     */
    public static int width;
    public static int height;

    private int mMaxResolution;
    // 无人机设备类型
    private int newboardType = -1;


    /**
     * Per-instance copy. JudgePreConnection may switch it from the worker thread, which changes
     * what the start button, onResume, onPause and onDestroy do from then on.
     */
    private boolean newipbool = MyApplication.newipbool;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        intoState = PreferenceManager.getDefaultSharedPreferences(this);

        mainicon = (ImageView) findViewById(R.id.mainiconv);
        starticon = (ImageView) findViewById(R.id.starticonv);
        helpicon = (ImageView) findViewById(R.id.helpiconv);
        videohelpicon = (ImageView) findViewById(R.id.videoiconv);

        preboardtype = intoState.getInt("mode", 2);

        Log.e(TAG, "onCreate: preboardtype " + preboardtype);


        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        MainActivity.width = metric.widthPixels; // 屏幕宽度（像素）
        MainActivity.height = metric.heightPixels; // 屏幕高度（像素）
        System.out.println("width : " + width);
        System.out.println("heigth : " + height);


        RelativeLayout.LayoutParams mainiconLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The main image is a square with sides of 0.386 of the screen height, centred. At
        // 1920x1080 the side is 416, and 1920 - 416.88 is cast to 1503 before the division, so /2
        // truncates to 751 left; the top is 331.
        mainiconLp.setMargins((int) (width - height * 0.386) / 2, (int) (height - height * 0.386) / 2, 0, 0);
        mainiconLp.width = (int) (height * 0.386);
        mainiconLp.height = (int) (height * 0.386);
        mainicon.setLayoutParams(mainiconLp);

        // 中间的继续按钮
        RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred the same way: 0.12 of the height tall, 3.2 times as wide, with its top at 73.5%
        // of the height.
        backLP.setMargins((int) (width - height * 0.12 * 3.2) / 2, (int) (height * 0.735), 0, 0);
        backLP.width = (int) (height * 0.12 * 3.2);
        backLP.height = (int) (height * 0.12);
        starticon.setLayoutParams(backLP);

        // 右下角的帮助按钮
        RelativeLayout.LayoutParams faaiconLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        faaiconLp.setMargins((int) (width * 0.8), (int) (height * 0.768), 0, 0);
        faaiconLp.width = (int) (height * 0.0773 * 2.4);
        faaiconLp.height = (int) (height * 0.0773);
        helpicon.setLayoutParams(faaiconLp);

        // 左下角的帮助视频按钮
        RelativeLayout.LayoutParams startLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startLP.setMargins((int) (width * 0.09), (int) (height * 0.768), 0, 0);
        startLP.width = (int) (height * 0.0973 * 2.4);
        startLP.height = (int) (height * 0.0773);
        videohelpicon.setLayoutParams(startLP);

        helpicon.setOnClickListener(new HelpListener());
        starticon.setOnClickListener(new StartListener());
        videohelpicon.setOnClickListener(new VideoHelpListener());

        // Starts the property fetch only for the old library. With newipbool true it does nothing,
        // and onResume starts LogicWiFi playback instead.
        initWifi();

        UI_Handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case RESPOND_TRUE:
                        Log.i("2222", "vga old lib");
                        // Saving mode 1 before navigating makes a later launch with no reply open
                        // OldlibVjActivity.
                        MainActivity.this.intoState.edit().putInt("mode", 1).commit();
                        startActivity(new Intent(MainActivity.this, OldlibVjActivity.class));
                        break;
                    case RESPOND_ERROR:
                        // Nothing happens: the board replied with a mode other than "3", and the
                        // user stays on this screen.
                        break;
                    // 连接成功后开始播放视频
                    case 9:
                        camera.play_video(null);

                        break;
                    case CONNECT_ERROR:
                        // No reply from the board, so the screen for the mode saved last time
                        // opens.
                        disconnectWifiBoard();
                        break;
                }
            }
        };


    }

    private void initWifi() {
        if (!newipbool) {
            new mRecievieWifiStateThread().start();
            camera.set_live_listener(this);
            camera.setContext(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newipbool) {
            Log.e(TAG, "initWifi: newipbool");
            mLogicWiFi.setConnectStatusListener(this);
            // Playback starts on every resume and stops on every pause, so leaving this screen
            // stops it. The listener is set first so that statuses reported after StartPlay reach
            // connectStatus.
            mLogicWiFi.StartPlay(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newipbool) {
            Log.e(TAG, "initWifi: newipbool");
            mLogicWiFi.setConnectStatusListener(null);
            mLogicWiFi.StopPlay();
        }
    }

    @Override
    public void connectStatus(int status) {
        Log.e(TAG, "connectStatus: " + status);
        // Only status 1 reads the board's maximum resolution; other statuses are only logged.
        if (status == 1) {
            mMaxResolution = mLogicWiFi.BoardMaxResolution();
        }
    }

    String buffer;// 接受返回信息
    private jsonBean js;
    public static String jsmode;// 设备返回的模式

    class mRecievieWifiStateThread extends Thread {
        public void run() {
            // Runs the blocking HTTP request off the main thread, where Android forbids network
            // calls.
            getWifiResult();
            super.run();
        }
    }

    class StartListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // New library: saves mode 3 and opens NewlibVjActivity without waiting for any reply.
            // Old library: buffer stays null until the fetch thread gets a reply, so a click
            // before then, or after a failed fetch, is treated as a connection error.
            if (newipbool) {
                MainActivity.this.intoState.edit().putInt("mode", 3).commit();
                MainActivity.this.startActivity(new Intent(MainActivity.this, NewlibVjActivity.class));
            } else {
                if (buffer != null) {
                    // "3".equals stays false when jsmode is null, for example when the reply did
                    // not parse.
                    if ("3".equals(jsmode)) {
                        UI_Handler.sendEmptyMessage(RESPOND_TRUE);
                    } else {
                        UI_Handler.sendEmptyMessage(RESPOND_ERROR);
                    }
                } else {
                    UI_Handler.sendEmptyMessage(CONNECT_ERROR);
                }
            }
        }
    }


    private void getWifiResult() {
        // Returns null on timeout, an HTTP status other than OK, or an I/O error. The Gson parse
        // below runs only when a reply was received; an empty or unreadable reply leaves no mode.
        buffer = getHtml("http://" + CameraManage.host() + "/get_properties.cgi?user=admin&pwd=&json=1");
        if (buffer == null) {
            JudgePreConnection();
        } else {
            // 获取json数据;
            Gson gson = new Gson();
            try {
                // A parse error sets js to null instead of ending the thread, so jsmode is null
                // and the start button takes the RESPOND_ERROR branch.
                js = gson.fromJson(buffer, jsonBean.class);
            } catch (JsonParseException e) {
                js = null;
            }
            jsmode = js == null ? null : js.getResult();
        }
    }


    private void JudgePreConnection() {
        // 按上次的设备类型装载视频库
        Log.e(" preboardtype 未连接无人机", "preboardtype " + preboardtype);
        // Modes 1 and 2 keep the old library, and 3 and 4 switch this instance to the new one. Any
        // other saved value leaves newipbool unchanged.
        if (preboardtype == 1 || preboardtype == 2) {
            Log.e("preboardtype", "preboardtype" + preboardtype);
            newipbool = false;
            camera = MyApplication.camera;
            System.out.println("加载上次旧视频库");
        } else if (preboardtype == 3 || preboardtype == 4) {
            newipbool = true;
            mLogicWiFi = LogicWiFi.getInstance();
            System.out.println("加载上次新视频库");
        }
    }

    class HelpListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, HelpActivity.class);

            startActivity(intent);
        }
    }

    class VideoHelpListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, MainVideoPlayer.class);
            startActivity(intent);

        }
    }

    private String getHtml(String path) {
        InputStream inStream;
        byte[] data;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect step is bounded, at 2000 ms. A refused or unreachable board ends in
            // an IOException and a null return.
            conn.setConnectTimeout(2000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 得到网页返回的内容
                inStream = conn.getInputStream();
                data = read(inStream);
                String html = new String(data, "UTF-8");
                return html;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path: success, a non-OK status, or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }


    /**
     * Read a stream into bytes.
     *
     * @param inStream the in stream
     * @return the byte [ ]
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private byte[] read(InputStream inStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies in 1 KB chunks until read returns -1 at the end of the stream; an empty body
        // gives an empty array.
        while ((len = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // The input stream is closed here. Closing a ByteArrayOutputStream has no effect, so
        // toByteArray still works afterwards.
        inStream.close();
        outputStream.close();
        return outputStream.toByteArray();
    }


    private void disconnectWifiBoard() {
        System.out.println("未连接无人机！");
        // Modes 1 and 2 open the old-library screen and 3 and 4 the new one; any other value opens
        // nothing.
        if (preboardtype == 1) {
            startActivity(new Intent(MainActivity.this, OldlibVjActivity.class));
            Log.i("2222", "默认vj old");
        } else if (preboardtype == 2) {
            startActivity(new Intent(MainActivity.this, OldlibVjActivity.class));
            Log.i("2222", "默认720 old");
        } else if (preboardtype == 3) {
            startActivity(new Intent(MainActivity.this, NewlibVjActivity.class));
            Log.i("2222", "默认vj new");
        } else if (preboardtype == 4) {
            startActivity(new Intent(MainActivity.this, NewlibVjActivity.class));
            Log.e("2222", "默认720 new");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Old-library resources are released only if this instance still uses that library; a
        // switch made by JudgePreConnection skips this.
        if (!newipbool) {
            if (CameraManage.play_status) {
                camera.stop_video();

            }
            camera.disconnect();
            camera.exitApk();
            System.out.println("释放了旧库");
        }

        // System.exit ends the whole process, so closing this start screen shuts the app down.
        System.exit(0);
        ActivityManager activityMgr = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

    private Handler UI_Handler;


    @Override
    public void on_connect(int error, int res) {
        System.out.println("--------: " + error + ", status: " + res);
        // Status 9 is passed on as message 9, which starts video playback. Any other status
        // becomes message 2, which UI_Handler ignores.
        switch (res) {
            case 9:
                UI_Handler.sendEmptyMessage(9);
                break;


            default:
                UI_Handler.sendEmptyMessage(2);
                break;

        }
    }

    /**
     * No-op: this screen ignores video and record results.
     */
    @Override
    public void on_video(int error, int res) {

    }


    @Override
    public void on_record(int result) {

    }
}
