/*
 * Pulls pictures from the drone's SD card over the LogicWiFi link, downloads them one at a time,
 * then shows the downloaded jpg files in a grid where they can be opened or deleted. initData
 * registers the activity as the card listener and asks for card info; sdBaseInfo opens a progress
 * dialog sized to the picture count, and sdFileListInfo fills sdCarFilelist and starts the first
 * download. Each finished download in downloadInfo pops the queue head and either asks for the
 * next file or, once the queue is empty, runs AsyncLoadedPhotoImage to scan the download folder
 * into sdCardAdapter. Listener callbacks hand UI work to mHandler as messages. Selection mode,
 * tracked by isSelect and selectFileLs, lets chosen pictures be removed from the grid, the card
 * and local storage.
 */
package com.sy.drone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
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

import butterknife.ButterKnife;

import com.zenvevan.lginterface.SdcardFileNoteListener;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;
import com.sy.dronesdcard.ScanImage;
import com.sy.mode.ScanTfImage;
import com.sy.mode.SdCardAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TFPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SdcardFileNoteListener {

    private static final String TAG = "123456";
    private GridView gridview;
    private Button icBack, delete, selector;
    private ImageView mPhotoicon;
    private SdCardAdapter sdCardAdapter;
    /**
     * True while the grid is in selection mode; taps then toggle items in selectFileLs instead of
     * opening them.
     */
    private boolean isSelect;
    private Toast toast;
    private ScanImage currentfile;
    /**
     * Download queue: the head is the file currently requested, and downloadInfo removes it when
     * that download completes.
     */
    private ArrayList<LogicWiFi.lgSdCarFileNode> sdCarFilelist;
    /**
     * Card nodes whose download finished; entries are only ever appended.
     */
    private ArrayList<LogicWiFi.lgSdCarFileNode> mSdPicList;
    private LogicWiFi logicWiFi;
    private boolean isPicNull = true;
    /**
     * Screen size copied from MainActivity when the activity is constructed; every size and margin
     * in initView is a fraction of X and Y, so zero values give zero-sized views.
     */
    private int X = MainActivity.width;
    private int Y = MainActivity.height;
    float precent = 0f;
    int picPostion = 0;
    /**
     * Message codes handled by mHandler.
     */
    private static final int DOWNLOAD = 100;
    private static final int REFRESH = 101;
    private static final int PRENCENT = 102;
    private static final int NULL= 103;
    private static final int SHOWDIALOG= 104;

    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the activity, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //下载列表中的第一个文件
                case DOWNLOAD:
                    Log.e(TAG, "handleMessage: DOWNLOAD");
                    // Only the head is requested; downloadInfo pops it on completion and posts the
                    // next DOWNLOAD.
                    if(sdCarFilelist.size()>0)
                    logicWiFi.SdCarFileDownloadStart(sdCarFilelist.get(0).FileName);
                    break;
                case REFRESH:
                    Log.e(TAG, "handleMessage: REFRESH");
                    // A fresh task every time, because an AsyncTask instance can execute only
                    // once.
                    new AsyncLoadedPhotoImage().execute();
                    break;
                case PRENCENT:
                    sdCardAdapter.notifyDataSetChanged();
                    break;
                case NULL:
                    Toast.makeText(TFPhotoActivity.this, "No Picture",Toast.LENGTH_SHORT).show();
                    break;
                case SHOWDIALOG:
                    showDialog("Refreshing");
                    // msg.obj is the boxed picture count from sdBaseInfo, so the dialog runs from
                    // 0 to picNum as picPostion grows.
                    int picNum = (Integer) msg.obj;
                    progressDialog.setMax(picNum);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * ProgressDialog for downloading pictures.
     */
    ProgressDialog progressDialog;

    private List<ScanTfImage> selectFileLs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filesphoto);
        ButterKnife.bind(this);
        // initView runs before initData so the adapter and buttons exist before any card callback
        // can reach them.
        logicWiFi = LogicWiFi.getInstance();
        initView();
        initData();
    }

    private void initView() {
        icBack = (Button) findViewById(R.id.back);
        delete = (Button) findViewById(R.id.delete);
        selector = (Button) findViewById(R.id.select);
        mPhotoicon = (ImageView) findViewById(R.id.photoicon);
        gridview = (GridView) findViewById(R.id.photo_files_grid_view);

        //照片图标.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Y / 10 * 1.4), Y / 10);
        params.setMargins((int) (X * 0.065), (int) (Y * 0.03), 0, 0);
        mPhotoicon.setBackgroundResource(R.drawable.photoicon);
        mPhotoicon.setLayoutParams(params);

        // Back button's right edge sits at 93.5% of X; with X = 1920 and Y = 1080 it is 122 x 75
        // with left edge 1672.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
        params1.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.05), 0, 0);
        icBack.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        // Delete sits two steps left of the back button, each step being a button width plus half
        // a button height: 1672.27 - 2 x 151.96 gives a left edge of 1368.
        params2.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51) * 2), (int) (Y * 0.05), 0, 0);
        delete.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        // Select sits one step left of the back button: 1672.27 - 151.96 gives a left edge of
        // 1520.
        params3.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51)), (int) (Y * 0.05), 0, 0);
        selector.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (X - X * 0.065 * 2), (int) (Y * 0.65));
        // The grid spans X minus two 6.5% margins, is 65% of Y high and starts below the button
        // row at 0.05Y + 0.14Y; its spacing of 0.02Y is 21 px when Y = 1080.
        params4.setMargins((int) (X * 0.065), (int) (Y * 0.05 + Y * 0.07 * 2), 0, 0);
        gridview.setHorizontalSpacing((int) (Y * 0.6 / 30));
        gridview.setVerticalSpacing((int) (Y * 0.6 / 30));
        gridview.setLayoutParams(params4);

        icBack.setOnClickListener(this);
        selector.setOnClickListener(this);
        delete.setOnClickListener(this);
        sdCardAdapter = new SdCardAdapter(this);
        gridview.setAdapter(sdCardAdapter);
        gridview.setOnItemClickListener(this);
    }

    private void initData() {
        sdCarFilelist = new ArrayList<>();
        mSdPicList = new ArrayList<>();

        //读取SD卡图片
        if (logicWiFi.IsConnect() == 1 && logicWiFi.IsCtrlPrivilege()) {
            //设置SD卡监听
            logicWiFi.setSdCardFileNoteListener(this);
            // The results of these two requests come back through the listener methods below.
            logicWiFi.GetSdCarBasicInfo();
            logicWiFi.GetSdCarPathInfo(0);

        }
    }

    /**
     * Replaces the progressDialog field, so only the newest dialog can be dismissed by
     * dismissDialog.
     */
    private void showDialog(String message) {
        /**
         * Create ProgressDialog for picture downloading.
         */

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * Dismiss created ProgressDialog.
     */
    public void dismissDialog() {
        // Nulling the field makes later downloadInfo calls skip progress updates.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void sdBaseInfo(int recordNum, int picNum) {
        // Posts to mHandler instead of touching views here, so the toast or dialog is built on the
        // handler's thread.
        Log.e(TAG, "sdBaseInfo: "+recordNum+" "+picNum);
        // picNum 0 only shows a toast and creates no dialog.
        if (picNum == 0)
                 mHandler.obtainMessage(NULL).sendToTarget();
       else
            mHandler.obtainMessage(SHOWDIALOG,picNum).sendToTarget();
    }

    @Override
    public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] FileNodeArray, int AllCount, byte IsNewPro, int Even) {

        // Even 0 or 1 starts a new list and clears the queue; other values append this batch to
        // it.
        if ((FileNodeArray != null) && (FileNodeArray.length > 0)) {
            if (Even == 1 || Even == 0) {
                sdCarFilelist.clear();
            }

            for (int i = 0; i < FileNodeArray.length; i++) {
                sdCarFilelist.add(FileNodeArray[i]);
                Log.e(TAG, "sdFileListInfo: "+FileNodeArray[i].FileName );
            }
       // Downloading starts when Even is 3 or 4, or when a single batch already holds every file,
       // for example 12 nodes with AllCount 12.
       if (Even == 4 || Even == 3 ||FileNodeArray.length == AllCount){
           mHandler.obtainMessage(DOWNLOAD).sendToTarget();
       }
        }
    }
    @Override
    public void downloadInfo(int even, byte fileType, int fileId, long fileSize, long recvSize, String fileName) {
        Log.e(TAG, "downloadInfo: "+even+" " +fileType+" "+fileId+ " "+fileSize+ " "+recvSize+" "+fileName );
        // Even 3 and 4 mark a finished download; any other value is only logged.
        if (even == 3 || even == 4) {
            Log.e(TAG, "downloadInfo: 下载完成");
            // The finished file is taken to be the queue head, which holds because only the head
            // is ever requested.
            if (sdCarFilelist.size() > 0) {
                LogicWiFi.lgSdCarFileNode lgSdCarFileNode = sdCarFilelist.get(0);//Get and remove the head of the list;
                sdCarFilelist.remove(0);
                if (lgSdCarFileNode != null) {
                    // progressDialog is null when picNum was 0 or the dialog was dismissed.
                    // picPostion counts completed downloads and is never reset, so it also counts
                    // across refreshes.
                    ++picPostion;
                    if (progressDialog != null) {
                        progressDialog.setProgress(picPostion);
                    }
                    mSdPicList.add(lgSdCarFileNode);
                    // Last file done: the dialog is closed before the folder scan repopulates the
                    // grid.
                    if (sdCarFilelist.size() == 0) {
                        Log.e(TAG, "downloadInfo: REFRESH");
                        dismissDialog();
                        mHandler.obtainMessage(REFRESH).sendToTarget();
                    } else {

                        mHandler.obtainMessage(DOWNLOAD).sendToTarget();
                    }
                }
            }

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select:
                selectorPhoto();
                break;
            case R.id.delete:
                deletePhoto();

                break;
            default:
                break;
        }
    }

    /**
     * 删除.
     */
    private void deletePhoto() {
        // Outside selection mode the delete button does nothing.
        if (isSelect) {
            if (selectFileLs.isEmpty()) {
                // The previous toast is cancelled so repeated taps replace it instead of queuing
                // several toasts.
                if (toast == null) {
                    toast = Toast.makeText(TFPhotoActivity.this, "Select Picture", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast.cancel();
                    toast = Toast.makeText(TFPhotoActivity.this, "Select Picture", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {

                // 弹出确认删除的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this).setTitle(
                        "Tips");
                // Both setters return the same builder, so the two buttons end up on the one
                // dialog that is shown.
                setPositiveButton(builder);
                setNegativeButton(builder).create().show();

            }
        }
    }

    /**
     * 设置取消按钮.
     */
    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
        // Cancel only closes the dialog; the selection stays as it was.
        return builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * 设置确定按钮.
     */
    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
        return builder.setPositiveButton("delete",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entries are first dropped from the adapter, then each one is deleted
                        // on the card by file name and, if it has a local path, from local
                        // storage.
                        sdCardAdapter.deletePhoto(selectFileLs);
                        if (!selectFileLs.isEmpty()) {

                            for (int i = 0; i < selectFileLs.size(); i++) {

                                //删除SD卡中的图片
                                logicWiFi.DeleteSdCarFile(selectFileLs.get(i).getFileName());

                                //删除本地图片
                                if (selectFileLs.get(i).getPhotoPath() != null) {
                                    File filev = new File(selectFileLs.get(i).getPhotoPath());
                                    Log.e(TAG, "onClick: delete " + selectFileLs.get(i).getPhotoPath());
                                    if (filev.exists()) {//如果文件存在
                                        Log.e(TAG, "onClick: delete " + selectFileLs.get(i).getPhotoPath());
                                        filev.delete();
                                    }
                                }
                            }
                            // After deleting, selection mode ends; if the grid is now empty,
                            // delete and select are both disabled.
                            selectFileLs.clear();
                            isSelect = false;
                            selector.setBackgroundResource(R.drawable.selectoff);
                            if (sdCardAdapter.getCount() == 0) {
                                delete.setEnabled(false);
                                selector.setEnabled(false);
                            }
                        }
                    }
                });
    }

    /**
     * 更新相册.
     */
    private void updateGallery(String filename) {
        // Asks the media scanner to index the given file; the completion callback ignores its
        // result.
        MediaScannerConnection.scanFile(this,
                new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * 选择照片.
     */
    private void selectorPhoto() {
        // Each tap toggles selection mode; leaving it calls sdCardAdapter.clear() and empties
        // selectFileLs.
        if (!isSelect) {
            isSelect = true;
            Log.e(TAG, "selectorPhoto: isSelect = true");
            selector.setBackgroundResource(R.drawable.selectpress);
        } else {
            Log.e(TAG, "selectorPhoto: isSelect = false");
            isSelect = false;
            selector.setBackgroundResource(R.drawable.selectoff);
            sdCardAdapter.clear();
            selectFileLs.removeAll(selectFileLs);
        }
    }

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
        sdCardAdapter.clear();
        super.onDestroy();
    }

    /**
     * Scans the local download folder off the UI thread, publishes each jpg to the adapter on the
     * UI thread, then sets the delete button from the outcome.
     */
    class AsyncLoadedPhotoImage extends AsyncTask<Object, ScanTfImage, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;
            Log.e(TAG, "异步加载sd图片");
            File sdphotofolder = new File(logicWiFi.SdPhotoDlPath);

            // listFiles returns null when the folder is missing or is not a directory; that case
            // and an empty folder both report false.
            File[] photofilesname = sdphotofolder.listFiles();
            if (photofilesname == null || photofilesname.length == 0) {
                return false;
            } else {
                // 按修改时间从新到旧排序
                Arrays.sort(photofilesname, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Newest first: with f1 modified at 1000 and f2 at 2000, diff is 1000 and
                        // the result 1 places f2 before f1; comparing the sign avoids casting a
                        // long difference to int.
                        long diff = f2.lastModified() - f1.lastModified();
                        if (diff > 0) return 1;
                        else if (diff == 0) return 0;
                        else return -1;
                    }
                });
                for (int i = 0; i < photofilesname.length; i++) {
                    if (photofilesname[i].isFile()) {
                        File file = photofilesname[i];
                        String name = file.getName();
                        // The suffix test is case-sensitive, so a name such as "A.JPG" is skipped.
                        if (name.endsWith(".jpg")) {
                            String filePath = file.getAbsolutePath();
                            ScanTfImage loadImage = new ScanTfImage(filePath, null, name, 3, 100);
                            // publishProgress hands the item to onProgressUpdate on the UI thread,
                            // where the adapter is changed.
                            publishProgress(loadImage);
                            // True as soon as at least one jpg is found.
                            result = true;
                        }
                    }
                }
                return result;
            }

        }

        @Override
        public void onProgressUpdate(ScanTfImage... value) {
            Log.e(TAG, "onProgressUpdate: " + value[0].getFileName());
            for (int i = 0; i < value.length; i++) {
                sdCardAdapter.addFiles(value[i]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no pictures delete stays disabled; otherwise it is enabled with its normal
            // background, and the grid redraws once after all additions.
            if (!result) {
                delete.setEnabled(false);
                delete.setEnabled(false);
            } else {
                delete.setBackgroundResource(R.drawable.deleteoff);
                delete.setEnabled(true);
            }
            sdCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap toggles the holder's image2 marker, the position string in the
        // adapter and the item in selectFileLs; membership uses ScanTfImage's equals.
        ScanTfImage currentfile = sdCardAdapter.getItem(position);
        final SdCardAdapter.ViewHolder holder = (SdCardAdapter.ViewHolder) view.getTag();
        if (isSelect) {
            if (selectFileLs.contains(currentfile)) {
                holder.image2.setVisibility(View.GONE);
                sdCardAdapter.delNumber(position + "");
                selectFileLs.remove(currentfile);
            } else {
                holder.image2.setVisibility(View.VISIBLE);
                sdCardAdapter.addNumber(position + "");
                selectFileLs.add(currentfile);
            }
        } else {
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            Log.e(TAG, "onItemClick: "+sdCardAdapter.getItem(position).getPhotoPath());
            localIntent.setDataAndType(Uri.parse("file://" + sdCardAdapter.getItem(position).getPhotoPath()), "image/*");
            startActivity(localIntent);
        }
    }

}
