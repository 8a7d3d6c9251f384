/*
 * Second intro page shown by DemoActivity, which only inflates a fixed layout.
 */
package com.peldevia.fragment.demo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.peldevia.R;

/**
 * Intro page 2 of DemoActivity: a picture and a line of text.
 */
public class StepTwo extends Fragment {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_two, container, false);
    }
}
