/*
 * Checks the scale slider: a touch near either end of its layout steps the "scale" value in the
 * default shared preferences down or up by one, within 1 to 5, and a new view shows the saved
 * value.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenvevan.tyco.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScaleViewTest extends AppTestBase {

    /**
     * Sends a single down event at x, with y = 10, to the slider layout and returns the stored
     * "scale" value, or 0 if none is stored.
     */
    private static int touch(scaleView view, float x) {
        view.findViewById(R.id.seekbar_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("scale", 0);
    }

    @Test
    public void theEndsStepTheSavedScaleFromOneToFive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scaleView view = new scaleView(activity, null);
        // The three touch points lie at 6%, 25% and 44% of Y: the minus end, the middle and the
        // plus end.
        float minus = (float) (Y * 0.06), middle = Y * 0.25f, plus = (float) (Y * 0.44);

        assertEquals(1, touch(view, minus));
        assertEquals(2, touch(view, plus));
        // A touch in the middle leaves the value unchanged.
        assertEquals(2, touch(view, middle));
        for (int i = 0; i < 4; i++) {
            touch(view, plus);
        }
        // The value clamps at 5: from 2, four plus touches reach 5 (3, 4, 5, 5), and one more
        // still gives 5.
        assertEquals(5, touch(view, plus));
        assertEquals(4, touch(view, minus));

        scaleView again = new scaleView(activity, null);
        // The new view reads the saved 4 into its label, and its own minus touch continues from
        // there to 3.
        assertEquals("4", ((TextView) again.findViewById(R.id.slidertext)).getText().toString());
        assertEquals(3, touch(again, minus));
    }
}
