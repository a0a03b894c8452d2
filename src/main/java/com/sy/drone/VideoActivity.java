/*
 * Lists recorded videos from the record folder as a grid of their .jpg thumbnails, plays a tapped
 * video, and in select mode marks and deletes several at once. AsyncLoadedImage scans the folder
 * off the UI thread, pairs each .mov or .mp4 with a same-named .jpg, appends the video path to
 * videolisttrue and publishes the thumbnail to the VideoAdapter, so grid position i and
 * videolisttrue index i name the same recording. The isSelect flag, toggled by the select button,
 * decides whether a tap plays a video or toggles its mark. selectFileLs and selectVideoPaths grow
 * and shrink together and are consumed by the delete dialog.
 */
package com.sy.drone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoActivity extends BaseActivity {
    /**
     * Screen size is read from MainActivity's static fields when the activity is constructed;
     * every size and margin below is a fraction of these two values.
     */
    private int X = MainActivity.width;
    private int Y = MainActivity.height;
    /**
     * Path of the last tapped video, kept in a static field.
     */
    public static String videoPath;
    RelativeLayout layout;
    private Button fileback, delete, select;
    private ImageView photoicon;
    private GridView grid;
    public VideoAdapter saImageItems;
    /**
     * True while in select mode; taps then toggle marks instead of starting playback.
     */
    private boolean isSelect = false;

    /**
     * Marked thumbnails and their video paths, kept in step: each tap adds to or removes from both
     * lists.
     */
    private List<LoadVideo> selectFileLs = new ArrayList<LoadVideo>();
    /**
     * Scratch lists filled only by the loader with every decoded .jpg and every .mov/.mp4 path in
     * the folder; they are matched against each other afterwards.
     */
    private List<LoadVideo> photolist = new ArrayList<LoadVideo>();
    private List<String> videolist = new ArrayList<String>();
    // Filled by the loader's thread while taps read it on the UI thread.
    private List<String> videolisttrue = Collections.synchronizedList(new ArrayList<String>());
    private List<String> selectVideoPaths = new ArrayList<String>();

    LoadVideo loadimg;
    /**
     * Folder scanned for recordings; the loader creates it when it is missing.
     */
    String path = FileManageSys.get_record_path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filesphoto);
        fileback = (Button) findViewById(R.id.back);
        delete = (Button) findViewById(R.id.delete);
        select = (Button) findViewById(R.id.select);
        photoicon = (ImageView) findViewById(R.id.photoicon);
        grid = (GridView) findViewById(R.id.photo_files_grid_view);
        // The icon is Y/10 wide and Y/14 tall using integer division; for Y = 1080 that gives 108
        // by 77 pixels, placed 6.5% of the width in from the left.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (Y / 10 * 1), Y / 14);
        params.setMargins((int) (X * 0.065), (int) (Y * 0.1), 0, 0);
        photoicon.setBackgroundResource(R.drawable.recordicon);
        photoicon.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                (int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
        // The left margin is 0.935X minus the button width, so the back button's right edge sits
        // 6.5% in from the right and mirrors the icon on the left.
        params1.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626),
                (int) (Y * 0.1), 0, 0);
        fileback.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                (int) (Y * 0.1 * 1.51), (int) (Y * 0.07));
        // Select sits about two button-plus-gap steps left of the back button and delete about one
        // step, so the three buttons line up from right to left.
        params2.setMargins((int) (X * 0.89 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51) * 2), (int) (Y * 0.1), 0, 0);
        select.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                (int) (Y * 0.1 * 1.52), (int) (Y * 0.07));
        params3.setMargins((int) (X * 0.905 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51)), (int) (Y * 0.1), 0, 0);
        delete.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                (int) (X - (X * 0.065) * 2), (int) (Y * 0.65));
        params4.setMargins((int) (X * 0.065), (int) (Y * 0.08 + Y * 0.07 * 2),
                0, 0);
        // Spacing is Y*0.02, which is 21 pixels for Y = 1080; VideoAdapter subtracts the same
        // amount when it sizes rows.
        grid.setHorizontalSpacing((int) (Y * 0.6 / 30));
        grid.setVerticalSpacing((int) (Y * 0.6 / 30));
        grid.setLayoutParams(params4);

        fileback.setOnClickListener(new BackListener());
        delete.setOnClickListener(new DeleteListener());
        select.setOnClickListener(new SelectListener());

        // The task starts before the adapter exists, but progress updates are posted to the UI
        // thread and run only after onCreate returns, when saImageItems is already set.
        new AsyncLoadedImage().execute();

        saImageItems = new VideoAdapter(this);
        grid.setAdapter(saImageItems);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // The grid index selects the thumbnail and, through videolisttrue, the video,
                // which relies on the loader adding both in the same order.
                loadimg = saImageItems.getItemL(position);
                VideoAdapter.ViewHolder holder = (VideoAdapter.ViewHolder) view.getTag();

                videoPath = videolisttrue.get(position);
                if (isSelect) {
                    // A second tap on a marked item unmarks it. The position is stored in the
                    // adapter as a string so getView can redraw the check icon on recycled views.
                    if (selectFileLs.contains(loadimg)) {
                        holder.image2.setVisibility(View.GONE);
                        saImageItems.delNumber("" + position);
                        selectFileLs.remove(loadimg);
                        selectVideoPaths.remove(videoPath);
                    } else {
                        holder.image2.setVisibility(View.VISIBLE);
                        saImageItems.addNumber("" + position);
                        selectFileLs.add(loadimg);
                        selectVideoPaths.add(videoPath);
                    }
                } else {
                    // The playback path is handed to MyVideoPlayer through its static uri field
                    // rather than through an intent extra.
                    MyVideoPlayer.uri = videoPath;
                    Intent intent = new Intent(VideoActivity.this,
                            MyVideoPlayer.class);
                    startActivity(intent);

                }
            }

        });

    }

    class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            VideoActivity.this.finish();
        }

    }

    /**
     * Toggles select mode. Entering is refused while the grid is empty; leaving clears the
     * adapter's check marks and both selection lists, so no stale marks carry into the next
     * session.
     */
    class SelectListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (!isSelect) {
                if (!(saImageItems.getCount() == 0)) {
                    isSelect = true;
                    select.setBackgroundResource(R.drawable.selectpress);

                }
            } else {
                isSelect = false;
                select.setBackgroundResource(R.drawable.selectoff);
                delete.setBackgroundResource(R.drawable.deleteoff);
                if (!(saImageItems.getCount() == 0)) {
                    saImageItems.clear();
                    selectFileLs.removeAll(selectFileLs);
                    selectVideoPaths.removeAll(selectVideoPaths);

                }
            }
        }

    }

    /**
     * Acts only in select mode. With nothing marked it shows a toast; otherwise it asks for
     * confirmation before anything is removed.
     */
    class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (isSelect) {
                delete.setBackgroundResource(R.drawable.delete_bg);
                if (selectFileLs.isEmpty()) {
                    Toast.makeText(VideoActivity.this, "Select Video",
                            Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this)
                            .setTitle("Tips");
                    setPositiveButton(builder);
                    setNegativeButton(builder);
                    builder.create().show();
                }
            }

        }

    }

    /**
     * The confirm button removes the marked thumbnails from the grid and deletes each .jpg and
     * video file from disk. It also drops the paths from videolisttrue, so grid positions and
     * video indexes stay aligned, and then leaves select mode.
     */
    private AlertDialog.Builder setPositiveButton(
            AlertDialog.Builder builder) {
        return builder.setPositiveButton("delete",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectFileLs holds the .jpg thumbnails, and selectVideoPaths the
                        // matching video paths. Both sets of files are deleted.
                        saImageItems.deletePhoto(selectFileLs);
                        // Each deleted path is passed to the media scanner so the system media
                        // index notices the removal.
                        for (LoadVideo loadimg : selectFileLs) {
                            File file = new File(loadimg.getFileName());
                            file.delete();
                            updateGallery(file.getAbsolutePath());
                        }
                        // Calling removeAll with the list itself empties it.
                        selectFileLs.removeAll(selectFileLs);
                        for (String img : selectVideoPaths) {
                            if (videolisttrue.contains(img)) {
                                videolisttrue.remove(img);
                            }
                        }
                        for (String itemvideo : selectVideoPaths) {
                            File file = new File(itemvideo);
                            file.delete();
                            updateGallery(file.getAbsolutePath());
                        }
                        selectVideoPaths.removeAll(selectVideoPaths);
                        isSelect = false;
                        select.setBackgroundResource(R.drawable.selectoff);
                        delete.setBackgroundResource(R.drawable.deleteoff);

                    }
                });
    }

    /**
     * Cancel does nothing beyond closing the dialog, so the marks and select mode remain.
     */
    private AlertDialog.Builder setNegativeButton(
            AlertDialog.Builder builder) {
        return builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Asks the media scanner to rescan one path. The completion callback is empty, so the call
     * returns at once and nothing waits for the scan.
     */
    private void updateGallery(String filename) {
        MediaScannerConnection.scanFile(this, new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Pairs a thumbnail's file path with its decoded bitmap. Only hashCode is overridden, so
     * equals stays identity-based and list lookups such as contains and remove match the same
     * instance, not another one with the same name.
     */
    public class LoadVideo {
        private String fileName;
        private Bitmap bitmap;

        public LoadVideo() {
        }

        public LoadVideo(String fileName, Bitmap bitmap) {
            this.fileName = fileName;
            this.bitmap = bitmap;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public int hashCode() {
            return (this.getFileName()).hashCode();
        }
    }

    class AsyncLoadedImage extends AsyncTask<Object, LoadVideo, Boolean> {


        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            File file = new File(path);
            // Creating a missing folder leaves an empty listing, so the task ends with the "No
            // Video" toast.
            if (!file.exists())
                file.mkdirs();

            final File[] files = file.listFiles();
            // listFiles returns null when the path can't be listed; result then stays false.
            if (files == null)
                return result;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String filename = files[i].getName();
                    if (filename.endsWith(".mov") || filename.endsWith(".mp4")) {
                        String filePath = files[i].getAbsolutePath();

                        videolist.add(filePath);
                    }
                    if (filename.endsWith(".jpg")) {

                        String filePath = files[i].getAbsolutePath();
                        Bitmap bitmap;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, which is a quarter of the pixels.
                        options.inSampleSize = 2;

                        bitmap = BitmapFactory.decodeFile(filePath, options);

                        // Unreadable images decode to null and are left out, so their videos are
                        // never listed.
                        if (bitmap != null) {
                            LoadVideo loadImage = new LoadVideo(filePath, bitmap);
                            photolist.add(loadImage);

                        }
                    }
                }
            }

            // A video is listed only if a .jpg thumbnail with the same base name exists
            for (String itemv : videolist) {
                // Dropping the last four characters strips the extension: /rec/a.mp4 and
                // /rec/a.jpg both become /rec/a and match.
                String itemvname = itemv.substring(0, itemv.length() - 4);
                for (LoadVideo itemp : photolist) {
                    String itempname = itemp.getFileName().substring(0, itemp.getFileName().length() - 4);

                    if (itemvname.equals(itempname)) {
                        videolisttrue.add(itemv);
                        // Adding the path and publishing its thumbnail together keeps
                        // videolisttrue and the adapter in the same order; break stops at the
                        // first matching thumbnail.
                        publishProgress(itemp);

                        result = true;
                        break;
                    }
                }

            }

            return result;
        }

        @Override
        public void onProgressUpdate(LoadVideo... value) {
            for (LoadVideo loadVideo : value) {
                saImageItems.addPhoto(loadVideo);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result is false only when no video found a thumbnail.
            if (!result) {
                Toast.makeText(VideoActivity.this, "No Video",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
