/*
 * Shows the .jpg files of the snapshot folder in a grid, sized from the screen dimensions
 * MainActivity stores, and fills it off the main thread with AsyncLoadedImage, which sorts the
 * files newest first and hands each match to the adapter. The select button toggles a mode in
 * which taps mark items both in the adapter and in selectFileLs; outside that mode a tap opens the
 * picture in another app. Delete acts only in select mode with at least one item marked, and after
 * confirmation drops the items from the grid, deletes their files and leaves select mode.
 */
package com.sy.drone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sy.mode.ScanTfImage;
import com.sy.mode.SdCardAdapter;
import com.zenvevan.ffcamlib.MyToast;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's photos: a grid of the photo folder, newest first, to open or to select and delete.
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Copied from MainActivity when the activity object is constructed, so those statics must be
     * set before it starts; every size and margin below is a fraction of these two.
     */
    private int X = MainActivity.width;
    private int Y = MainActivity.height;
    private Button icBack, delete, selector;
    private SdCardAdapter adapter;
    /**
     * isSelect and selectFileLs go together: every path that turns isSelect off also empties
     * selectFileLs.
     */
    private boolean isSelect;
    private List<ScanTfImage> selectFileLs = new ArrayList<ScanTfImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filesphoto);
        icBack = (Button) findViewById(R.id.back);
        delete = (Button) findViewById(R.id.delete);
        selector = (Button) findViewById(R.id.select);
        ImageView photoicon = (ImageView) findViewById(R.id.photoicon);
        GridView gridview = (GridView) findViewById(R.id.photo_files_grid_view);

        // The icon is a tenth of the screen height tall and 1.4 times as wide; with Y = 480 that
        // is 67 by 48.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Y / 10 * 1.4), Y / 10);
        params.setMargins((int) (X * 0.065), (int) (Y * 0.03), 0, 0);
        photoicon.setBackgroundResource(R.drawable.photoicon);
        photoicon.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.626), (int) (Y * 0.07));
        // The back button's right edge sits at 93.5% of the width, mirroring the icon's 6.5% left
        // margin, so its left margin is that edge minus its own width; with X = 800 and Y = 480
        // the button is 54 wide at margin 693.
        params1.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626), (int) (Y * 0.05), 0, 0);
        icBack.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        // Buttons step leftward from back in slots of one button width plus half a button height;
        // select is one slot left and delete two. With Y = 480 a slot is about 67.5, giving
        // margins of 625 for select and 558 for delete.
        params2.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51) * 2), (int) (Y * 0.05), 0, 0);
        delete.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (Y * 0.07 * 1.51), (int) (Y * 0.07));
        params3.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - (Y * 0.07 / 2 + Y * 0.07 * 1.51)), (int) (Y * 0.05), 0, 0);
        selector.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (X - X * 0.065 * 2), (int) (Y * 0.65));
        // The grid starts below the button row (its top margin plus two button heights, 91 for Y =
        // 480) and spans the width between the 6.5% side margins.
        params4.setMargins((int) (X * 0.065), (int) (Y * 0.05 + Y * 0.07 * 2), 0, 0);
        // Spacing is 2% of the screen height, 9 px when Y = 480.
        gridview.setHorizontalSpacing((int) (Y * 0.6 / 30));
        gridview.setVerticalSpacing((int) (Y * 0.6 / 30));
        gridview.setLayoutParams(params4);

        icBack.setOnClickListener(this);
        selector.setOnClickListener(this);
        delete.setOnClickListener(this);
        adapter = new SdCardAdapter(this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        // The rows reach the adapter one by one through onProgressUpdate; the grid is refreshed
        // once at the end.
        new AsyncLoadedImage().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select:
                // Turning select off drops all marks, in the adapter and in selectFileLs, so no
                // stale selection carries into the next round.
                isSelect = !isSelect;
                selector.setBackgroundResource(isSelect ? R.drawable.selectpress : R.drawable.selectoff);
                if (!isSelect) {
                    adapter.clear();
                    selectFileLs.clear();
                }
                break;
            case R.id.delete:
                // Outside select mode delete does nothing; in it, an empty selection only shows a
                // toast.
                if (!isSelect) {
                    break;
                }
                if (selectFileLs.isEmpty()) {
                    MyToast.showtoast(this, "Select Picture");
                } else {
                    new AlertDialog.Builder(this).setTitle("Tips")
                            .setPositiveButton("delete", deleteListener)
                            .setNegativeButton("cancel", null)
                            .create().show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the dialog's delete button: the adapter drops the marked items, each marked file is
     * then deleted from storage, and the selection and select button go back to the off state.
     */
    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            adapter.deletePhoto(selectFileLs);
            for (ScanTfImage image : selectFileLs) {
                new File(image.getPhotoPath()).delete();
            }
            selectFileLs.clear();
            isSelect = false;
            selector.setBackgroundResource(R.drawable.selectoff);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped view's tag is the adapter's ViewHolder, whose image2 is toggled here directly
        // as the selection mark, while addNumber and delNumber record the position as a string in
        // the adapter.
        ScanTfImage currentfile = adapter.getItem(position);
        SdCardAdapter.ViewHolder holder = (SdCardAdapter.ViewHolder) view.getTag();
        if (isSelect) {
            if (selectFileLs.contains(currentfile)) {
                holder.image2.setVisibility(View.GONE);
                adapter.delNumber(position + "");
                selectFileLs.remove(currentfile);
            } else {
                holder.image2.setVisibility(View.VISIBLE);
                adapter.addNumber(position + "");
                selectFileLs.add(currentfile);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + currentfile.getPhotoPath()), "image/*");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's state before the activity is torn down.
        adapter.clear();
        super.onDestroy();
    }

    /**
     * Lists the .jpg files of the photo folder, newest first.
     */
    class AsyncLoadedImage extends AsyncTask<Object, ScanTfImage, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            // listFiles returns null when the folder is missing or not a directory; then nothing
            // is added and the task reports false.
            File[] files = new File(FileManageSys.get_snapshot_path()).listFiles();
            if (files == null) {
                return false;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments are reversed so larger timestamps come first: a file modified at
                    // 2000 ms sorts before one at 1000 ms.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            boolean result = false;
            for (File file : files) {
                // Only regular files whose name ends exactly in ".jpg" qualify, so "A.JPG" or
                // "c.png" are skipped; result turns true once any file qualifies.
                if (file.isFile() && file.getName().endsWith(".jpg")) {
                    publishProgress(new ScanTfImage(file.getAbsolutePath(), null, file.getName(), 3, 100));
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ScanTfImage... values) {
            for (ScanTfImage image : values) {
                // onProgressUpdate runs on the main thread, so the adapter is only changed there,
                // never from doInBackground.
                adapter.addFiles(image);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Refreshes the grid whatever the result, including when nothing was found.
            adapter.notifyDataSetChanged();
        }
    }
}
