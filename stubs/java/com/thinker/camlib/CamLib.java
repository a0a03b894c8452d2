// Stand-in for the old camera SDK's CamLib (com.thinker.camlib), which no registry serves. It is
// not the real SDK and talks to no device: it plays a plain camera in-process. It only has the
// members the app calls.
//  - connectCamera reports on_connect(0, 3) (connected) from its own thread, after the call returns.
//  - playVideo reports on_video(0, 2), then hands a new 320x240 frame (one colour, changing per
//    frame) to video_data about ten times a second on its own daemon thread, until stopVideo,
//    disconnectCamera, deleteCamera or deinitIpcamLib. Every frame is a fresh Bitmap the listener
//    owns (CameraManage recycles it).
//  - startRecord writes every frame, as JPEG, to path + ".mp4" until stopRecord. The file is a
//    motion-JPEG stream (concatenated JPEGs), not a real MP4 container.
//  - setParams and the serial calls accept anything and return the counts given (reads give 0).
// Calls with an unknown uid return -1. playVideo and startRecord do not require a connection.
package com.thinker.camlib;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CamLib {

    private static final String TAG = "CamLib(stand-in)";
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    private static final long FRAME_INTERVAL_MS = 100;
    private static final long STOP_WAIT_MS = 1000;

    private static final Object LOCK = new Object();
    private static final Map<Integer, Cam> CAMERAS = new HashMap<>();
    private static int nextUid = 1;

    private CamLib() {
    }

    /** One camera the stand-in knows. Fields marked LOCK are guarded by CamLib.LOCK. */
    private static final class Cam {
        final int uid;
        final Ipcamera camera;
        boolean connected;                  // LOCK
        int connectGeneration;              // LOCK
        volatile Thread video;              // written under LOCK
        final Object wake = new Object();   // frame thread sleeps on this
        final Object recordLock = new Object();
        OutputStream record;                // recordLock

        Cam(int uid, Ipcamera camera) {
            this.uid = uid;
            this.camera = camera;
        }
    }

    public static int initIpcamLib(Integer vgaCount, Integer multiviewCount, String did,
            String address, int port, int timeout) {
        return 0;
    }

    /** Ends every camera (video, recording) and forgets them all. */
    public static int deinitIpcamLib() {
        List<Cam> all;
        synchronized (LOCK) {
            all = new ArrayList<>(CAMERAS.values());
            CAMERAS.clear();
        }
        for (Cam cam : all) {
            end(cam);
        }
        return 0;
    }

    /** Registers the camera and returns its uid (also stored in camera.uid); -1 for null. */
    public static int newCamera(Ipcamera camera) {
        if (camera == null) {
            return -1;
        }
        int uid;
        synchronized (LOCK) {
            uid = nextUid++;
            CAMERAS.put(uid, new Cam(uid, camera));
        }
        camera.uid = uid;
        return uid;
    }

    public static int setCamLan(int uid, int mode, String ip, int port) {
        return find(uid) == null ? -1 : 0;
    }

    /** Returns 0 and reports on_connect(0, 3) from another thread once this call has returned. */
    public static int connectCamera(int uid, int mode, int timeout) {
        synchronized (LOCK) {
            final Cam cam = CAMERAS.get(uid);
            if (cam == null) {
                return -1;
            }
            cam.connected = true;
            final int generation = ++cam.connectGeneration;
            Thread t = new Thread(() -> {
                // LOCK is held until connectCamera is done, so the report comes after it.
                synchronized (LOCK) {
                    if (CAMERAS.get(cam.uid) != cam || !cam.connected
                            || cam.connectGeneration != generation) {
                        return;
                    }
                }
                Ipcamera.camera_manage_listener l = cam.camera.manageListener();
                if (l != null) {
                    try {
                        l.on_connect(0, 3);
                    } catch (Throwable e) {
                        android.util.Log.w(TAG, "on_connect listener threw", e);
                    }
                }
            }, "CamLib-connect-" + uid);
            t.setDaemon(true);
            t.start();
        }
        return 0;
    }

    /** Stops video and recording; reports nothing. */
    public static int disconnectCamera(int uid) {
        Cam cam = find(uid);
        if (cam == null) {
            return -1;
        }
        end(cam);
        return 0;
    }

    /** Like disconnectCamera, then forgets the uid. */
    public static int deleteCamera(int uid) {
        Cam cam;
        synchronized (LOCK) {
            cam = CAMERAS.remove(uid);
        }
        if (cam == null) {
            return -1;
        }
        end(cam);
        return 0;
    }

    /** Starts (or restarts) the frame thread: on_video(0, 2), then ~10 frames a second. */
    public static int playVideo(int uid, int channel) {
        Cam cam = find(uid);
        if (cam == null) {
            return -1;
        }
        stopFrames(cam);
        synchronized (LOCK) {
            if (CAMERAS.get(uid) != cam) {
                return -1;
            }
            Thread t = new Thread(() -> runFrames(cam), "CamLib-video-" + uid);
            t.setDaemon(true);
            cam.video = t;
            t.start();
        }
        return 0;
    }

    public static int stopVideo(int uid) {
        Cam cam = find(uid);
        if (cam == null) {
            return -1;
        }
        stopFrames(cam);
        return 0;
    }

    public static int setAudioBuffer(int uid, int size) {
        return find(uid) == null ? -1 : 0;
    }

    /** Writes each following frame as JPEG to path + ".mp4"; 0, or -1 if it cannot be opened. */
    public static int startRecord(int uid, int a, int b, String path) {
        Cam cam = find(uid);
        if (cam == null || path == null) {
            return -1;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(path + ".mp4");
        } catch (IOException e) {
            android.util.Log.w(TAG, "cannot record to " + path + ".mp4", e);
            return -1;
        }
        synchronized (cam.recordLock) {
            closeRecord(cam);
            cam.record = out;
        }
        return 0;
    }

    public static int stopRecord(int uid, int result) {
        Cam cam = find(uid);
        if (cam == null) {
            return -1;
        }
        synchronized (cam.recordLock) {
            closeRecord(cam);
        }
        return 0;
    }

    /** Accepts the parameters; returns the length taken. */
    public static int setParams(int uid, byte[] content, int len) {
        return count(content, len);
    }

    public static int openSerial(int uid) {
        return 0;
    }

    public static int closeSerial(int uid) {
        return 0;
    }

    /** Accepts the data; returns the count written. */
    public static int serialWriteData(int uid, byte[] data, int len) {
        return count(data, len);
    }

    /** Bytes available from the serial line: the stand-in never has any. */
    public static int serialReadData(int uid) {
        return 0;
    }

    // ---- internals ----

    private static int count(byte[] data, int len) {
        if (data == null || len <= 0) {
            return 0;
        }
        return Math.min(len, data.length);
    }

    private static Cam find(int uid) {
        synchronized (LOCK) {
            return CAMERAS.get(uid);
        }
    }

    private static void end(Cam cam) {
        synchronized (LOCK) {
            cam.connected = false;
        }
        stopFrames(cam);
        synchronized (cam.recordLock) {
            closeRecord(cam);
        }
    }

    /** Ends the frame thread and waits (bounded) for it, unless called from it. */
    private static void stopFrames(Cam cam) {
        Thread t;
        synchronized (LOCK) {
            t = cam.video;
            cam.video = null;
        }
        if (t == null) {
            return;
        }
        synchronized (cam.wake) {
            cam.wake.notifyAll();
        }
        if (t != Thread.currentThread()) {
            try {
                t.join(STOP_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeRecord(Cam cam) {
        if (cam.record != null) {
            try {
                cam.record.close();
            } catch (IOException e) {
                android.util.Log.w(TAG, "closing recording failed", e);
            }
            cam.record = null;
        }
    }

    private static void runFrames(Cam cam) {
        Thread me = Thread.currentThread();
        boolean listenerFailed = false;
        boolean frameFailed = false;
        Ipcamera.camera_manage_listener l = cam.camera.manageListener();
        if (l != null) {
            try {
                l.on_video(0, 2);
            } catch (Throwable e) {
                android.util.Log.w(TAG, "on_video listener threw", e);
            }
        }
        for (int frame = 0; cam.video == me; frame++) {
            long due = System.currentTimeMillis() + FRAME_INTERVAL_MS;
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colour(frame));
            } catch (Throwable e) {
                if (!frameFailed) {
                    android.util.Log.w(TAG, "making a frame failed", e);
                    frameFailed = true;
                }
            }
            if (bitmap != null) {
                record(cam, bitmap);
                l = cam.camera.manageListener();
                if (l == null || cam.video != me) {
                    bitmap.recycle();
                } else {
                    try {
                        l.video_data(0, bitmap);
                    } catch (Throwable e) {
                        if (!listenerFailed) {
                            android.util.Log.w(TAG, "video_data listener threw", e);
                            listenerFailed = true;
                        }
                    }
                }
            }
            synchronized (cam.wake) {
                long left;
                while (cam.video == me && (left = due - System.currentTimeMillis()) > 0) {
                    try {
                        cam.wake.wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static void record(Cam cam, Bitmap bitmap) {
        synchronized (cam.recordLock) {
            if (cam.record == null) {
                return;
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, cam.record);
            } catch (Throwable e) {
                android.util.Log.w(TAG, "writing a recorded frame failed", e);
            }
        }
    }

    /** An opaque colour that changes from frame to frame. */
    private static int colour(int frame) {
        int r = (frame * 16) & 0xFF;
        int g = (frame * 7 + 85) & 0xFF;
        int b = (frame * 3 + 170) & 0xFF;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
