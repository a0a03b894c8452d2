package com.sy.drone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CameraWebServer;

/**
 * What the tests share: a landscape screen size, the phone on the camera's Wi-Fi, the two camera
 * stand-ins stopped after each test, and waiting for the app's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A fixed landscape 800x480 screen lets layout numbers be worked out exactly, for example
     * 0.15Y = 72.
     */
    protected static final int X = 800;
    protected static final int Y = 480;

    /**
     * Set only by useOldCamera and stopped after each test.
     */
    protected CameraWebServer server;

    @Before
    public void setUpPhone() throws Exception {
        // Activities read these statics for their layout, so they are set before any activity is
        // built.
        MainActivity.width = X;
        MainActivity.height = Y;
        setWifi("10.0.0.2");
        // The board's card is a fresh temp folder for every test.
        System.setProperty("lgwifi.sdcard", newFolder("card").getPath());
    }

    @After
    public void stopCameras() {
        // Listeners are cleared before StopPlay, so late callbacks do not reach a finished test's
        // objects.
        LogicWiFi board = LogicWiFi.getInstance();
        board.setConnectStatusListener(null);
        board.setLgPlayListener(null);
        board.setSdCardFileNoteListener(null);
        board.setBattryListener(null);
        board.StopPlay();
        if (MyApplication.camera != null) {
            MyApplication.camera.set_live_listener(null);
            MyApplication.camera.disconnect();
            MyApplication.camera = null;
        }
        // Statics persist across tests in one JVM, so each one is reset here.
        FilesActivity.weathersdcard = false;
        CameraManage.connect_status = false;
        CameraManage.play_status = false;
        if (server != null) {
            server.stop();
        }
        // Nothing normally listens on loopback port 1, so a later test gets no reply unless it
        // starts its own server.
        System.setProperty("drone.host", "127.0.0.1:1");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connects the phone's Wi-Fi with the given IPv4 address. */
    protected static void setWifi(String ip) throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        // A network id other than -1 lets getWifiName report a connection. -50 dBm gives the top
        // signal level.
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Starts the old camera's web server with the card folder and mode, puts the phone on its
     * network, and starts the app again so that it picks the old library.
     */
    protected File useOldCamera(File card, int mode) throws Exception {
        // Port 0 lets the server take any free port, and the drone.host property then points the
        // app at it.
        server = new CameraWebServer(0, card, mode);
        server.start();
        System.setProperty("drone.host", "127.0.0.1:" + server.port());
        setWifi("127.0.0.7");
        ((MyApplication) app()).onCreate();
        return card;
    }

    protected static File newFolder(String name) throws Exception {
        // Each call makes a new, unique folder, even when the name repeats.
        return Files.createTempDirectory(name).toFile();
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds while the
     * app's threads work.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the looper 20 ms at a time runs posted work, such as onPostExecute, while
            // background threads keep going.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only when the condition is still false after the deadline has passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Uses waitFor so the looper keeps running during the pause.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        // Searches the object's class and then its superclasses. A field missing from all of them
        // fails the test.
        try {
            Class<?> type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static File[] list(String folder, String suffix) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(suffix));
        // A missing folder gives an empty array instead of null.
        return files == null ? new File[0] : files;
    }
}
