/*
 * Stand-in for the ad SDK's NativeExpressAdView: an empty view group that layouts can hold, taking
 * no room. loadAd serves no ad, so the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Drops the listener, which the SDK view keeps.
     */
    public void setAdListener(AdListener listener) {
    }
}
