/*
 * Shows stored radio stations, either those of one category or the favorites, and keeps the local
 * database filled from a remote feed. Each new view first lists what the database already holds,
 * then fetches the feed with Volley, inserts stations whose ids are new and reloads the list from
 * the database. Pull-to-refresh and a tap on the empty-list message start the same fetch. items_
 * holds the list last handed to the adapter, and clicked passes it with the tapped position to
 * PlayerActivity.
 */
package telsaza.android.com.iradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telsaza.android.com.iradio.MyApplication;
import telsaza.android.com.iradio.PlayerActivity;
import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.adapter.RadioAdapter;
import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.utility.api.ApiUrl;
import telsaza.android.com.iradio.utility.network.VolleySingleton;

public class RadioFragment extends Fragment implements View.OnClickListener {

    View view;
    ArrayList<RadioStations> items_ = new ArrayList<>();

    VolleySingleton volley;
    RequestQueue requestQueue;
    TextView no_channels;
    RecyclerView mDrawerList;
    RadioAdapter adapter;
    public String selectedCategory = "all";
    SwipeRefreshLayout swipeRefreshLayout;
    public boolean isFavourite = false;

    /**
     * onCreateView reads both arguments; a category equal, ignoring case, to the all string
     * resource shows every station, and isFavorite true shows favorites instead of any category.
     */
    public static RadioFragment newInstance(String category, boolean isFavorite) {
        RadioFragment fragment = new RadioFragment();
        Bundle b = new Bundle();
        b.putString("category", category);
        b.putBoolean("isFavourite", isFavorite);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.radio_fragment, container, false);
        // Runs first because NetworkCallWithVolley and remove_refresher use swipeRefreshLayout,
        // and it needs view, which is assigned just above.
        initialiseRefresher();
        selectedCategory = getArguments().getString("category");
        isFavourite = getArguments().getBoolean("isFavourite");
        no_channels = (TextView) view.findViewById(R.id.no_channels);
        no_channels.setOnClickListener(this);
        mDrawerList = (RecyclerView) view.findViewById(R.id.stations);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mDrawerList.setItemAnimator(animator);
        // initialise_view ends in refresh, which uses no_channels, selectedCategory and
        // isFavourite, so those are set before it; stored stations show before the feed answers.
        initialise_view();
        NetworkCallWithVolley();
        return view;
    }

    private void initialise_view() {
        mDrawerList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        adapter = new RadioAdapter(getActivity(), this);
        mDrawerList.setAdapter(adapter);
        refresh();

    }

    /**
     * Reloads from the database each time the page becomes visible, so a favorite changed
     * elsewhere shows up when the user returns to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }
    }

    private void NetworkCallWithVolley() {
        // The spinner is turned off by remove_refresher in the success or error callback.
        swipeRefreshLayout.setRefreshing(true);
        volley = VolleySingleton.getInstance();
        requestQueue = volley.getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiUrl.RADIO, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    parseJsonFeed(response);
                    remove_refresher();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty message appears only when the database holds no stations at all, so a
                // failed fetch keeps the stored list on screen.
                if (MyApplication.db.getRadioStations().size() == 0)
                    no_channels.setVisibility(View.VISIBLE);
                remove_refresher();
            }
        });
        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Expects an object with a radio_stations array whose items carry channel_id, title, photo,
     * description, url, country and category. A missing key throws JSONException, which ends the
     * loop and skips refresh, while stations inserted before it stay stored.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("radio_stations");
            // The message shows only if both the feed and the database are empty; an empty feed
            // with stored stations still reaches refresh.
            if (feedArray.length() == 0 && MyApplication.db.getRadioStations().size() == 0) {
                no_channels.setVisibility(View.VISIBLE);
            } else {
                no_channels.setVisibility(View.GONE);
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                    // only stations not yet stored are added
                    if (!MyApplication.db.checkRadioStationStatus(feedObj.getInt("channel_id"))) {
                        RadioStations item = new RadioStations();
                        item.setChannelId(feedObj.getInt("channel_id"));
                        item.setTitle(feedObj.getString("title"));
                        item.setPhoto(feedObj.getString("photo"));
                        item.setDescription(feedObj.getString("description"));
                        item.setUrl(feedObj.getString("url"));
                        item.setCountry(feedObj.getString("country"));
                        item.setCategory(feedObj.getString("category"));
                        // New stations start as non-favorites; since existing ids are skipped,
                        // their stored favorite flags are never overwritten by the feed.
                        item.setFavorite(0);
                        items_.add(item);
                        MyApplication.db.addRadioStations(item);
                    }
                }
                // refresh replaces items_ with a fresh database query, so the items appended above
                // only matter until this line.
                refresh();
            }

        } catch (JSONException e) {
            Log.e("error", e.toString());
            e.printStackTrace();

        }
    }

    private void remove_refresher() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Turns the spinner off whenever the fragment pauses, even if a fetch is still running; the
     * null check covers a pause before onCreateView set the layout.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    public void initialiseRefresher() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkCallWithVolley();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
    }

    /**
     * pos indexes items_, which refresh also passed to the adapter, so the player receives the
     * same list and position the user saw.
     */
    public void clicked(int pos) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("position", pos);
        intent.putParcelableArrayListExtra("stations", items_);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty-list message retries the download.
            case R.id.no_channels:
                NetworkCallWithVolley();
                break;
        }

    }

    /**
     * Replaces items_ with the favorites from the database and shows the no-favorites message when
     * there are none.
     */
    private void load_favorite_items() {
        items_ = MyApplication.db.getAllFavorites();
        adapter.setAdapter(items_);
        if (items_.size() != 0)
            no_channels.setVisibility(View.GONE);
        else {
            no_channels.setVisibility(View.VISIBLE);
            // The view's own resources: a feed answer can arrive after the fragment left its activity.
            no_channels.setText(R.string.no_favorites);

        }

    }

    public void set_no_items() {
        no_channels.setVisibility(View.VISIBLE);
        // Needs the fragment attached to an activity, since it reads the string through
        // getActivity().
        no_channels.setText(getActivity().getResources().getString(R.string.no_favorites));
    }

    public void load_stations_by_category() {
        // When the fragment is detached nothing is reloaded and items_ keeps its previous list.
        if (getActivity() != null) {
            // An all category, compared ignoring case with the all string resource, loads every
            // station; any other filters by substring, so rock also shows stations stored under
            // Classic Rock.
            if (selectedCategory.equalsIgnoreCase(getActivity().getResources().getString(R.string.all)))
                items_ = MyApplication.db.getRadioStations();
            else
                items_ = MyApplication.db.getRadioStations(selectedCategory);
            adapter.setAdapter(items_);
            if (items_.size() != 0) {
                no_channels.setVisibility(View.GONE);
            } else {
                no_channels.setVisibility(View.VISIBLE);
                no_channels.setText(getActivity().getResources().getString(R.string.no_items));
            }
        }
    }

    public void refresh() {

        // isFavourite, fixed by the arguments, picks favorites over the category filter.
        if (isFavourite) {
            load_favorite_items();
        } else load_stations_by_category();

    }

}
