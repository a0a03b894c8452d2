/*
 * Backs the video grid: picList holds the thumbnails in display order, and picNumber holds the
 * marked positions as decimal strings. VideoActivity appends thumbnails, toggles marks and removes
 * deleted items through these methods. getView draws each bitmap and shows the check icon only for
 * positions listed in picNumber, so marks survive view recycling.
 */
package com.sy.drone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvevan.tyco.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private List<VideoActivity.LoadVideo> picList = new ArrayList<VideoActivity.LoadVideo>();
    /**
     * Positions are stored as strings, so remove(String) in delNumber removes by value rather than
     * by index.
     */
    private List<String> picNumber = new ArrayList<String>();
    private int Y = MainActivity.height;

    private LayoutInflater inflater;

    public VideoAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return picList.size();
    }

    public String getItem(int position) {
        return picList.get(position).getFileName();
    }

    public VideoActivity.LoadVideo getItemL(int position) {
        return picList.get(position);
    }

    public void addNumber(String position) {
        picNumber.add(position);
        notifyDataSetChanged();
    }

    public void addPhoto(VideoActivity.LoadVideo LoadVideo) {
        picList.add(LoadVideo);
        notifyDataSetChanged();
    }

    public void delNumber(String position) {
        picNumber.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    /**
     * Items are matched by instance because LoadVideo keeps identity equals. Every mark is cleared
     * afterwards, since positions shift once items are removed.
     */
    public void deletePhoto(List<VideoActivity.LoadVideo> loadimgLs) {
        for (VideoActivity.LoadVideo img : loadimgLs) {
            if (picList.contains(img)) {
                picList.remove(img);
            }

        }
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    /**
     * Performs the same steps as deletePhoto.
     */
    public void deleteVideo(List<VideoActivity.LoadVideo> loadimgLs) {
        for (VideoActivity.LoadVideo img : loadimgLs) {
            if (picList.contains(img)) {
                picList.remove(img);
            }
        }
        picNumber.removeAll(picNumber);
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the cell is inflated and its views are cached in a ViewHolder stored as the
        // tag; recycled cells reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.imagelayout, null);
            holder.image1 = (ImageView) convertView
                    .findViewById(R.id.snapshot_image);
            holder.image2 = (ImageView) convertView
                    .findViewById(R.id.check_image);
            // The height is half the grid height minus one vertical spacing, so two rows fit: for
            // Y = 1000, (650 - 20) / 2 = 315 pixels.
            holder.image1.getLayoutParams().height = (int) ((Y * 0.65 - Y * 0.6 / 30) / 2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image1.setImageBitmap(picList.get(position).getBitmap());
        holder.image2.setImageResource(R.drawable.selecticon);
        if (picNumber.contains("" + position)) {
            holder.image2.setVisibility(View.VISIBLE);
        } else {
            holder.image2.setVisibility(View.GONE);
        }

        System.out.println("photoadapter");
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image1;
        public ImageView image2;
    }
}
