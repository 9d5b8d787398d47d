/*
 * Shows station search results in a vertical list and opens the player screen for a tapped
 * station. display_search_result receives each result list from the search screen: a non-null list
 * becomes the items and updates the hint, while null only resets the hint text. clicked passes the
 * tapped position together with the whole current list, so the position indexes the list last
 * shown.
 */
package telsaza.android.com.iradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import telsaza.android.com.iradio.PlayerActivity;
import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.SearchActivity;
import telsaza.android.com.iradio.adapter.SearchAdapter;
import telsaza.android.com.iradio.model.RadioStations;

public class SearchFragment extends Fragment implements SearchActivity.OnSearchListener {
    View view;
    RecyclerView mDrawerList;
    SearchAdapter adapter;
    /**
     * The last non-null result list, empty until the first result; clicked sends it to the player.
     */
    ArrayList<RadioStations> items_ = new ArrayList<>();
    TextView search_hint;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_fragment, container, false);

        search_hint = (TextView) view.findViewById(R.id.no_stations);

        mDrawerList = (RecyclerView) view.findViewById(R.id.stations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(layoutManager);
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        adapter = new SearchAdapter(getActivity(), this);
        mDrawerList.setAdapter(adapter);

        return view;
    }

    /**
     * Sends both the position and the full list under the "position" and "stations" extras, so the
     * player screen can index into the same list the user saw.
     */
    public void clicked(int pos) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("stations", items_);
        startActivity(intent);
    }

    @Override
    public void display_search_result(ArrayList<RadioStations> stations) {
        // A null list changes only the hint text; items_, the adapter and the hint's visibility
        // keep their previous state.
        if (stations == null) {
            search_hint.setText(getActivity().getResources().getString(R.string.search_hint));
        } else {
            items_ = stations;
            adapter.setAdapter(items_);
            // An empty result shows the no-items message in place of the list.
            if (items_.size() != 0) {
                search_hint.setVisibility(View.GONE);
            } else {
                search_hint.setVisibility(View.VISIBLE);
                search_hint.setText(getActivity().getResources().getString(R.string.no_items));
            }
        }
    }
}
