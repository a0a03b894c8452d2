/*
 * Builds a full-screen activity around one VideoView centred in a RelativeLayout, attaches
 * playback controls, asks setVideo for the source and starts playing at once. The static uri is
 * read only by the base setVideo, so callers must assign it before the activity starts;
 * MainVideoPlayer overrides setVideo and ignores uri.
 */
package com.sy.drone;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the video at uri full screen, with playback controls. Callers set uri before starting it.
 */
public class MyVideoPlayer extends BaseActivity {
	public static String uri;

	protected VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = new RelativeLayout(this);
		videoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(videoView, params);
		setContentView(layout);

		videoView.setMediaController(new MediaController(this));
		// Called only after videoView exists, because every version of setVideo calls into it.
		setVideo();
		videoView.requestFocus();
		videoView.start();
	}

	/**
	 * Hands the video to the player.
	 */
	protected void setVideo() {
		videoView.setVideoPath(uri);
	}
}
