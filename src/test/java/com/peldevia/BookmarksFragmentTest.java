/*
 * Drives the bookmarks tab of MainActivity through its preferences. Seeded entries are listed, and
 * new ones appear only after a pull to refresh. The remove button drops an entry from both the
 * list and the preferences. Tapping a row opens its URL in the Home browser.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peldevia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {
    @Test
    public void bookmarksAreListedRefreshedRemovedAndOpenedInHome() throws Exception {
        // Seeded with commit before the activity is built, so the tab's first load already sees
        // one entry.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        prefs.edit().putString("https://a.example/", "Page A").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment index 2 is the bookmarks tab in the fragment manager's order.
        View page = main.getSupportFragmentManager().getFragments().get(2).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Page A", ((TextView) Wait.row(list, 0).findViewById(R.id.name)).getText().toString());

        // Written while the tab is showing, so it is counted only once the refresh reloads the
        // preferences.
        prefs.edit().putString("https://b.example/", "Page B").commit();
        Wait.swipeToRefresh(page.findViewById(R.id.swipeRefreshLayout));
        assertEquals(2, list.getAdapter().getItemCount());

        // Rows are looked up by URL because the order in which preference entries are listed is
        // not fixed.
        View rowA = null;
        for (int i = 0; i < 2; i++) {
            View row = Wait.row(list, i);
            if (((TextView) row.findViewById(R.id.url)).getText().toString().equals("https://a.example/")) rowA = row;
        }
        rowA.findViewById(R.id.cancel).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(prefs.contains("https://a.example/"));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        Wait.row(list, 0).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("https://b.example/", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
