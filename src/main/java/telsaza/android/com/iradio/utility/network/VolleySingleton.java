/*
 * Keeps one Volley RequestQueue per process in a static instance. getInstance returns null until
 * init has run, which MyApplication.onCreate does. Calling init again replaces the instance and
 * its queue.
 */
package telsaza.android.com.iradio.utility.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the app, created from the application context given in init.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void init(Context context) {
        // Uses the application context, so the queue keeps no reference to the activity or service
        // that may call init.
        instance = new VolleySingleton(context.getApplicationContext());
    }

    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
