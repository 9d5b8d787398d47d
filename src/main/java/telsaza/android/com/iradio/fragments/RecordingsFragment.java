/*
 * Lists saved recordings from RecordingsManager in a one-column grid and plays a chosen one
 * through a single MediaPlayer, controlled from a DialogPlus player dialog. playSong takes a list
 * position, and playSelected loads that file, asks for audio focus and starts it only when focus
 * is granted. It then builds the dialog if none is showing and starts a 100 ms Handler loop that
 * moves the seek bar and the elapsed-time label. The fields recordings, currPos and
 * mediaControllerShowing are shared by the list, the dialog buttons and the focus callback.
 * onCreateView must run first, because it creates the player, the audio manager and the adapter
 * that every other method uses.
 */
package telsaza.android.com.iradio.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;

import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.RecordsActivity;
import telsaza.android.com.iradio.adapter.RecordingsAdapter;
import telsaza.android.com.iradio.model.Recordings;
import telsaza.android.com.iradio.utility.RecordingsManager;

public class RecordingsFragment extends Fragment implements RecordsActivity.RecordingsFragmentListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {
    View view;
    RecordingsAdapter adapter;
    RecyclerView mDrawerList;
    /**
     * Replaced as a whole by fetch_records; currPos is an index into this list.
     */
    ArrayList<Recordings> recordings = new ArrayList<>();
    RecordingsManager recordingsManager;

    private TextView no_records, record_title, startText, endText;

    DialogPlus dialog;
    MediaPlayer mediaPlayer;
    ImageView play_pause;
    /**
     * Index into recordings of the clip loaded in the player; set by playSong and wrapped around
     * by next_play and previous_play.
     */
    int currPos;

    private Handler mHandler = new Handler();
    private SeekBar mSeekbar;
    /**
     * Set true once set_media_controller shows the dialog and false in stop_player; it stops a
     * second dialog being built when another clip starts, and it gates pausing on focus loss.
     */
    private boolean mediaControllerShowing = false;
    AudioManager am = null;

    public static RecordingsFragment newInstance() {
        return new RecordingsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recordings_fragment, container, false);

        // A new MediaPlayer is made on each view creation and released in onDestroyView.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        recordingsManager = new RecordingsManager(getActivity());

        no_records = (TextView) view.findViewById(R.id.no_records);

        mDrawerList = (RecyclerView) view.findViewById(R.id.my_records);
        mDrawerList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mDrawerList.setHasFixedSize(true);
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecordingsAdapter(getActivity(), this);
        mDrawerList.setAdapter(adapter);

