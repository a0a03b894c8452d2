/*
 * Checks start-up: with the phone on another network MyApplication picks the new library,
 * initialises the image loader and makes the photo and record folders, and rerunning onCreate on
 * the old camera's network switches to the old library.
 */
package com.sy.drone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;

import java.io.File;

public class AppStartTest extends AppTestBase {

    @Test
    public void picksTheLibraryFromTheWifiAddressAndMakesTheFolders() throws Exception {
        // Started on another network: the new library.
        assertTrue(MyApplication.newipbool);
        assertNotNull(MyApplication.newcamera);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(new File(FileManageSys.get_snapshot_path()).isDirectory());
        assertTrue(new File(FileManageSys.get_record_path()).isDirectory());

        // On the old camera's network: the old library.
        useOldCamera(newFolder("card"), 3);
        assertFalse(MyApplication.newipbool);
        assertNotNull(MyApplication.camera);
    }

    @Test
    public void onlyTheOldCamerasNetworkChoosesTheOldLibrary() throws Exception {
        System.setProperty("drone.host", "192.168.1.1");
        setWifi("192.168.1.100");
        assertFalse(WifiStateReceiver.getIpAddress(app()));
        setWifi("192.168.10.100");
        assertTrue(WifiStateReceiver.getIpAddress(app()));
        setWifi("0.0.0.0");
        assertTrue(WifiStateReceiver.getIpAddress(app()));
    }
}
