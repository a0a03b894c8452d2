package com.sy.drone;

import android.net.Uri;

import com.zenvevan.tyco.R;

/**
 * Plays the help video that ships with the app.
 */
public class MainVideoPlayer extends MyVideoPlayer {

	@Override
	protected void setVideo() {
		// The android.resource URI names the raw help clip by its resource id, so the static uri
		// is never read here.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help));
	}
}
