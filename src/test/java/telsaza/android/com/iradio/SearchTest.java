/*
 * Drives the search screen end to end. A menu tap on the main screen starts SearchActivity, and
 * Robolectric then builds that activity from the same intent. Text typed into the field is checked
 * against the result list, the hint view, the favourites store and the player intent. The steps
 * share state and run in one fixed order: the heart tapped after the field is cleared acts on the
 * rows left over from the "jAzZ" query.
 */
package telsaza.android.com.iradio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import telsaza.android.com.iradio.model.RadioStations;

public class SearchTest extends AppTest {

    @Test
    public void typedTextListsMatchingTitlesAndATapOpensThePlayer() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.search);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the captured intent, rather than a fresh one, gives the activity whatever
        // extras the main screen put on it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        EditText field = (EditText) search.findViewById(R.id.search_field);
        TextView hint = (TextView) search.findViewById(R.id.no_stations);
        RecyclerView results = list(search.getWindow().getDecorView());

        // The mixed case checks that matching ignores case; the rows show titles upper-cased and
        // in feed order.
        field.setText("jAzZ");
        assertEquals(asList("SMOOTH JAZZ", "JAZZ POP CAFE"), titles(results));
        assertEquals(View.GONE, hint.getVisibility());

        // An empty query is expected to keep the two earlier rows and only put the search hint
        // text into the hint view.
        field.setText("");
        assertEquals(search.getString(R.string.search_hint), hint.getText().toString());
        assertEquals(2, titles(results).size());

        // Row 1 is Jazz Pop Cafe, so its heart stores channel 4 as the only favourite.
        heart(results, 1).performClick();
        assertEquals(4, MyApplication.db.getAllFavorites().get(0).getChannelId());
        results.getChildAt(1).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the filtered list rather than the whole feed, together with the
        // tapped row's index into that list.
        assertEquals(1, play.getIntExtra("position", -1));
        ArrayList<RadioStations> stations = play.getParcelableArrayListExtra("stations");
        assertEquals(2, stations.size());
        assertEquals("Jazz Pop Cafe", stations.get(1).title);

        // When nothing matches, the list empties and the same view that held the hint shows the
        // no_items text instead.
        field.setText("no such station");
        assertEquals(0, titles(results).size());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(search.getString(R.string.no_items), hint.getText().toString());
    }
}
