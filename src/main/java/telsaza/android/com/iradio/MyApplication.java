/*
 * Runs once per process before any activity. It stores the shared DatabaseHandler in the static db
 * field and initialises the image loader and the Volley queue, which ImageUtil and
 * VolleySingleton.getInstance need before their first use.
 */
package telsaza.android.com.iradio;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import telsaza.android.com.iradio.db.DatabaseHandler;
import telsaza.android.com.iradio.utility.network.VolleySingleton;

/**
 * Holds the app-wide station database and sets up the image loader and the Volley queue.
 */
public class MyApplication extends Application {
    public static DatabaseHandler db;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DatabaseHandler(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        VolleySingleton.init(this);
    }
}
