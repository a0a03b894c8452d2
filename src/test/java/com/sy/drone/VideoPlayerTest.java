package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerTest extends AppTestBase {

    @Test
    public void helpVideoPlaysTheClipThatShipsWithTheApp() {
        MainVideoPlayer player = Robolectric.buildActivity(MainVideoPlayer.class).setup().get();
        VideoView video = field(player, "videoView");
        assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.help,
                shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void playerPlaysTheFileAtUriWithControls() {
        MyVideoPlayer.uri = FileManageSys.get_record_path() + "20240101_120000.mp4";
        MyVideoPlayer player = Robolectric.buildActivity(MyVideoPlayer.class).setup().get();
        VideoView video = field(player, "videoView");
        assertEquals(MyVideoPlayer.uri, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertNotNull(field(video, "mMediaController"));
    }
}
