/*
 * Checks that MyToast.showtoast replaces the toast before it: after a second message, the latest
 * toast carries the new text and the first toast is cancelled.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.zenvevan.ffcamlib.MyToast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyToastTest extends AppTestBase {

    @Test
    public void showsTheMessageInPlaceOfTheOneBefore() {
        MyToast.showtoast(app(), "first");
        // The first toast is kept so its cancelled state can be read after the second call.
        Toast first = ShadowToast.getLatestToast();
        assertEquals("first", ShadowToast.getTextOfLatestToast());

        MyToast.showtoast(app(), "second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
    }
}
