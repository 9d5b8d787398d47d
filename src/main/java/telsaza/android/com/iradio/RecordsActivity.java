/*
 * Shows RecordingsFragment as the whole content view and routes the back key to it through
 * RecordingsFragmentListener, which is held as the same fragment instance created in onCreate.
 */
package telsaza.android.com.iradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import telsaza.android.com.iradio.fragments.RecordingsFragment;

/**
 * Hosts RecordingsFragment; back is handed to the fragment, which releases its player and
 * finishes.
 */
public class RecordsActivity extends AppCompatActivity {

    public interface RecordingsFragmentListener {
        void onBackPress();
    }

    RecordingsFragmentListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordingsFragment fragment = RecordingsFragment.newInstance();
        listener = fragment;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here, so the activity ends only if the fragment
        // finishes it.
        listener.onBackPress();
    }
}
