// Stand-in for Google Mobile Ads (not served by the registry; an ad service is not rebuilt).
// A plain view that layouts can inflate; it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the real AdView, which loads an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