        // fetch_records needs mediaPlayer, adapter and no_records, so it must come after they are
        // assigned above.
        fetch_records();
        return view;
    }

    /**
     * Reloads the list from the manager on every call and shows the empty-state text when it has
     * no items.
     */
    public void fetch_records() {
        recordings = recordingsManager.getRecordings();
        adapter.setAdapter(recordings);

        if (recordings.size() == 0) {
            no_records.setVisibility(View.VISIBLE);
        } else {
            no_records.setVisibility(View.GONE);
        }

        // On the call from onCreateView the player is new and idle, so this branch only takes
        // effect on later refreshes while a clip is playing, re-syncing the dialog to it.
        if (mediaPlayer.isPlaying()) {
            if (!mediaControllerShowing) {
                set_media_controller();
            }
            set_record_title();
            updateDuration();
            updateProgressBar();
            setPlayPause();
        }
    }

    public void playSong(int pos) {
        currPos = pos;
        playSelected();
    }

    /**
     * reset returns the player to idle whatever state it was in, so setDataSource is accepted;
     * prepare blocks until the file is ready. If focus is refused, the clip stays prepared but
     * unstarted and the dialog is left as it was; any of the three exceptions is only logged.
     */
    private void playSelected() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordings.get(currPos).path);
            mediaPlayer.prepare();

            // Focus is requested after prepare, so a file that fails to load never takes focus.
            int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer.start();
                if (!mediaControllerShowing) {
                    set_media_controller();
                }
                set_record_title();
                updateDuration();
                updateProgressBar();
                setPlayPause();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the player view and stores its widgets in fields that set_record_title,
     * updateDuration, setPlayPause and mUpdateTimeTask read, so it must run before any of them.
     */
    private void set_media_controller() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.records_player, null);
        record_title = (TextView) v.findViewById(R.id.record_title);
        startText = (TextView) v.findViewById(R.id.startText);
        endText = (TextView) v.findViewById(R.id.endText);
        play_pause = (ImageView) v.findViewById(R.id.play_pause);
        mSeekbar = (SeekBar) v.findViewById(R.id.seekBar1);
        mSeekbar.setOnSeekBarChangeListener(this);

        final ViewHolder view = new ViewHolder(v);
        dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(view)
                .setGravity(Gravity.CENTER)
                .setMargin(30, 0, 30, 0)
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        // Cancelling the dialog by back press or outside tap stops playback just
                        // like the cancel button.
                        stop_player();
                    }
                })
                .setCancelable(true)
                .create();
        dialog.show();
        mediaControllerShowing = true;

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    stop_player();
                }
            }
        });

        v.findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the player's state, changes it, then redraws the icon from the
                // new state.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    start_player();
                }
                setPlayPause();
            }
        });

        v.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous_play();
            }
        });

        v.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_play();
            }
        });
    }

    /**
     * Schedules only the first tick; each tick re-posts itself 100 ms later.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void start_player() {
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaPlayer.start();
        }
    }

    /**
     * Leaves the player stopped; playSelected's reset is what makes it reusable for the next clip.
     */
    private void stop_player() {
        mediaPlayer.stop();
        am.abandonAudioFocus(this);
        dialog.dismiss();
        mediaControllerShowing = false;
    }

    private void set_record_title() {
        record_title.setText(recordings.get(currPos).title);
    }

    /**
     * The icon shows the available action: a play arrow while not playing, a pause symbol while
     * playing.
     */
    private void setPlayPause() {
        if (!mediaPlayer.isPlaying()) {
            Drawable playDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.uamp_ic_play_arrow_white_48dp);
            play_pause.setImageDrawable(playDrawable);
        } else {
            Drawable playDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.uamp_ic_pause_white_48dp);
            play_pause.setImageDrawable(playDrawable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halts the ticks while the thumb is dragged so the loop does not move it back under the
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        // Converts the 0–100 bar position back into milliseconds before seeking.
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // At the end of a clip the player is no longer playing, so the icon turns to play; nothing
        // advances to the next recording.
        setPlayPause();
    }

    /**
     * Repeats every 100 ms through mHandler until removed in a tracking-touch callback,
     * onDestroyView or onBackPress.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            // Whole seconds for formatElapsedTime: 75500 ms becomes 75, shown as 01:15.
            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
            startText.setText(DateUtils.formatElapsedTime(currentPosition));

            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            Log.d("Progress", "" + progress);
            mSeekbar.setProgress(progress);

            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * The bar is scaled 0–100 to match getProgressPercentage and progressToTimer; the end label
     * uses whole seconds, e.g. 185000 ms shows 03:05.
     */
    private void updateDuration() {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();

            mSeekbar.setProgress(0);
            mSeekbar.setMax(100);

            endText.setText(DateUtils.formatElapsedTime(duration / 1000));
        }
    }

    /**
     * Wraps to the start: with 3 recordings, position 2 goes to 0.
     */
    private void next_play() {
        if (currPos == recordings.size() - 1) {
            currPos = 0;
        } else {
            currPos++;
        }
        playSelected();
    }

    /**
     * Wraps to the end: with 3 recordings, position 0 goes to 2.
     */
    private void previous_play() {
        if (currPos == 0) {
            currPos = recordings.size() - 1;
        } else {
            currPos--;
        }
        playSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending tick is removed before release so it cannot query a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        am.abandonAudioFocus(this);
        mediaPlayer.release();
    }

    /**
     * Called through the activity's listener interface; stops the ticks and releases the player
     * before finishing the activity.
     */
    @Override
    public void onBackPress() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.release();
        getActivity().finish();
    }

    /**
     * Works in whole seconds: 45300 ms of 180900 ms gives 45/180, which is 25. A clip under one
     * second gives 0.0/0, which is NaN, and intValue turns NaN into 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = 0.0;

        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;

        // calculating percentage
        percentage = (((double) currentSeconds / totalSeconds) * 100);

        // return percentage
        return percentage.intValue();
    }

    /**
     * Truncates to whole seconds: progress 25 of 180900 ms gives 25% of 180 s, 45 s, returned as
     * 45000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Transient and permanent loss both just pause, and only while the dialog is showing;
     * regaining focus does nothing, so playback does not resume on its own.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (mediaControllerShowing) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mediaControllerShowing) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }
        }
    }
}
