/*
 * Prints each main-screen tab in order: its title, then every bound row as heart, channel name and
 * category, then the no-channels text when the page shows it. Nothing is asserted.
 */
package telsaza.android.com.iradio;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (see README): launches the launcher activity with Robolectric as the device,
 * against the feed replacement, and prints what each tab of the main screen lists.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        MainActivity main = startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("[" + tabs.getTabAt(i).getText() + "]");
            View page = page(main, i).getView();
            RecyclerView list = list(page);
            // The idle call sits between fetching the list and reading its children, so the row
            // count is taken after it.
            idle();
            // Only the RecyclerView's current child views are read, so rows it has not laid out
            // are not printed.
            for (int row = 0; row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                System.out.println("  " + heart(list, row).getText() + " "
                        + ((TextView) item.findViewById(R.id.channel_name)).getText() + " - "
                        + ((TextView) item.findViewById(R.id.category)).getText());
            }
            TextView none = (TextView) page.findViewById(R.id.no_channels);
            if (none.getVisibility() == View.VISIBLE)
                System.out.println("  " + none.getText());
        }
    }
}
