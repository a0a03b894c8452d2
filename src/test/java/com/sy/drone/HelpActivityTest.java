/*
 * Builds HelpActivity and checks that its zoomable picture has a drawable, that the title bar is
 * 15% of the screen height (72 px with Y = 480), and that the back button finishes the activity.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvevan.tyco.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.senab.photoview.PhotoView;

public class HelpActivityTest extends AppTestBase {

    @Test
    public void showsTheZoomablePictureUnderTheTitleBarAndBackCloses() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        PhotoView picture = help.findViewById(R.id.helpcontent);
        assertNotNull(picture.getDrawable());
        assertTrue(picture.canZoom());
        assertEquals((int) (Y * 0.15), help.findViewById(R.id.helptitle).getLayoutParams().height);

        help.findViewById(R.id.helpback).performClick();
        assertTrue(help.isFinishing());
    }
}
