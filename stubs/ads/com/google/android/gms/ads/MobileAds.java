/*
 * Stand-in for the ad SDK's MobileAds (not served by any registry here): only the member the app
 * calls. It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the SDK's initialize.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
