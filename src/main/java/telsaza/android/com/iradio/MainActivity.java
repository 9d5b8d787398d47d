/*
 * Builds the launcher screen. onCreate inflates the layout, gives the ViewPager a
 * StationsPagerAdapter and ties the TabLayout to that pager, so each tab label comes from the
 * adapter's getPageTitle. The adapter maps page positions to RadioFragment instances, using the
 * categories string array it reads once when it is built. The options menu opens SearchActivity or
 * RecordsActivity, and any other item is passed to the superclass.
 */
package telsaza.android.com.iradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import telsaza.android.com.iradio.fragments.RadioFragment;

/**
 * The launcher screen: station lists in tabs, all stations first, then one tab per category,
 * then favourites.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter works through the support fragment manager. FragmentPagerAdapter tags each
        // page fragment as android:switcher:<pager id>:<position>, and the tests look pages up by
        // that tag.
        viewPager.setAdapter(new StationsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.records:
                startActivity(new Intent(this, RecordsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class StationsPagerAdapter extends FragmentPagerAdapter {
        /**
         * This initializer runs inside the adapter's constructor and reads the outer activity's
         * resources, which is why the adapter is built in onCreate and not earlier.
         */
        private final String[] categories = getResources().getStringArray(R.array.categories);

        StationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // There is one page for all stations and one for favourites around the category pages.
            // For example, 3 categories give 5 pages at positions 0 to 4.
            return categories.length + 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the last position builds a page with the flag true. Every other page, including
            // position 0, is named by its tab title and gets false.
            if (position == getCount() - 1)
                return RadioFragment.newInstance(getString(R.string.favorites), true);
            return RadioFragment.newInstance(getPageTitle(position).toString(), false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.all);
            if (position == getCount() - 1)
                return getString(R.string.favorites);
            // Middle positions shift down by one because position 0 is the all tab. With
            // categories {A, B, C}, position 2 shows B.
            return categories[position - 1];
        }
    }
}
