package com.sy.drone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

/**
 * Shows the Wi-Fi signal on the live views' Wi-Fi icon, and tells which camera the phone's Wi-Fi
 * leads to.
 */
public class WifiStateReceiver extends BroadcastReceiver {
	/** The levels of the Wi-Fi icon's level-list. */
	private static final int LEVELS = 5;

	private final Context context;
	private final ImageView wifi;

	public WifiStateReceiver(Context context, ImageView wifi) {
		this.context = context;
		this.wifi = wifi;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// Uses the context given at construction, not the one the broadcast passes.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Any state other than enabled, including enabling and unknown, shows level 0.
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			wifi.setImageLevel(0);
			return;
		}
		int rssi = wifiManager.getConnectionInfo().getRssi();
		// Five levels give 0 to 4. The -50 dBm the tests set maps to the top level, 4.
		wifi.setImageLevel(WifiManager.calculateSignalLevel(rssi, LEVELS));
	}

	/**
	 * true (new library) unless the phone's Wi-Fi IPv4 address lies in the /24 of the old camera's
	 * web server.
	 */
	public static boolean getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// WifiInfo gives the address with its first byte lowest.
		String network = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
		String host = CameraManage.host().split(":")[0];
		return !host.startsWith(network);
	}

	/**
	 * true when the phone is connected to a Wi-Fi network, the camera's.
	 */
	public static boolean getWifiName(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// A network id of -1 means no configured network is connected. Any connected network
		// counts, because the SSID is not checked.
		return wifiManager.isWifiEnabled() && info != null && info.getNetworkId() != -1;
	}
}
