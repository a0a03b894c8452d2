/*
 * Feeds a GridView of camera files, each a ScanImage, and draws each cell from that item's load
 * mode. picList holds the items in display order. picNumber holds the selected positions as
 * decimal strings, the format read by getView, cancelFiles and ScanSDcard's selection handler.
 * Thumbnails come from the camera through ScanSDcard's shared ImageLoader, and every change to
 * either list calls notifyDataSetChanged so the grid redraws.
 */
package com.sy.dronesdcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.tyco.R;
import com.sy.drone.CameraManage;
import com.sy.drone.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Screen height is read from MainActivity when the adapter is built; cell sizes in getView are
	 * fractions of it.
	 */
	private int Y=MainActivity.height;
	private List<ScanImage> picList=new ArrayList<ScanImage>();
	private List<String> picNumber=new ArrayList<String>();//保存当前被选中照片的序号
	
	
	public ScanAdapter(Context mContext){
		System.out.println("----new ReviewAdapter()----");
		inflater = LayoutInflater.from(mContext);
		picList.clear();
		picNumber.clear();
	}
	public void addFiles(ScanImage scanImage){
		picList.add(scanImage);	
		notifyDataSetChanged();
	}
	public void refreshadapter(){		
		notifyDataSetChanged();	
	}
	
	@Override
	public int getCount() {		
		return picList == null ? 0: picList.size();
	}

	@Override
	public ScanImage getItem(int position) {		
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Positions are stored as strings such as "3"; adding the same position twice keeps two
	 * entries.
	 */
	public void addNumber(String position){
		picNumber.add(position);
		notifyDataSetChanged();
	}
	public void delNumber(String position){
		// remove(Object) drops only the first equal string, so one duplicate would remain.
		picNumber.remove(position);
		notifyDataSetChanged();
	}
	public void clear(){
		picNumber.clear();	
		notifyDataSetChanged();
	}
	/**
	 * Items match by reference, since ScanImage overrides hashCode but not equals. picNumber is
	 * cleared because the removals shift the positions it refers to.
	 */
	public void deleteFiles(List<ScanImage> loadimg){	
	   for(ScanImage img:loadimg){
		   if(picList.contains(img)){
			   picList.remove(img);
		   }		  
	   }
	   picNumber.clear();
	   notifyDataSetChanged();		
	}
	public void cancelFiles(){
		//将要下载的图片设置为可下载模式
		if(picNumber!=null&& picNumber.size()>0){
			for(String num:picNumber){
				// Each stored string is turned back into an index, and the item there returns to
				// mode 1, the downloadable state.
				int p=Integer.parseInt(num);
				picList.get(p).setLoadmode(1);
			}
			picNumber.clear();	
			notifyDataSetChanged();
		}
	}
	public static class ScanHolder {
	     public ImageView bgimg;
	     public ImageView bottomimg;
	     public RelativeLayout bottomlayout;
	     public ProgressBar bottompro;
	     public TextView downcompleted;
	     public ImageView selecticon;	    
	     public TextView filename;
	}  
	
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder = null;
		// Recycled cells keep the previous item's view state, so each load-mode branch below sets
		// the visibility of the views it uses.
		if (convertView == null) {
			holder = new ScanHolder();
			convertView = inflater.inflate(
					R.layout.activity_sdscangrid, null);
			holder.bgimg = (ImageView) convertView.findViewById(R.id.scan_bgimage);
			holder.bottomlayout=(RelativeLayout) convertView.findViewById(R.id.scan_bottom_layout);
			holder.bottomimg=(ImageView) convertView.findViewById(R.id.sd_bottom_img);
		    holder.bottompro=(ProgressBar) convertView.findViewById(R.id.sd_bottom_progress);	     
		    holder.downcompleted=(TextView) convertView.findViewById(R.id.sd_completed);
		    holder.selecticon=(ImageView) convertView.findViewById(R.id.sd_selecticon);		    
		    holder.filename=(TextView) convertView.findViewById(R.id.sd_filesname);
		    // The grid's 0.65Y height, less one Y*0.6/30 spacing, is split between two rows. For Y
		    // 1000 that gives (650-20)/2 = 315 px, and the bottom bar is a sixth of it, 52 px.
		    holder.bgimg.getLayoutParams().height=(int)((Y*0.65-Y*0.6/30)/2);
		    holder.bottomlayout.getLayoutParams().height=(int)((Y*0.65-Y*0.6/30)/2/6);
			convertView.setTag(holder);
		} else {
			holder = (ScanHolder) convertView.getTag();
		}
	
		ScanImage imageBean = getItem(position);	
		//获取sd卡的照片
		String imageUrl="http://" + CameraManage.host() + "/get_record.cgi?path="+imageBean.getPhotoPath()+"&user=admin&pwd=";
		ScanSDcard.imageLoader.displayImage(imageUrl, holder.bgimg);
		// Mode 3 shows 100%, plus the selection mark if this position is picked.
		if(imageBean.getLoadmode()==3){//已下载好的文件
			holder.downcompleted.setVisibility(View.VISIBLE);
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);//显示progressBar
			holder.downcompleted.setText("100%");
			holder.bottompro.setProgress(100);//下载进度为100
			if(picNumber.contains(""+position)){
				holder.selecticon.setVisibility(View.VISIBLE);
			}else{
				holder.selecticon.setVisibility(View.GONE);
			}	
		}else if(imageBean.getLoadmode()==1){//原始模式，既可下载又可选择
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);//显示progressBar
			holder.downcompleted.setVisibility(View.GONE);
		    holder.selecticon.setVisibility(View.GONE);
		    holder.bottompro.setProgress(0);
		}else if(imageBean.getLoadmode()==2){//文件正在下载
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);//显示progressBar	
			holder.downcompleted.setVisibility(View.VISIBLE);//显示下载进度
			holder.selecticon.setVisibility(View.VISIBLE);
			holder.bottompro.setProgress(imageBean.getLoadProgress());
			holder.downcompleted.setText(imageBean.getLoadProgress()+"%");
		}else {
			holder.bottomimg.setVisibility(View.VISIBLE);	
			holder.bottompro.setVisibility(View.GONE);			
			if(picNumber.contains(""+position)){
			  holder.bottomimg.setBackgroundResource(R.color.red);
			  holder.selecticon.setVisibility(View.VISIBLE);
			}else{
			  holder.bottomimg.setBackgroundResource(R.color.gridblack);
			  holder.selecticon.setVisibility(View.GONE);
			}
		}
		
		
		
		 holder.filename.setText(imageBean.getFileName());
		 
		return convertView;
	}
}
