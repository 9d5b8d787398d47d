/*
 * Shows a search field above SearchFragment. Every edit runs the text through
 * MyApplication.db.searchAllRadioItems and passes the result to the fragment through
 * OnSearchListener. The fragment is created and stored in listener before the watcher is attached,
 * so listener is already set when the first text event arrives.
 */
package telsaza.android.com.iradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

import telsaza.android.com.iradio.fragments.SearchFragment;
import telsaza.android.com.iradio.model.RadioStations;

/**
 * Searches station titles as the text changes and hands the matches to SearchFragment; an empty
 * field hands null.
 */
public class SearchActivity extends AppCompatActivity {

    public interface OnSearchListener {
        void display_search_result(ArrayList<RadioStations> stations);
    }

    OnSearchListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SearchFragment fragment = SearchFragment.newInstance();
        listener = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container, fragment).commit();

        ((EditText) findViewById(R.id.search_field)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query runs on the UI thread on every edit. An empty field skips the database
                // and sends null, so the fragment has to handle null as well as an empty list.
                listener.display_search_result(s.length() == 0 ? null : MyApplication.db.searchAllRadioItems(s.toString()));
            }
        });
    }
}
