/*
 * Checks the two-page intro. The button reads Next on the first page, then moves to the second
 * page and changes to Okay, and a tap on Okay finishes the activity.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.peldevia.activity.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    @Test
    public void nextShowsTheSecondPageThenOkayCloses() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ViewPager pager = demo.findViewById(R.id.viewPager);
        Button button = demo.findViewById(R.id.button);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Next", button.getText().toString());

        button.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Okay", button.getText().toString());
        // After the first tap the activity must still be running, since only the tap on the last
        // page closes it.
        assertFalse(demo.isFinishing());

        button.performClick();
        assertTrue(demo.isFinishing());
    }
}
