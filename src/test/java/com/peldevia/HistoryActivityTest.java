package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.activity.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Test
    public void historyIsListedRefreshedRemovedAndPickedAsUrl() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("histories", Context.MODE_PRIVATE);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // An empty history shows the nullText message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nullText).getVisibility());

        prefs.edit().putString("https://a.example/", "Page A").commit();
        // Entries added while the screen is open appear only after a pull to refresh.
        Wait.swipeToRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Page A", ((TextView) Wait.row(list, 0).findViewById(R.id.name)).getText().toString());

        // Removing the last entry deletes it from preferences and brings the empty message back.
        Wait.row(list, 0).findViewById(R.id.cancel).performClick();
        assertFalse(prefs.contains("https://a.example/"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nullText).getVisibility());

        prefs.edit().putString("https://b.example/", "Page B").commit();
        Wait.swipeToRefresh(activity.findViewById(R.id.swipeRefreshLayout));
        // Picking a row finishes with RESULT_OK and the URL in the "url" extra, which HomeFragment
        // then loads.
        Wait.row(list, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://b.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }
}
