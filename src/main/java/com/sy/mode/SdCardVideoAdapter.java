/*
 * Works like the photo adapter but for video items. Each cell shows the item's photoPath picture
 * as a thumbnail, a check icon for selected positions, and a flag icon shown on every cell. Items
 * enter through addFiles, and selection changes through addNumber, delNumber and clear.
 * deletePhoto removes items and resets the selection. picNumber is static, so every instance of
 * this class shares it, but it is separate from SdCardAdapter's list.
 */
package com.sy.mode;

import android.content.Context;
import android.net.Uri;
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
 * @Classname SdCardVideoAdapter
 * @PackageName com.sy.mode
 */
public class SdCardVideoAdapter extends BaseAdapter {

    /**
     * Holds selected positions as strings such as "0", and duplicates are allowed because
     * addNumber does not check.
     */
    public static List<String> picNumber = new ArrayList<String>();//存放position;
    public static class ViewHolder{
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
    }
    private final Context context;
    /**
     * Captured from MainActivity.height at construction, and the cell height below is computed
     * from this copy.
     */
    private int Y = MainActivity.height;
    private ScanTfImage scanImage;
    private ArrayList<ScanTfImage> list = new ArrayList<ScanTfImage>();   //创建集合，集合里面的类型是ScanTfImage

    public SdCardVideoAdapter(Context context) {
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
            holder.image3 = (ImageView) convertView.findViewById(R.id.flag_image);
            // Made visible only on inflation, and recycled cells keep it visible because nothing
            // hides it.
            holder.image3.setVisibility(View.VISIBLE);
            // About 0.315 of Y: Y = 2000 gives (1300 - 40) / 2 = 630.
            holder.image1.getLayoutParams().height = (int) ((0.65 * this.Y - 0.60 * this.Y / 30.0) / 2);
            holder.image2.setImageResource(R.drawable.selecticon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getPhotoPath supplies the thumbnail image, and the video path is not read for display.
        holder.image1.setImageURI(Uri.parse(list.get(position).getPhotoPath()));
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
     * @param scanImage
     */
    public void addFiles(ScanTfImage scanImage) {
        // There is no notifyDataSetChanged here, so callers must notify after adding items.
        list.add(scanImage);
    }

    /**
     * 清楚position;
     */
    public void clear() {
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    /**
     * 删除position;
     *
     * @param position
     */
    public void delNumber(String position) {
        // remove(Object) deletes one equal string, so a position added twice needs two calls.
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
        // Matches by equals, which is identity for ScanTfImage, then clears all selections because
        // positions shift.
        list.removeAll(selectFileLs);
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }
}
