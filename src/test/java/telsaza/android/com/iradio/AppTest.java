/*
 * Base for the Robolectric app tests. Before each test it copies the station stub to a temp file,
 * serves it with FeedServer and points ApiUrl.RADIO at that server; after each test it stops the
 * server. The static helpers drive the main screen: idle and waitFor run the main looper,
 * startMain builds MainActivity and waits for its first page, page selects a tab and waits for
 * that page, and list, titles and heart read a station list's rows. feedFile and startFeedServer
 * are protected, so a subclass can rewrite the copy or start a new server.
 */
package telsaza.android.com.iradio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feed.FeedServer;
import telsaza.android.com.iradio.fragments.RadioFragment;
import telsaza.android.com.iradio.utility.api.ApiUrl;

/**
 * Starts the feed replacement on a copy of stubs/feed/stations.json and points ApiUrl.RADIO at
 * it; helpers to drive the main screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FeedServer feed;
    protected Path feedFile;

    @Before
    public void startFeed() throws IOException {
        feedFile = Files.createTempFile("stations", ".json");
        // createTempFile has already made an empty file, so the copy needs REPLACE_EXISTING or it
        // throws. Serving a copy leaves the stub unchanged when a test rewrites feedFile.
        Files.copy(Paths.get("stubs/feed/stations.json"), feedFile, StandardCopyOption.REPLACE_EXISTING);
        startFeedServer();
    }

    protected void startFeedServer() throws IOException {
        feed = new FeedServer(feedFile);
        // ApiUrl.RADIO is static and shared, so it must hold this server's URL before any activity
        // sends its first feed request.
        ApiUrl.RADIO = feed.feedUrl();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        // Runs only tasks that are due now; delayed tasks stay queued until the clock advances.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so that posted callbacks and delivered responses run. The 10
            // ms sleep between rounds lets work on other threads move on.
            idle();
            if (condition.getAsBoolean())
                return;
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last round still passes.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static MainActivity startMain() {
        // setup takes the activity through create, start, resume and visible before the first page
        // is awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, 0);
        return main;
    }

    /** Selects the tab and returns its page once the page's feed request has ended. */
    protected static RadioFragment page(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // This is the tag FragmentPagerAdapter gives the page. For tab 0 it is
        // android:switcher:<viewpager id>:0.
        String tag = "android:switcher:" + R.id.viewpager + ":" + tab;
        waitFor(() -> {
            RadioFragment f = (RadioFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            // The page counts as loaded only once its view exists and its SwipeRefreshLayout is no
            // longer refreshing.
            return f != null && f.getView() != null
                    && !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing();
        });
        return (RadioFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.stations);
    }

    /** The titles of the rows the list shows. */
    protected static List<String> titles(RecyclerView list) {
        // Idles first so pending adapter and layout work is reflected in the list's children.
        idle();
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so rows that are not laid out are left out.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        return titles;
    }

    protected static TextView heart(RecyclerView list, int row) {
        // row is the index of an attached child view, not an adapter position.
        return (TextView) list.getChildAt(row).findViewById(R.id.favorite);
    }
}
