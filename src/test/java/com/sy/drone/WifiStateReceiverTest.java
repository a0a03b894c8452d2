package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import com.zenvevan.tyco.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiManager;

public class WifiStateReceiverTest extends AppTestBase {

    @Test
    public void broadcastsSetTheIconsLevelFromTheSignal() {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(live);
        icon.setImageResource(R.drawable.wifi);
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        live.registerReceiver(new WifiStateReceiver(live, icon), filter);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);

        // The host's calculateSignalLevel gives the shadow's share of the top level, whatever the RSSI.
        for (int level : new int[] {1, 4}) {
            ShadowWifiManager.setSignalLevelInPercent(level / 4f);
            live.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(level, icon.getDrawable().getLevel());
        }

        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        live.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, icon.getDrawable().getLevel());
    }
}
