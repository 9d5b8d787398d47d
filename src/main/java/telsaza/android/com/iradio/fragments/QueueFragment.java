/*
 * Shows a given list of stations as a one-column list scrolled to the current one, and passes taps
 * to the hosting PlayerActivity. newInstance stores the list and position in the arguments, which
 * onCreateView reads each time the view is built. QueueAdapter calls clicked with the tapped
 * position, which goes to the RadioQueueListener set in onCreate.
 */
package telsaza.android.com.iradio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import telsaza.android.com.iradio.PlayerActivity;
import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.adapter.QueueAdapter;
import telsaza.android.com.iradio.interfaces.RadioQueueListener;
import telsaza.android.com.iradio.model.RadioStations;

public class QueueFragment extends Fragment {

    View view;
    public int currentPos = 0;
    ArrayList<RadioStations> stations = new ArrayList<>();
    QueueAdapter adapter;
    RadioQueueListener radioQueueListener;
    RecyclerView mDrawerList;

    public static QueueFragment newInstance(ArrayList<RadioStations> stations, int pos) {
        QueueFragment fragment = new QueueFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("stations", stations);
        b.putInt("currentPos", pos);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is set only when the host is a PlayerActivity; under any other host it
        // stays null and clicked would throw a NullPointerException.
        if (getActivity() instanceof PlayerActivity)
            radioQueueListener = (PlayerActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.queue_fragment, container, false);
        stations = getArguments().getParcelableArrayList("stations");
        currentPos = getArguments().getInt("currentPos");
        mDrawerList = (RecyclerView) view.findViewById(R.id.stations);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mDrawerList.setItemAnimator(animator);
        initialise_view();
        return view;
    }

    private void initialise_view() {
        // A grid with a span count of 1 lays the stations out as a single vertical column.
        mDrawerList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        adapter = new QueueAdapter(getActivity(), this);
        mDrawerList.setAdapter(adapter);
        adapter.setAdapter(stations);
        // Scrolling to currentPos brings the entry for the position given to newInstance into
        // view, for example pos 7 in a list of 20.
        mDrawerList.scrollToPosition(currentPos);

    }

    public void clicked(int pos) {
        radioQueueListener.onItemCLick(pos);
    }
}
