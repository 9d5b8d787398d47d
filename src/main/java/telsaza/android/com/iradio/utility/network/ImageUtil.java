/*
 * Loads images from a URL into ImageViews through the shared Universal Image Loader, using one
 * options set that caches in memory and on disk and draws the bitmap as a circle. The loader must
 * be initialised first; MyApplication.onCreate does this.
 */
package telsaza.android.com.iradio.utility.network;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageUtil {
    /**
     * Built once and reused by every call, so all round images share the same cache and display
     * settings.
     */
    private static final DisplayImageOptions ROUND = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * Loads the image at url into the view, cropped to a circle; listener may be null.
     */
    public static void displayRoundImage(ImageView view, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, ROUND, listener);
    }
}
