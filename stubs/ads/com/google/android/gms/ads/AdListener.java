/*
 * Stand-in for the ad SDK's AdListener: the callbacks the app overrides, each doing nothing. The
 * stand-in never calls them, since it serves no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
