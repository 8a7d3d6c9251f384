// Stand-in for Google Mobile Ads (not served by the registry; an ad service is not rebuilt).
// It only lets the app's calls run: nothing is contacted and no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing; the real call starts the ads SDK.
     */
    public static void initialize(Context context) {
    }
}
