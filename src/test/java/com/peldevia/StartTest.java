/*
 * Checks launch and navigation with Robolectric's paused main looper: the splash's timed hand-off
 * to MainActivity, the three icon tabs, Home reselection, the order in which back steps out, and
 * that after recreate() tabs and back still reach the restored HomeFragment.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peldevia.activity.MainActivity;
import com.peldevia.activity.SplashActivity;
import com.peldevia.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainAfter3000ms() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The clock does not move during setup, so this reading is the splash's creation time; at
        // 100 ms the hand-off is expected due at 3100 ms.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash's message is the last one queued. Its due time is read, not probed by idling
        // to 2999 ms: a frame that a late Glide load schedules there moves the clock on.
        assertEquals(created + 3000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        // peek does not consume the intent, so the later getNextStartedActivity still sees it;
        // null here shows nothing started before the delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Idling exactly 3000 ms runs every task due up to and including creation time plus 3000.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish so that back from MainActivity does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainHasThreeTabsAndBackWalksHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Assumes Home is the first fragment added; the cast fails if another fragment comes
        // first.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);

        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());

        // Reselecting Home goes back to its start page.
        home.searchOrLoad("https://example.com/");
        // Tab 0 is already selected, so this counts as a reselection, which resets Home to its
        // start page.
        tabs.getTabAt(0).select();
        assertTrue(home.isAtHome);

        // Back: other tab -> Home tab -> Home start page -> leave.
        home.searchOrLoad("https://example.com/");
        // After switching to tab 2, the first back only returns to tab 0 and leaves the loaded
        // page in place.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isAtHome);
        // The second back returns Home to its start page without finishing the activity.
        main.onBackPressed();
        assertTrue(home.isAtHome);
        assertFalse(main.isFinishing());
        // Only once Home is at its start page does back finish the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRotationTheTabsReachTheRestoredFragments() {
        // recreate() rebuilds the activity from saved state, so the fragment read below is the
        // restored instance, not the one first created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);

        // The activity-level call must switch the pager to tab 0 and load in the restored
        // HomeFragment, which the assertions on that instance confirm.
        main.searchOrLoad("https://example.com/");
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isAtHome);
        main.onBackPressed();
        assertTrue(home.isAtHome);
    }
}
