/*
 * Hosts three tab pages (home, downloads, bookmarks) in a ViewPager tied to a TabLayout, and
 * passes search, download and back-button requests to the right page. onCreate first picks up any
 * fragments the fragment manager restored, then builds a fixed list in that order, so page 0 is
 * the instance held in homeFragment. An interstitial ad is loaded at start and reloaded each time
 * it closes, and a tab selection shows it at most once per 20 seconds. searchOrLoad, download and
 * onBackPressed cast the stored fragments, so they rely on that order and on onCreate having run.
 */
package com.peldevia.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.R;
import com.peldevia.fragment.BookmarksFragment;
import com.peldevia.fragment.DownloadsFragment;
import com.peldevia.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Fresh instances are only the default; onCreate swaps in restored ones when they exist.
     */
    private Fragment homeFragment = new HomeFragment(),
            downloadsFragment = new DownloadsFragment(),
            bookmarksFragment = new BookmarksFragment();
    private ViewPager viewPager;
    public static final int RC_DOWNLOAD = 2343;
    /**
     * Starting at zero lets the first tab selection pass the 20 s check, since the current time
     * minus 0 is far above 20000.
     */
    private long lastAdShown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial can be shown only once per load, so a new request on close keeps
                // one ready for a later tab change.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // After a rotation the pager shows the fragments restored by the fragment manager, so the
        // fields must point at those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) homeFragment = fragment;
            else if (fragment instanceof DownloadsFragment) downloadsFragment = fragment;
            else if (fragment instanceof BookmarksFragment) bookmarksFragment = fragment;
        }

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(downloadsFragment);
        fragments.add(bookmarksFragment);
        // A limit of 3 with three pages keeps every page attached, so the fragments are not torn
        // down while the user is on another tab.
        viewPager.setOffscreenPageLimit(fragments.size());
        // With this behaviour only the visible page reaches the resumed state; the others stay
        // started.
        viewPager.setAdapter(new Adapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: a selection 15 s after the last ad gives 15000, not above 20000, so
                // nothing shows; at 25 s the ad shows if one has finished loading.
                if (((System.currentTimeMillis() - lastAdShown) > 20000) && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    lastAdShown = System.currentTimeMillis();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the home tab again while it is selected returns that page to its start
                // view.
                if (tab.getPosition() == 0) {
                    ((HomeFragment) homeFragment).showHome();
                }
            }
        });
        // The tabs are created from the adapter here, so icons can only be set afterwards, and
        // getTabAt(2) relies on exactly three pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home_black_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_file_download_black_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_bookmark_black_24dp);
    }

    /**
     * Sends the query to the home page and switches to it, so the result is visible even if
     * another tab was open.
     */
    public void searchOrLoad(String query){
        ((HomeFragment) homeFragment).searchOrLoad(query);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        HomeFragment homeFragment = (HomeFragment) this.homeFragment;
        // Back first returns to the home tab, then resets the home page if it is not at its start
        // view, and only then leaves the activity.
        if(viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if(viewPager.getCurrentItem() == 0 && !homeFragment.isAtHome){
            homeFragment.showHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands the link to the downloads page without switching tabs.
     */
    public void download(String url, String fileTitle) {
        ((DownloadsFragment) downloadsFragment).download(url, fileTitle);
    }

    /**
     * Serves the prebuilt list by position; the base adapter asks for getItem only when no
     * fragment for that position is already in the fragment manager.
     */
    private class Adapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        private Adapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
