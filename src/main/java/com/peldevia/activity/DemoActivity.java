/*
 * Shows a two-page introduction in a ViewPager with one button beneath it. On the first page the
 * button moves to the second page, and on the second page it closes the activity. Each time a page
 * is selected, the page-change listener rewrites the button's text and click action. The adapter
 * serves pages straight from a fixed list.
 */
package com.peldevia.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldevia.R;
import com.peldevia.fragment.demo.StepOne;
import com.peldevia.fragment.demo.StepTwo;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);


        ViewPager viewPager = findViewById(R.id.viewPager);
        Button button = findViewById(R.id.button);

        // List order is page order, and the button's jump to index 1 relies on StepTwo being
        // second.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new StepOne());
        fragments.add(new StepTwo());

        button.setOnClickListener(view -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 restores the forward action when the user swipes back. Every other
                // position, which here means the second page, gets the closing action.
                if (position == 0) {
                    button.setText("Next");
                    button.setOnClickListener(view -> viewPager.setCurrentItem(1));
                } else {
                    button.setText("Okay");
                    button.setOnClickListener(view -> finish());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is set after the listener, so the first page is configured by the click
        // listener set above, not by onPageSelected. With RESUME_ONLY_CURRENT_FRAGMENT, only the
        // visible step gets resumed.
        viewPager.setAdapter(new Adapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments));
    }

    /**
     * Serves the activity's prebuilt fragments by index, with a page count equal to the list size,
     * here 2.
     */
    class Adapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        Adapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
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
