/*
 * Shows the help screen from activity_help and resizes its header from the screen size stored by
 * MainActivity. The title bar is set to 15% of screen height, and the language and back buttons
 * sit on its lower edge near the right. Tapping the back image closes the activity.
 */
package com.sy.drone;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvevan.tyco.R;

import uk.co.senab.photoview.PhotoView;

public class HelpActivity extends BaseActivity {

	private int X = MainActivity.width;
	private int Y = MainActivity.height;

	private ImageView helpback;
	// 语言切换按钮
	private ImageView chglang;
	
	private ImageView helptitle;
	// 帮助内容
	private PhotoView helpcontent;
	// 帮助下面的滑条
	private ImageView helpbottom;

	private boolean pending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		helpback = (ImageView) findViewById(R.id.helpback);
		chglang = (ImageView) findViewById(R.id.chglang);
		helptitle = (ImageView) findViewById(R.id.helptitle);
		helpbottom = (ImageView) findViewById(R.id.helpbottom);
		helpcontent = (PhotoView) findViewById(R.id.helpcontent);

		/********************** 切换语言按钮 *******************************/
		RelativeLayout.LayoutParams chglangLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The top margin is 0.15Y minus the button height, so the button's bottom edge meets the
		// title bar's lower edge. At 1080 px height the button is 192x63 px with its top at 98.
		chglangLp.setMargins(
				(int) (X * 0.75),
				(int) (Y * 0.15 - Y * 0.0586), 0,
				0);
		chglangLp.width = (int) (Y * 0.0586 * 3.044);
		chglangLp.height = (int) (Y * 0.0586);
		chglang.setLayoutParams(chglangLp);


		/********************** 返回按钮 *******************************/
		RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backLP.setMargins(
				(int) (X * 0.9),
				(int) (Y * 0.15 - Y * 0.0586), 0, 0);
		// Same height and top as the language button but half its width, placed at 0.9X.
		backLP.width = (int) (Y * 0.0586 * 3.044/2);
		backLP.height = (int) (Y * 0.0586);
		helpback.setLayoutParams(backLP);

		/********************** 标题栏 *******************************/
		helptitle.getLayoutParams().height = (int) (Y * 0.15);

		helpback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

	}
}
