/*
 * Lists recordings kept on a remote SD card reached through LogicWiFi and shows them as a grid of
 * local thumbnails, where a tap plays the matching local video, offers to download it, or, in
 * select mode, marks it for deletion. onCreate registers the activity as the card listener;
 * sdBaseInfo opens a progress dialog sized to the recording count, sdFileListInfo fills
 * sdCarFilelist, and each DOWNLOAD message fetches the thumbnail at its head. downloadInfo pops
 * that head on completion and either posts the next DOWNLOAD or, once the queue is empty, posts
 * REFRESH so AsyncLoadedVIdeoImage rebuilds the grid from the download folder. The same
 * downloadInfo callback also tracks a video download started from the grid: an empty queue tells
 * it the completion belongs to that download, and it then plays selectfile. Callbacks route their
 * UI work through mHandler, and selectfile is shared between the tap handler, the download dialog,
 * downloadInfo and playVideo.
 */
package com.sy.drone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevan.lginterface.SdcardFileNoteListener;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;
import com.sy.mode.ScanTfImage;
import com.sy.mode.SdCardVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TFVideoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener ,SdcardFileNoteListener{
    private static final String TAG = "TFVideoActivity";
    private Button icBack;
    private Button delete;
    private Button selector;
    private ImageView photoicon;
    private GridView gridview;
    /**
     * Items marked for deletion in select mode, kept in step with the adapter's numbers and the
     * visible markers by onItemClick.
     */
    private List<ScanTfImage> selectVideoFileLs = new ArrayList<ScanTfImage>();
    private SdCardVideoAdapter sdCardVideoAdapter;
    private Toast toast;
    /**
     * True while taps toggle selection instead of opening an item.
     */
    private boolean isSelect;
    /**
     * Screen size copied from MainActivity when the activity is constructed; every size and margin
     * in initView is a fraction of these two values.
     */
    private int X = MainActivity.width;
    private int Y = MainActivity.height;
    private LogicWiFi logicWiFi;
    /**
     * Item tapped most recently; positiveListener may shorten its name, and downloadInfo and
     * playVideo read it later.
     */
    private ScanTfImage selectfile;
    private ProgressDialog refreshDialog;
    /**
     * Queue of remote nodes whose thumbnails are still to be fetched; the head is the node being
     * fetched, and it stays in the queue until downloadInfo reports its completion.
     */
    private ArrayList<LogicWiFi.lgSdCarFileNode> sdCarFilelist;
    /**
     * Nodes whose thumbnail download completed, appended in the order they finish.
     */
    private ArrayList<LogicWiFi.lgSdCarFileNode> mSdRecList;
    /**
     * Number of completed thumbnails, shown as the refresh dialog's progress against the recording
     * count.
     */
    int picPostion = 0;
    private float precent;
    ProgressDialog progressDialog;

    private static final int DOWNLOAD = 100;
    private static final int REFRESH = 101;
    private static final int PRENCENT = 102;
    private static final int PLAYVIDEO = 103;
    private static final int NULL = 104;
	private static final int SHOWDIALOG = 105;
    /**
     * Created during construction, so this Handler is tied to the main looper and every case runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // Asks for the head's thumbnail only; the node is removed in downloadInfo once
                    // its completion arrives, which keeps requests one at a time.
                    if (sdCarFilelist.size() > 0) {
                        logicWiFi.SdCarRecordThumbnail(sdCarFilelist.get(0).FileName);
                    }
                    break;
                case REFRESH:
                    new AsyncLoadedVIdeoImage().execute();
                    break;
                case PLAYVIDEO:
                    playVideo();
                    break;
                case NULL:
                    Toast.makeText(TFVideoActivity.this, "No Video", Toast.LENGTH_SHORT).show();
                    break;
                case SHOWDIALOG:
                    showRefreshDialog("Refreshing");
                    // obj is the Integer boxed by sdBaseInfo; using it as the bar's maximum lets
                    // picPostion count thumbnails up to the recording total.
                    int recordNum = (int) msg.obj;
                    refreshDialog.setMax(recordNum);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.filesphoto);
        logicWiFi = LogicWiFi.getInstance();
        initView();
        // Runs after initView because the callbacks it triggers touch the adapter, buttons and
        // dialogs.
        scanSdCard();
    }

    private void scanSdCard() {
        // Both lists are created before the listener is registered, so a callback arriving early
        // finds them non-null even when the request below is skipped.
        sdCarFilelist = new ArrayList<LogicWiFi.lgSdCarFileNode>();
        mSdRecList = new ArrayList<LogicWiFi.lgSdCarFileNode>();
        // Only with a live link and control privilege; otherwise nothing is requested and the grid
        // stays empty.
        if (logicWiFi.IsConnect() == 1 && logicWiFi.IsCtrlPrivilege()) {
            logicWiFi.setSdCardFileNoteListener(TFVideoActivity.this);
            // The basic-info reply arrives in sdBaseInfo and the path listing in sdFileListInfo.
            logicWiFi.GetSdCarBasicInfo();
            //get SDcard record pic\videos info
            logicWiFi.GetSdCarPathInfo(1);
        }
    }

    private void initView() {
        icBack = (Button) findViewById(R.id.back);
        delete = (Button) findViewById(R.id.delete);
        selector = (Button) findViewById(R.id.select);
        photoicon = (ImageView) findViewById(R.id.photoicon);
        gridview = (GridView) findViewById(R.id.photo_files_grid_view);

        // Y / 10 is integer division before the 1.4 factor; with Y = 720 the icon is 100 by 72
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Y / 10 * 1.4), Y / 10);
        params.setMargins((int) (X * 0.065), (int) (Y * 0.03), 0, 0);
        photoicon.setBackgroundResource(R.drawable.recordicon);
        photoicon.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
        // Places the back button's right edge at 93.5% of the width; with X = 1280 and Y = 720 it
        // is 81 wide and its left margin is 1196.8 - 81.95, cast to 1114.
        params1.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.05), 0, 0);
        icBack.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        // Delete sits two slots left of the back button, where a slot is half a button height of
        // gap plus a button width, 25.2 + 76.1 = 101.3 for Y = 720, so its margin is 1114.8 -
        // 202.6, cast to 912.
        params2.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2.0 + Y * 0.07 * 1.51) * 2), (int) (Y * 0.05), 0, 0);
        delete.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        // Select sits one slot left of the back button, 1114.8 - 101.3, cast to 1013 for the sizes
        // above.
        params3.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2.0 + Y * 0.07 * 1.51)), (int) (Y * 0.05), 0, 0);
        selector.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (X - X * 0.065 * 2), (int) (Y * 0.65));
        // The grid starts below the button row, at 0.05Y plus two button heights, 136.8 pixels for
        // Y = 720, and its spacing is Y * 0.6 / 30, cast to 14.
        params4.setMargins((int) (X * 0.065), (int) (Y * 0.05 + Y * 0.07 * 2), 0, 0);
        gridview.setHorizontalSpacing((int) (Y * 0.6 / 30.0));
        gridview.setVerticalSpacing((int) (Y * 0.6 / 30.0));
        gridview.setLayoutParams(params4);

        icBack.setOnClickListener(this);
        delete.setOnClickListener(this);
        selector.setOnClickListener(this);
        sdCardVideoAdapter = new SdCardVideoAdapter(this);
        gridview.setAdapter(sdCardVideoAdapter);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select:
                selectorVideo();
                break;
            case R.id.delete:
                deleteVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing outside select mode; with an empty selection the previous toast is cancelled
     * first, so repeated taps show one message instead of a queue.
     */
    private void deleteVideo() {
        if (isSelect) {
            if (selectVideoFileLs.isEmpty()) {
                if (toast == null) {
                    toast = Toast.makeText(this, "Select Picture", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast.cancel();
                    toast = Toast.makeText(this, "Select Picture", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                // Nothing is removed until the user confirms with the positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Tips");
                setPositiveButton(builder);
                setNegativeButton(builder).create().show();
            }
        }
    }

    /**
     * The cancel button has an empty handler, so pressing it only closes the dialog.
     */
    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
        return builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
        return builder.setPositiveButton("delete",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int paramInt) {
                        // The adapter drops the selected items first; the loop then removes each
                        // one from the card and from the local download folder.
                        sdCardVideoAdapter.deletePhoto(selectVideoFileLs);
                        String videoName = null;
                        String videoThumname = null;
                        for (int i = 0; i < selectVideoFileLs.size(); i++) {
                            Log.e(TAG, "onClick:delete SD " + selectVideoFileLs.get(i).getFileName());
                            // A thumbnail's video name is its name without the last extension, so
                            // a thumbnail named clip.mov.jpg maps to clip.mov.
                            if (selectVideoFileLs.get(i).getFileName().endsWith(".jpg")) {
                                videoThumname = selectVideoFileLs.get(i).getFileName();
                                videoName = videoThumname.substring(0, videoThumname.lastIndexOf("."));
                                logicWiFi.DeleteSdCarFile(videoName);
                            } else if (selectVideoFileLs.get(i).getFileName().endsWith(".mov")) {
                                logicWiFi.DeleteSdCarFile(videoName);
                                videoName = selectVideoFileLs.get(i).getFileName();
                                videoThumname = videoName + ".jpg";
                            }
                            // Both the video and the thumbnail name go to the card's delete for
                            // each selected item.
                            logicWiFi.DeleteSdCarFile(videoName);
                            logicWiFi.DeleteSdCarFile(videoThumname);
                            // Local copies matching either name are removed from the download
                            // folder, which is listed again for every selected item.
                            File recordFile = new File(logicWiFi.SdRecordDlPath);
                            File files[] = recordFile.listFiles();
                            for (int j = 0; j < files.length; j++) {
                                String name = files[j].getName();
                                if (name.equals(videoName) || name.equals(videoThumname)) {
                                    if (files[j] != null && files[j].exists()) {
                                        Log.e(TAG, "onClick: 本地");
                                        files[j].delete();
                                    }
                                }
                            }
                        }
                        count.removeAll(count);
                        selectVideoFileLs.clear();
                        // After the delete the screen leaves select mode, and both buttons are
                        // disabled once the adapter has no items left.
                        isSelect = false;
                        selector.setBackgroundResource(R.drawable.selectoff);
                        if (sdCardVideoAdapter.getCount() == 0) {
                            delete.setEnabled(false);
                            selector.setEnabled(false);
                        }
                    }
                }
        );
    }

    /**
     * Leaving select mode discards the whole selection in both the adapter and the list.
     */
    private void selectorVideo() {
        if (!isSelect) {
            isSelect = true;
            selector.setBackgroundResource(R.drawable.selectpress);
        } else {
            isSelect = false;
            selector.setBackgroundResource(R.drawable.selectoff);
            sdCardVideoAdapter.clear();
            selectVideoFileLs.clear();
        }
    }

    @Override
    public void sdBaseInfo(int recordNum, int picNum) {
        if (recordNum == 0){
            mHandler.obtainMessage(NULL).sendToTarget();
        }
        else {
            mHandler.obtainMessage(SHOWDIALOG, recordNum).sendToTarget();
        }
    }

    @Override
    public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] FileNodeArray, int AllCount, byte IsNewPro, int Even) {
        // A null or empty batch is ignored.
        if (FileNodeArray != null && FileNodeArray.length > 0) {
            Log.e(TAG, "sdFileListInfo: 11111111111111");
            // Even 0 or 1 starts a fresh listing; any other value appends, so one listing can
            // arrive over several batches.
            if (Even == 1 || Even == 0) {
                sdCarFilelist.clear();
            }
            for (int i = 0; i < FileNodeArray.length; i++) {
                sdCarFilelist.add(FileNodeArray[i]);
                Log.e(TAG, "FileNodeArray: " + FileNodeArray[i].FileName);
            }
            // Fetching starts when Even is 3 or 4, or when a single batch already holds all
            // AllCount nodes; with 5 nodes sent as 3 then 2, only the second batch can start it,
            // and only through Even.
            if (Even == 4 || Even == 3 || FileNodeArray.length == AllCount) {
                Log.e(TAG, "sdCarFilelist.size(): "+sdCarFilelist.size());
                mHandler.obtainMessage(DOWNLOAD).sendToTarget();
            }
        }
    }


    @Override
    public void downloadInfo(int even, byte fileType, int fileId, long fileSize, long recvSize, String fileName) {
        Log.e(TAG, "downloadInfo: "+even+" "+fileType+" "+fileId+" "+recvSize+" "+fileSize+" "+fileName );
        // A negative event resets the bar instead of computing a percentage.
        if (even < 0) {
            if (progressDialog != null)
                progressDialog.setProgress(0);
        } else {
            // Percentage of bytes received, for example 512000 of 2048000 gives 25.0, shown as 25.
            precent = ((recvSize * 1.0f) / (fileSize * 1.0f)) * 100.0f;
            Log.e(TAG, "downloadInfo: "+precent );
            if (progressDialog != null)
                progressDialog.setProgress((int) precent);
        }
        // Download completed
        if (even == 3 || even == 4) {
            Log.e(TAG, "downloadInfo: 下载完成");
            // A non-empty queue means this completion was a thumbnail: the head moves to
            // mSdRecList, the refresh bar advances, and either the next fetch or the grid reload
            // is posted.
            if (sdCarFilelist.size() > 0) {
                LogicWiFi.lgSdCarFileNode sdfilenote = sdCarFilelist.get(0);
                sdCarFilelist.remove(0);
                if (sdfilenote != null) {
                    mSdRecList.add(sdfilenote);
                    refreshDialog.setProgress(++picPostion);
                    if (sdCarFilelist.size() == 0) {
                        // the last one
                        Log.e(TAG, "downloadInfo: REFRESH");
                        // The refresh dialog closes before the reload is posted, since the last
                        // thumbnail has arrived.
                        dismissRefreshDialog();
                        mHandler.obtainMessage(REFRESH).sendToTarget();
                    }
                    else {
                        mHandler.obtainMessage(DOWNLOAD).sendToTarget();
                    }
                }
            }
            else {
                // download completed
                if(progressDialog.getProgress() == progressDialog.getMax()){
                    dismissDialog();
                    selectfile.setLoadmode(1);
                    mHandler.obtainMessage(PLAYVIDEO).sendToTarget();
                }
            }
        }
    }

    /**
     * A new dialog is built for each refresh; its maximum is set by the SHOWDIALOG case right
     * after it is shown.
     */
    private void showRefreshDialog(String refreshing) {
        refreshDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        refreshDialog.setCanceledOnTouchOutside(false);
        refreshDialog.setMessage(refreshing);
        refreshDialog.show();
    }

    /**
     * The field is cleared so later calls see that no dialog is open.
     */
    public void dismissRefreshDialog() {
        if (refreshDialog != null) {
            refreshDialog.dismiss();
            refreshDialog = null;
        }
    }

    /**
     * Builds the local path as the download folder plus the item name and strips a trailing .jpg
     * to reach the video; after positiveListener has shortened the name, the path is used as it
     * is.
     */
    private void playVideo(){
        Log.e(TAG, "playVideo: " );
        if (selectfile.getFileName()!=null){
            String videoThumpath = logicWiFi.SdRecordDlPath+selectfile.getFileName();
            String videopath;
            if (videoThumpath.endsWith(".jpg")){
                videopath = videoThumpath.substring(0,videoThumpath.lastIndexOf("."));
            }
            else {
                videopath = videoThumpath;
            }
            Log.e(TAG, "playVideo: "+videopath );
            Intent intent = new Intent(this, MyVideoPlayer.class);
            // The player reads its source from this static field, so it is set before the activity
            // starts.
            MyVideoPlayer.uri = videopath;    //打开的视频uri
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item and its view holder are fetched before branching, because select mode needs the
        // holder to show or hide the marker.
        selectfile = sdCardVideoAdapter.getItem(position);
        SdCardVideoAdapter.ViewHolder holder = (SdCardVideoAdapter.ViewHolder) view.getTag();
        if (!isSelect) {
            Log.e(TAG, "onItemClick: selectfile "+selectfile.getFileName());
            //不管是图片还是视频都能够，查看本地是否已经下载
            //查看下载目录
            if (!selectfile.getFileName().endsWith(".mov")){
                File sdvideofolder = new File(logicWiFi.SdRecordDlPath);
                File photofilesname[] = sdvideofolder.listFiles();
                boolean isVideo = false;
                String videoThumName = selectfile.getFileName().substring(0 ,selectfile.getFileName().lastIndexOf("."));
                for (int i = 0; i < photofilesname.length; i++ ) {
                    String videoname = photofilesname[i].getName();
                    if (videoThumName.equals(videoname)){
                        playVideo();
                        return;
                    }
                }
                if (!isVideo){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Tips");
                    // A null listener makes cancel only close the dialog.
                    builder.setNegativeButton("cancel", null);
                    builder.setPositiveButton("Download", positiveListener);
                    builder.create().show();
                }
                return;
            }
            // A .mov entry is played straight from its local path.
            playVideo();
        }

         else {
            // In select mode a tap toggles the marker, the adapter's number for this position, and
            // membership in selectVideoFileLs together.
            if (selectVideoFileLs.contains(selectfile)) {
                holder.image2.setVisibility(View.GONE);
                sdCardVideoAdapter.delNumber("" + position);
                selectVideoFileLs.remove(selectfile);
            } else {
                holder.image2.setVisibility(View.VISIBLE);
                sdCardVideoAdapter.addNumber("" + position);
                selectVideoFileLs.add(selectfile);
            }
        }
    }

    private List<String> count = new ArrayList<String>();
    /**
     * Strips the extension from the tapped thumbnail's name and stores the result back in
     * selectfile, so that playVideo later opens the video file; progress for the download arrives
     * in downloadInfo.
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int paramInt) {
            if (selectfile.getFileName() != null) {
                String name = selectfile.getFileName();
                String s = name.substring(0,name.lastIndexOf("."));
                Log.e(TAG, "开始下载 "+s);
                selectfile.setFilename(s);
                // The dialog is there before the board can report the end of the download.
                showDialog("Downloading");
                logicWiFi.SdCarFileDownloadStart(s);
            }
        }
    };


    /**
     * No maximum is set, so the bar keeps the default of 100 that the percentage in downloadInfo
     * fills.
     */
    private void showDialog(String refreshing) {
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(refreshing);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A pause that is not a finish, such as while the video player is in front, keeps the listener
     * registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for good: the board no longer reports to this screen.
        if (isFinishing()) {
            logicWiFi.setSdCardFileNoteListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Adapter contents are cleared before the activity is torn down.
        sdCardVideoAdapter.clear();
        super.onDestroy();
    }

    /**
     * Lists the download folder in the background, publishes each .jpg as a grid item on the UI
     * thread, and reports whether any item was found.
     */
    class AsyncLoadedVIdeoImage extends AsyncTask<Object, ScanTfImage, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {

            boolean result = false;
            File sdphotofolder = new File(logicWiFi.SdRecordDlPath);
            File photofilesname[] = sdphotofolder.listFiles();

            // An empty folder ends the scan with false, which disables the delete button.
            if (photofilesname.length == 0) {
                return false;
            }
            // 按文件的修改时间排序
            Arrays.sort(photofilesname,new Comparator<File>(){
                public int compare(File f1, File f2) {
                    long diff = f2.lastModified() - f1.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });

            for (int i = 0; i < photofilesname.length; i++) {
                // Directories and non-.jpg files are skipped, so videos reach the grid only
                // through their thumbnails.
                if (photofilesname[i].isFile()) {
                    File file = photofilesname[i];
                    //get thumbnail
                    String name = file.getName();
                    if (name.endsWith(".jpg")) {
                        String filePath = file.getAbsolutePath();
                        ScanTfImage loadImage = new ScanTfImage(filePath, null, name, 0 , 0);
                        publishProgress(loadImage);
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public void onProgressUpdate(ScanTfImage... value) {
            // Each published item is appended to the adapter, and the grid redraws once in
            // onPostExecute.
            Log.e(TAG, "onProgressUpdate: "+value[0].getFileName() );
            for (int i = 0; i < value.length; i++) {
                sdCardVideoAdapter.addFiles(value[i]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Delete stays disabled when no thumbnail was found; otherwise it is enabled and shown
            // with its unpressed background.
            if (!result) {
                delete.setEnabled(false);
                delete.setEnabled(false);
            } else {
                delete.setBackgroundResource(R.drawable.deleteoff);
                delete.setEnabled(true);

            }
            sdCardVideoAdapter.notifyDataSetChanged();
        }
    }
}
