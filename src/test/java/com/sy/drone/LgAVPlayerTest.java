/*
 * Starts lgAVPlayer on the loopback address, records each listener callback, waits for playEnd and
 * stops play in any case. Every entry before the end must read "320x240", so each frame's buffer
 * must be w*h*3/2 bytes, 115200 here, the size of a YUV 4:2:0 frame, and the lgFrameInFo callback
 * must never fire, since its "info" entry would fail that check.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvevan.lginterface.LgPlayListener;
import com.zenvevan.lgwifilib.lgAVPlayer;
import com.zenvevan.lgwifilib.lgFrameInFo;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LgAVPlayerTest extends AppTestBase {

    @Test
    public void framesReachTheListenerWithTheirSizeThenTheEnd() {
        // Callbacks arrive on the player's own thread, hence a thread-safe list.
        List<String> heard = new CopyOnWriteArrayList<>();
        lgAVPlayer player = new lgAVPlayer();
        player.registerLgPlay(new LgPlayListener() {
            @Override
            public void playYua(lgFrameInFo info, byte[] frameBuf) {
                heard.add("info");
            }

            @Override
            public void playYua(byte[] frameBuf, int w, int h) {
                heard.add(w + "x" + h + (frameBuf.length == w * h * 3 / 2 ? "" : " bad length"));
            }

            @Override
            public void playEnd() {
                heard.add("end");
            }
        });
        try {
            assertEquals(0, player.StartPlay(0, "127.0.0.1"));
            waitFor("the end of the clip", () -> heard.contains("end"));
        } finally {
            player.StopPlay();
        }
        assertTrue(heard.size() > 1);
        assertEquals("end", heard.get(heard.size() - 1));
        for (String frame : heard.subList(0, heard.size() - 1)) {
            assertEquals("320x240", frame);
        }
    }
}
