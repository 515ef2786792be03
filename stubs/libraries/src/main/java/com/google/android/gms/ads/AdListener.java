// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, served by no registry here; ads are not
// rebuilt): the callbacks of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
