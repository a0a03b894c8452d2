// Stand-in for the old camera SDK's Ipcamera class (com.thinker.camlib), which no registry serves.
// It is not the real SDK: it only holds what CameraManage uses (the uid and the listener) so the
// app compiles and runs against the plain stand-in camera in CamLib.
package com.thinker.camlib;

import android.graphics.Bitmap;

public class Ipcamera {

    /** Callbacks the (stand-in) camera library makes; CameraManage implements this. */
    public interface camera_manage_listener {
        void video_data(int error, Bitmap bitmap);

        void on_connect(int error, int status);

        void on_video(int error, int status);

        void on_record(int result);
    }

    /** The id CamLib.newCamera hands out for this camera. */
    public int uid;

    private volatile camera_manage_listener listener;

    /**
     * Takes the ten arguments CameraManage passes. The stand-in keeps only uid; the other values
     * (kinds, ids, address, port, login) are accepted and ignored.
     */
    public Ipcamera(int kind, int channel, String deviceId, String address, String name,
            int port, int uid, String user, String password, String extra) {
        this.uid = uid;
    }

    public void set_manage_listener(camera_manage_listener listener) {
        this.listener = listener;
    }

    /** The listener CamLib reports to; read at each callback, so a change takes effect at once. */
    camera_manage_listener manageListener() {
        return listener;
    }
}
