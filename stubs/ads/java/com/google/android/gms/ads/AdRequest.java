// Stand-in for Google Mobile Ads (not served by the registry; an ad service is not rebuilt).
// A request carries nothing, since no ad is ever filled.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Ignores the id, which the real builder records.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
