// Stand-in for Google Mobile Ads (not served by the registry; an ad service is not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The real class also has onAdLoaded and other callbacks.
     */
    public void onAdClosed() {
    }
}
