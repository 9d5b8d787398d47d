/*
 * Checks the main screen against the feed served from feedFile. It covers the tab pages, the
 * parse, pull-to-refresh, retry after a failed load, a feed answer arriving after the activity is
 * gone, and hearting. Each test starts MainActivity and then reads MyApplication.db or the
 * RecyclerView rows of a page. Rewriting feedFile before a load changes what the next request
 * returns.
 */
package telsaza.android.com.iradio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import telsaza.android.com.iradio.fragments.RadioFragment;
import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.utility.network.VolleySingleton;

public class StationListTest extends AppTest {

    @Test
    public void mainScreenListsTheFeedInTabs() {
        MainActivity main = startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        // The expected tabs are five: All first, Favourites last, and category pages between them.
        assertEquals(5, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(4).getText());
        RecyclerView all = list(page(main, 0).getView());
        assertEquals(asList("POP HITS", "WORLD NEWS", "SMOOTH JAZZ", "JAZZ POP CAFE", "CITY TALK"), titles(all));
        ImageView photo = (ImageView) all.getChildAt(0).findViewById(R.id.channel_image);
        // The image arrives after the rows are bound, so the test polls until the ImageView has a
        // drawable instead of asserting at once.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void malformedFeedEntryStopsTheParseAfterTheEntriesBeforeIt() throws Exception {
        // The second entry has no title. Parsing is expected to stop there, with the first entry
        // already stored: one row, Kept.
        Files.write(feedFile, ("{\"radio_stations\": ["
                + "{\"channel_id\": 7, \"title\": \"Kept\", \"photo\": \"\", \"description\": \"d\", \"url\": \"u\", \"country\": \"UK\", \"category\": \"Pop\"},"
                + "{\"channel_id\": 8, \"photo\": \"\", \"description\": \"d\", \"url\": \"u\", \"country\": \"UK\", \"category\": \"Pop\"}"
                + "]}").getBytes(StandardCharsets.UTF_8));
        startMain();
        assertEquals(1, MyApplication.db.getRadioStations().size());
        assertEquals("Kept", MyApplication.db.getRadioStations().get(0).getTitle());
    }

    @Test
    public void pullToRefreshAddsOnlyUnknownStations() throws Exception {
        MainActivity main = startMain();
        // Channel 1 is made a favourite before the refresh so that the test can check that the
        // refresh keeps it.
        MyApplication.db.updateFavorite(1, 1);
        // Channel 1 returns renamed and channel 6 is new. The expected list still shows POP HITS
        // and appends NEW WAVE, so a known id is neither updated nor duplicated.
        Files.write(feedFile, ("{\"radio_stations\": ["
                + "{\"channel_id\": 1, \"title\": \"Renamed\", \"photo\": \"\", \"description\": \"d\", \"url\": \"u\", \"country\": \"UK\", \"category\": \"Pop\"},"
                + "{\"channel_id\": 6, \"title\": \"New Wave\", \"photo\": \"\", \"description\": \"d\", \"url\": \"u\", \"country\": \"UK\", \"category\": \"Pop\"}"
                + "]}").getBytes(StandardCharsets.UTF_8));
        RadioFragment all = page(main, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public call that fires its listener, so the test reads the
        // private mListener field and calls onRefresh directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The test takes the spinner clearing as the end of the reload.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(asList("POP HITS", "WORLD NEWS", "SMOOTH JAZZ", "JAZZ POP CAFE", "CITY TALK", "NEW WAVE"),
                titles(list(all.getView())));
        assertEquals(1, MyApplication.db.getAllFavorites().get(0).getChannelId());
    }

    @Test
    public void unreachableFeedShowsNoChannelsAndTapRetries() throws Exception {
        // Stopping the feed before the activity starts makes the first load fail.
        feed.stop();
        MainActivity main = startMain();
        RadioFragment all = page(main, 0);
        TextView none = (TextView) all.getView().findViewById(R.id.no_channels);
        assertEquals(View.VISIBLE, none.getVisibility());

        // The retry needs the feed back, so a server is started before the tap on the empty-state
        // text.
        startFeedServer();
        none.performClick();
        waitFor(() -> none.getVisibility() == View.GONE);
        assertEquals(5, titles(list(all.getView())).size());
    }

    @Test
    public void feedAnswerAfterLeavingAnEmptyFavouritesPageIsKept() {
        // The activity is built through its own controller so that it can later be paused, stopped
        // and destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        page(controller.get(), 0);
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // While the queue is stopped, requests made during the tab change stay queued, so their
        // answers can only arrive after the activity is destroyed.
        queue.stop();
        Set<Request<?>> pending = ConcurrentHashMap.newKeySet();
        // The listener tracks every request from queued to finished. pending empties once each
        // request made while the queue was stopped has finished.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                pending.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                pending.remove(request);
        });
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(4).select();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // tag finds the Favourites page fragment.
        RadioFragment favourites = (RadioFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":4");
        controller.pause().stop().destroy();
        queue.start();
        waitFor(pending::isEmpty);
        // The activity is destroyed, so the fragment's no_channels field is read by reflection. It
        // is expected to still read no_favorites after the late answer.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_favorites), ((TextView) ReflectionHelpers.getField(favourites, "no_channels")).getText().toString());
    }

    @Test
    public void categoryPageListsStationsWhoseCategoryContainsItsName() {
        MainActivity main = startMain();
        // Page 3 is expected to list exactly the two jazz stations, in feed order.
        assertEquals(asList("SMOOTH JAZZ", "JAZZ POP CAFE"), titles(list(page(main, 3).getView())));
    }

    @Test
    public void heartFlipsFavouriteAndFavouritesPageUnhearts() {
        MainActivity main = startMain();
        // Row 1 of All is WORLD NEWS, channel 2. Once it is stored, its heart shows the filled
        // sign.
        heart(list(page(main, 0).getView()), 1).performClick();
        assertEquals(2, MyApplication.db.getAllFavorites().get(0).getChannelId());
        assertEquals("♥", heart(list(page(main, 0).getView()), 1).getText().toString());

        // Row 2, SMOOTH JAZZ, becomes the second favourite.
        heart(list(page(main, 0).getView()), 2).performClick();

        RadioFragment favourites = page(main, 4);
        assertEquals(asList("WORLD NEWS", "SMOOTH JAZZ"), titles(list(favourites.getView())));
        // Unhearting on the Favourites page drops that row from the page at once.
        heart(list(favourites.getView()), 0).performClick();
        assertEquals(asList("SMOOTH JAZZ"), titles(list(favourites.getView())));
        // The position extra indexes the list the player receives, so it must point at Smooth Jazz
        // in that list.
        list(favourites.getView()).getChildAt(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        ArrayList<RadioStations> stations = play.getParcelableArrayListExtra("stations");
        assertEquals("Smooth Jazz", stations.get(play.getIntExtra("position", -1)).title);
        // Removing the last favourite empties the store and shows the no-favourites text.
        heart(list(favourites.getView()), 0).performClick();
        assertEquals(0, titles(list(favourites.getView())).size());
        assertEquals(0, MyApplication.db.getAllFavorites().size());
        TextView none = (TextView) favourites.getView().findViewById(R.id.no_channels);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.no_favorites), none.getText().toString());
    }
}
