/*
 * Shows a short toast, first cancelling any toast shown earlier through the shared static field,
 * so a new message replaces the old one instead of queueing behind it.
 */
package com.zenvevan.ffcamlib;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static Toast toast = null;
	
	public static void showtoast(Context context, String info) {
	
		if (toast == null) {
			
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			
			toast.cancel();
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
