/*
 * Supplies grid cells for a list of ScanTfImage items. getView inflates or reuses a cell, loads
 * the picture from the item's photo path, and shows a check icon when that position is in
 * picNumber. Callers add items with addFiles, toggle selection with addNumber and delNumber, and
 * remove chosen items with deletePhoto, which also drops every selection. picNumber is static, so
 * all instances of this adapter share one selection list.
 */
package com.sy.mode;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvevan.tyco.R;
import com.sy.drone.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Classname SdCardAdapter
 * @PackageName com.sy.mode
 */
public class SdCardAdapter extends BaseAdapter {

    /**
     * Positions are kept as decimal strings, for example "3", and getView matches them with "" +
     * position.
     */
    public static List<String> picNumber = new ArrayList<String>();//存放position;
    public  static class ViewHolder{
        public ImageView image1;
        public ImageView image2;
    }
    private final Context context;
    /**
     * Read once when the adapter is built, so later changes to MainActivity.height do not reach
     * it.
     */
    private int Y = MainActivity.height;
    private ScanTfImage mScanTfImage;
    private ArrayList<ScanTfImage> list = new ArrayList<ScanTfImage>();//创建集合，集合里面的类型是ScanTfImage

    public SdCardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScanTfImage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.imagelayout, null);
            holder.image1 = (ImageView) convertView.findViewById(R.id.snapshot_image);
            holder.image2 = (ImageView) convertView.findViewById(R.id.check_image);
            // Equals 0.315 of Y: for Y = 1080, (702 - 21.6) / 2 = 340.2, which is cast to 340. It
            // is set only on inflation, so recycled cells keep the height they got.
            holder.image1.getLayoutParams().height = (int) ((0.65 * this.Y - 0.60 * this.Y / 30.0) / 2);
            holder.image2.setImageResource(R.drawable.selecticon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, including reused cells, so the previous item's picture is replaced.
        holder.image1.setImageURI(Uri.parse(list.get(position).getPhotoPath()));
        Log.e("123456", "getView: " +  list.get(position).getPhotoPath());
        if (picNumber.contains("" + position)) {
            holder.image2.setVisibility(View.VISIBLE);
        } else {
            holder.image2.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 添加图片文件
     *
     * @param SdCardImage
     */
    public void addFiles(ScanTfImage SdCardImage) {
        // Does not call notifyDataSetChanged, so the caller must do so before the grid shows new
        // items.
        list.add(SdCardImage);
    }

    /**
     * 清楚position;
     */
    public void clear() {
        // Removing the list from itself empties it.
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    /**
     * 删除position;
     *
     * @param position
     */
    public void delNumber(String position) {
        // Removes only the first matching string, so if addNumber added the same position twice
        // the check icon stays visible.
        picNumber.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 添加position
     *
     * @param position
     */
    public void addNumber(String position) {
        picNumber.add(position);
        notifyDataSetChanged();
    }


    /**
     * 根据外部传入的文件列表，删除文件数据
     *
     * @param selectFileLs
     */
    public void deletePhoto(List<ScanTfImage> selectFileLs) {
        // ArrayList.removeAll matches with equals, which ScanTfImage leaves as object identity, so
        // only the same instances given to addFiles are removed.
        list.removeAll(selectFileLs);
        // After removal, stored positions would point at shifted items, so every selection is
        // cleared.
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }
}
