/*
 * An activity that shows the camera's SD-card files in a grid and lets the user select items and
 * delete their downloaded local copies. onCreate registers the activity with MyApplication, sizes
 * the buttons and the grid as fractions of the screen, and passes the SCAN_PHOTO extra (default
 * true) to ScanSdContents.loadsdcard. Selection is kept in two places that move together: the
 * static selectfilesList holds the ScanImage objects, and the adapter's picNumber holds their
 * positions as strings. selectItemClick toggles both, and cancelSelect and the delete dialog clear
 * them. The static imageLoader is shared with ScanAdapter, and its caches are cleared on destroy.
 */
package com.sy.dronesdcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.zenvevan.tyco.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.drone.BaseActivity;
import com.sy.drone.MainActivity;
import com.sy.drone.MyApplication;
import com.sy.dronesdcard.ScanAdapter.ScanHolder;
import com.zenvevan.utils.FileManageSys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanSDcard extends BaseActivity {
	// 图片管理
	public static final String SCAN_PHOTO="scan_photo";
	/**
	 * Being static, the list outlives this activity and is emptied by cancelSelect; contains and
	 * remove compare by reference.
	 */
	public static List<ScanImage> selectfilesList=new ArrayList<ScanImage>();// 选择列表图片
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private ScanAdapter scanadapter;
	public Button selectbtn;
	public Button deletebtn;
	public Button scanback;
	private ImageView photoicon;
	public GridView scangrid;
	private boolean scanphotois;
	private int X=MainActivity.width,Y=MainActivity.height;
	private String photopath=FileManageSys.get_sdsnapshot_path(),videopath=FileManageSys.get_sdrecord_path();
	public boolean isSelect = false;// 判断是否是多选
	private ScanSdContents sdcontent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.filesphoto);
		((MyApplication)this.getApplication()).setScanSDcard(this);
		selectbtn = (Button) findViewById(R.id.select);
		deletebtn = (Button) findViewById(R.id.delete);
		scanback=(Button) findViewById(R.id.back);
		photoicon=(ImageView) findViewById(R.id.photoicon);
		scangrid=(GridView) findViewById(R.id.photo_files_grid_view);//获取sd图片网络
		initlayout();
		sdcontent=new ScanSdContents(this,null);
		scanphotois=getIntent().getBooleanExtra(SCAN_PHOTO, true);
		System.out.println("photo  = "+scanphotois);
		sdcontent.loadsdcard(scanphotois);
		scanadapter=new ScanAdapter(this);//创建adapter
		selectbtn.setOnClickListener(new SelectListener());
		deletebtn.setOnClickListener(new DelectListener());
	    
	}
	private void initlayout(){
		// For X 2000 and Y 1000: the icon is 140x100 at (130, 110). The back button is 113x70 with
		// left margin 1756, and the delete and select buttons are 163 wide at 1523 and 1290, laid
		// out right to left from X*0.935 with Y*0.07 gaps. The grid is 1740x650 at top 235.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(X*0.065), (int)(Y*0.11), 0, 0);
		params.width=(int)(Y/10*1.4);
		params.height=Y/10;
		photoicon.setBackgroundResource(R.drawable.photoicon);
		photoicon.setLayoutParams(params);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins((int)(X*0.935-Y*0.07*1.626), (int)(Y*0.13), 0, 0);
		params1.width=(int)(Y*0.07*1.626);
		params1.height=(int)(Y*0.07);
		scanback.setLayoutParams(params1);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins((int)(X*0.935-Y*0.07*1.626-Y*0.07-Y*0.07*2.3287),(int) (Y*0.13), 0, 0);
		params2.width=(int)(Y*0.07*2.3287);
		params2.height=(int)(Y*0.07);
		deletebtn.setLayoutParams(params2);
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.setMargins((int)(X*0.935-Y*0.07*1.626-Y*0.07-Y*0.07*2.3287-Y*0.07-Y*0.07*2.3287),(int) (Y*0.13), 0, 0);
		params3.width=(int)(Y*0.07*2.3287);
		params3.height=(int)(Y*0.07);
		selectbtn.setLayoutParams(params3);
		LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.height=(int)(Y*0.65);
		params4.width=(int)(X-X*0.065*2);
		params4.setMargins((int)(X*0.065),(int)(Y*0.13+Y*0.07*1.5), 0, 0);
		// ScanAdapter subtracts this same Y*0.6/30 spacing when sizing its cells.
		scangrid.setHorizontalSpacing((int)(Y*0.6/30));
		scangrid.setVerticalSpacing((int)(Y*0.6/30));
		scangrid.setLayoutParams(params4);
	}
	/**
	 * Only the back button is handled; other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class SelectListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {		
			// The first press turns on multi-select; a second press clears both selection lists
			// and turns it off.
			if (isSelect == false) {				
				isSelect = true;			
				selectbtn.setBackgroundResource(R.drawable.selectpress);
			} else {
				scanadapter.clear();//清空选择的图片
				cancelSelect();	 //cance selert function,change the display
			}		
		}
	}

private class DelectListener implements View.OnClickListener {
	@Override
	public void onClick(View arg0) {	
        AlertDialog.Builder builderdel=new AlertDialog.Builder(ScanSDcard.this);  
        builderdel.setTitle("Are you sure to delete the selected file?");  
        // "Yes" sits on the negative button and runs deletelistener; "No" only closes the dialog.
        builderdel.setNegativeButton("Yes", deletelistener);  
        builderdel.setPositiveButton("No", null); 	   
        builderdel.create().show();  
	}
}	
private OnClickListener deletelistener=new OnClickListener(){  
    @Override  
    public void onClick(DialogInterface arg0, int arg1) {    	  
    	   // Both local folders are created if missing before anything is deleted.
    	   File photofolder=new File(photopath);
    	   File videofolder=new File(videopath);
    	   if(!photofolder.exists()){
    		   photofolder.mkdirs();
    	   }
    	   if(!videofolder.exists()){
    		  videofolder.mkdirs();
    	   }
    	// 先将要下载的图片设置为可下载模式
		 scanadapter.cancelFiles();	 
		// 删除本地已下载的所选文件
		 for(ScanImage fileimg:selectfilesList){
			 // Names that are not a bare file name are skipped, since they are joined onto a local
			 // folder path.
			 if(!isPlainName(fileimg.getFileName())){
				 continue;
			 }
			 //删除录像
			 if(fileimg.getVideoPath()!=null){
	             File filev=new File(videopath+fileimg.getFileName());
	             if(filev.exists()){
	            	 filev.delete();
	             }
	             // The cover name is built as DownloadThread builds it, the part before the first
	             // dot plus ".jpg", so the saved cover is removed along with its video.
	             String sdpicname=fileimg.getFileName().substring(0,fileimg.getFileName().indexOf("."))+".jpg";
	             File filepic=new File(videopath+sdpicname);
	             if(filepic.exists()){
	            	 filepic.delete();
	             }
			 }
			 else{//删除照片
				 File filep=new File(photopath+fileimg.getFileName());
	             if(filep.exists()){
	            	 filep.delete();
	             } 
			 }
		 }	
		// 取消所有图片的选择模式
	    cancelSelect();
	    // With no items left in the grid, the select button is disabled.
	    if(scanadapter.getCount()==0){
	        selectbtn.setEnabled(false);
	    }
    } 
};
	/**
	 * Adopts the adapter passed in, then toggles the item: the selection mark, the string position
	 * in picNumber and the entry in selectfilesList change together. The delete button is enabled
	 * only while something is selected.
	 */
	public void selectItemClick(ScanHolder holder,ScanAdapter adapter,int position) {
		scanadapter=adapter;
		// 切换当前文件的选中状态
		ScanImage currentfile = scanadapter.getItem(position);
			   if(selectfilesList.contains(currentfile)){
				   holder.selecticon.setVisibility(View.GONE);					 				
				   scanadapter.delNumber(""+position);
				   selectfilesList.remove(currentfile);
			   }else{
				   holder.selecticon.setVisibility(View.VISIBLE);	
				   scanadapter.addNumber(""+position);
				   selectfilesList.add(currentfile);
			   }		   		  
		if (selectfilesList.size()!=0) {
			deletebtn.setBackgroundResource(R.drawable.delete_bg);
			deletebtn.setEnabled(true);
		}else{
			deletebtn.setEnabled(false);
		}	
	}
	
  /**
   * Same bare-name test as in DownloadThread, applied before local paths are built for deletion.
   */
  private static boolean isPlainName(String name) {
		return name != null && name.length() > 0
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName());
  }

  /**
   * Leaves the adapter's picNumber untouched; callers clear it through scanadapter.clear or
   * cancelFiles.
   */
  public void cancelSelect(){
		isSelect = false;
		selectbtn.setBackgroundResource(R.drawable.selectoff);
		deletebtn.setEnabled(false);
		selectfilesList.clear();
	}
  
  public String getWifiname(){
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		
		// Returns the SSID that WifiManager reports for the current connection.
		String wifiname = wifiManager.getConnectionInfo().getSSID();
		
		return wifiname;
	}


@Override
protected void onDestroy() {  
    super.onDestroy();
    // Clears the shared loader's memory and disc caches, so thumbnails are fetched from the camera
    // again next time.
    imageLoader.clearMemoryCache();
	imageLoader.clearDiscCache();
}
	
}
