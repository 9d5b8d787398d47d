/*
 * Reports whether the device has a connected active network, as read from the system
 * ConnectivityManager.
 */
package telsaza.android.com.iradio.utility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * True when the active network is connected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, and this counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
