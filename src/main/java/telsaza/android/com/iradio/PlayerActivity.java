/*
 * Shows a player screen for a list of radio stations whose audio plays inside a bound background
 * service. onCreate reads the station list and position from the intent extras, and onStart binds
 * and starts the service, passing a Messenger that wraps messageHandler. When the connection
 * arrives, the activity either hands its list to the service and plays the selected station, or
 * adopts the service's list and its playing station if it was opened without one. The service
 * reports back through messages whose arg1 codes MessageHandler turns into view changes, station
 * steps, pause or resume, or closing. The screen also records microphone audio to a timestamped
 * file behind runtime permissions, refreshes an elapsed-time label every 100 ms through mHandler,
 * and loads a native ad that pushes the pager up by a bottom margin.
 */
package telsaza.android.com.iradio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import telsaza.android.com.iradio.fragments.QueueFragment;
import telsaza.android.com.iradio.interfaces.RadioQueueListener;
import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.service.RadioService;
import telsaza.android.com.iradio.utility.Notification;
import telsaza.android.com.iradio.utility.RecordingsManager;
import telsaza.android.com.iradio.utility.constant.Constants;
import telsaza.android.com.iradio.utility.network.NetworkUtil;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, RadioQueueListener {

    /**
     * Both colour lists are rebuilt on every setEqualizer call; being static, they are shared by
     * every instance of this activity.
     */
    private static ColorStateList sColorStateNotPlaying;
    private static ColorStateList sColorStatePlaying;
    public static boolean isActive = false;
    /**
     * Wrapped in a Messenger in onStart so the service can post status codes here; created during
     * construction, so it runs on the main thread.
     */
    public Handler messageHandler = new MessageHandler();
    AudioManager audioManager;
    LinearLayout media_controller, retry_layout;
    ImageView retry_radio;
    RecordingsManager recordingsManager;
    Notification notification;
    TextView title;
    AnimationDrawable animation;
    /**
     * Starts empty. Whether it is still empty when the service connects decides whether the
     * activity gives its list to the service or takes the service's list.
     */
    ArrayList<RadioStations> stations = new ArrayList<>();
    ImageView play_eq, back_button, play_pause;
    Chronometer chronometer;
    ViewPager viewPager;
    NativeExpressAdView adView;
    private TextView mCurrentTime;
    private ProgressBar mLoading;
    private TextView record_info, mic;
    private CoordinatorLayout coordinatorLayout;
    private RadioService radioService;
    private Intent playIntent;
    private boolean radioBound = false;
    /**
     * paused is set in onPause and cleared in onResume only once a station has loaded;
     * playbackPaused holds whether the service was playing just before the last pause/resume
     * toggle message.
     */
    private boolean paused = false, playbackPaused = false;
    /**
     * Becomes true when the service confirms playback or the requested station is already playing,
     * and goes back to false whenever stationSelected starts a new station.
     */
    Boolean loaded = false;
    // 10000001 marks "no matching station found"
    int currentPlayer = 10000001;
    /**
     * Runs mUpdateTimeTask; its callbacks are removed when playback ends or the activity is
     * destroyed.
     */
    private Handler mHandler = new Handler();
    private MediaRecorder mRecorder = null;
    /**
     * Path of the most recent recording, reused in the saved-file notice when recording stops.
     */
    private static String mFileName = null;
    /**
     * Makes the record and mic buttons toggle: false starts a recording, true stops it.
     */
    boolean mStartRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Order matters: the dependencies and views must exist before the extras are applied,
        // because set_current_player_data writes into the title view found by setup_view.
        init_dependencies();
        setup_view();
        // With no extras the list stays empty and the current position stays 0; onServiceConnected
        // then fills both from the service.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stations = extras.getParcelableArrayList("stations");
            currentPosition = extras.getInt("position");
            set_current_player_data();
            // The tabs are built only after the list and position are read, because the adapter's
            // getItem passes both to the queue fragment.
            setup_tabs();
        }
    }

    private void init_dependencies() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        // The equalizer drawable is cast to an animation so setEqualizer can tint it and start it
        // while playing.
        animation = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.ic_equalizer_white_36dp);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        recordingsManager = new RecordingsManager(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        // coordinatorLayout must be looked up before this, since every status or error message
        // goes through this Notification.
        notification = new Notification(coordinatorLayout);
    }

    private void setup_tabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsFragmentPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setFillViewport(true);
        tabLayout.setupWithViewPager(viewPager);
        // The page-change callbacks are all empty, so switching pages triggers nothing here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Any recording in progress is stopped before the activity closes, so the recorder
                // is stopped and released first.
                stop_recording();
                finish();
                break;
            case R.id.retry_radio:
                // Retry replays the station at currentPosition; stationSelected checks the network
                // again.
                stationSelected();
                break;
        }
    }

    @Override
    public void onItemCLick(int pos) {
        // Tapping the station already at currentPosition does nothing, so the playing stream is
        // not restarted.
        if (currentPosition != pos) {
            currentPosition = pos;
            stationSelected();
        }
    }

    /**
     * Finds the views and wires the buttons, and leaves the screen in the loading state until the
     * service reports success or failure.
     */
    private void setup_view() {

        title = (TextView) findViewById(R.id.title);
        back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        mCurrentTime = (TextView) findViewById(R.id.mCurrentTime);
        play_eq = (ImageView) findViewById(R.id.play_eq);
        mLoading = (ProgressBar) findViewById(R.id.progressBar1);
        play_pause = (ImageView) findViewById(R.id.play_pause);
        mic = (TextView) findViewById(R.id.mic);
        record_info = (TextView) findViewById(R.id.record_info);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        retry_radio = (ImageView) findViewById(R.id.retry_radio);

        retry_radio.setOnClickListener(this);

        media_controller = (LinearLayout) findViewById(R.id.media_controller);
        retry_layout = (LinearLayout) findViewById(R.id.retry_layout);
        adView = (NativeExpressAdView) findViewById(R.id.adView);
        request_ads();
        show_loader();


        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whether this tap pauses or resumes depends on the service state at tap time, so
                // radioService must already be set by onServiceConnected.
                if (radioService.isPlaying()) {
                    radioService.pausePlayer();
                    setEqualizer();
                    setPlayPause();
                } else {
                    radioService.start_player();
                    setEqualizer();
                    setPlayPause();
                    // Restarts the elapsed-time updates after resuming.
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                }
            }
        });

        findViewById(R.id.share_holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The share text combines the current station title, the app name and a store
                // address built from the package name; the same text goes into both the subject
                // and the body.
                String shareBody = "Listening to "
                        + stations.get(currentPosition).title + "\nVia " + getResources().getString(R.string.app_name)
                        + " \nDownload now at http://play.google.com/store/apps/details?id="
                        + getPackageName();
                sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        shareBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        shareBody);
                startActivity(Intent.createChooser(
                        sharingIntent,
                        "Share via"));
            }
        });

        findViewById(R.id.end_playback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Time updates stop before the service player is stopped, so the runnable no
                // longer reads the service's position.
                mHandler.removeCallbacks(mUpdateTimeTask);
                radioService.stop_player();
                stop_recording();
                finish();
            }
        });
        findViewById(R.id.record_holder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record holder and the mic label both go through record_radio, so either one
                // starts or stops a recording.
                record_radio();
            }
        });
        findViewById(R.id.mic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                record_radio();
            }
        });
        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The station changes first, and then any recording in progress ends, so a
                // recording never runs across a station switch.
                previous_play();
                stop_recording();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next_play();
                stop_recording();
            }
        });

    }

    /**
     * show_controllers, show_retry and show_loader are mutually exclusive: each makes one of the
     * controls, retry layout or progress bar visible and hides the other two.
     */
    private void show_controllers() {
        media_controller.setVisibility(View.VISIBLE);
        retry_layout.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
    }

    private void show_retry() {
        media_controller.setVisibility(View.GONE);
        retry_layout.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
    }

    private void show_loader() {
        media_controller.setVisibility(View.GONE);
        retry_layout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Index into stations for the selected station. It is set from the intent, a queue tap,
     * next/previous or the service's current station, and the pager adapter reads it.
     */
    public int currentPosition = 0;

    private void set_current_player_data() {
        title.setText(stations.get(currentPosition).title);
    }

    private void updateStartTimer() {
        // Resets the elapsed-time label before a new station starts loading.
        mCurrentTime.setText("0.00");
    }

    private void stop_playlist() {
        radioService.stop_player();
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // getPosition is divided by 1000 to get seconds before formatting; for example 125000
            // becomes 125, which formats as "02:05". The task then reposts itself, so it repeats
            // every 100 ms until its callbacks are removed.
            mCurrentTime.setText(DateUtils.formatElapsedTime(radioService.getPosition() / 1000));
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Scans the whole list and keeps the index of the last station whose channel_id matches, so
     * ids 5, 9, 5 searched for 5 give 2. With no match it returns currentPlayer unchanged: the
     * sentinel at first, or an index found by an earlier call.
     */
    private int get_player_position(int currentPlayerID) {
        for (int p = 0; p < stations.size(); p++) {
            if (stations.get(p).channel_id == currentPlayerID) {
                currentPlayer = p;
            }

        }
        return currentPlayer;
    }

    private ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioService.RadioBinder binder = (RadioService.RadioBinder) service;
            radioService = binder.getService();
            // A non-empty list means the activity was opened with stations, so the service gets
            // this list; otherwise the service's list and playing station are adopted.
            if (stations.size() != 0) {
                radioService.setList(stations);
                radioBound = true;

                // If the service is already playing the requested station, the stream is only
                // shown and not restarted; any other case, including no match or nothing playing,
                // starts the selected station.
                if (radioService.isPlaying()) {
                    int currentPlayerID = radioService.getCurrentPlayerId();
                    int currentPlayerPos = get_player_position(currentPlayerID);
                    if (currentPlayerPos != 10000001) {
                        if (currentPlayerPos == currentPosition) {
                            loaded = true;
                            display_playing_station();
                            setEqualizer();

                        } else {
                            stationSelected();
                        }
                    } else {
                        stationSelected();
                    }
                } else {
                    stationSelected();
                }
            } else {
                // Opened without extras: the service's list replaces the empty one, and the
                // position follows the service's current channel id.
                stations = radioService.getList();
                int currentPlayerID = radioService.getCurrentPlayerId();
                currentPosition = get_player_position(currentPlayerID);
                // The tabs can be built only here, since the list was unknown until the service
                // supplied it.
                setup_tabs();
                display_playing_station();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; radioService keeps its last reference.
            radioBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // playIntent is null only on this instance's first onStart, so binding and starting happen
        // once even though onStart runs again after every stop.
        if (playIntent == null) {
            playIntent = new Intent(this, RadioService.class);
            playIntent.setAction(Constants.RADIO.STARTFOREGROUND_ACTION);
            playIntent.putExtra("MESSENGER", new Messenger(messageHandler));
            // The service is both bound and started, so unbinding in onDestroy does not by itself
            // end it, because a started service keeps running until it is stopped.
            bindService(playIntent, radioConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }


    }


    /**
     * Used when the station is already playing: it skips the loader and shows the controls, the
     * current play/pause icon and the running time right away.
     */
    private void display_playing_station() {
        set_current_player_data();
        show_controllers();
        setPlayPause();
        mHandler.postDelayed(mUpdateTimeTask, 100);

    }

    /**
     * Common path for every station change. With a network it shows the loader and asks the
     * service to play currentPosition, and the loader stays until a DISPLAY_RADIO_CONTROLLER or
     * RADIO_FAILED message switches the view.
     */
    public void stationSelected() {
        set_current_player_data();
        if (NetworkUtil.hasConnection(this)) {
            show_loader();
            loaded = false;
            updateStartTimer();
            radioService.playStation(currentPosition);
            // The icon reflects the service state straight after playStation returns.
            setPlayPause();
            if (playbackPaused) {
                playbackPaused = false;
            }
        } else {
            // Without a connection nothing is played; the retry view offers a button that comes
            // back to this method.
            notification.error(getResources().getString(R.string.no_network_error));
            show_retry();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means touches that reach the activity are never consumed here.
        return false;
    }


    /**
     * Wraps around: with four stations, position 3 goes to 0. With zero or one station nothing
     * happens, and no station restarts.
     */
    private void next_play() {
        if (stations.size() > 1) {
            if (currentPosition == stations.size() - 1) {
                currentPosition = 0;
            } else {
                currentPosition++;
            }
            stationSelected();
        }
    }

    /**
     * Wraps the other way: with four stations, position 0 goes to 3. Lists of fewer than two
     * stations are left alone.
     */
    private void previous_play() {
        if (stations.size() > 1) {
            if (currentPosition == 0) {
                currentPosition = stations.size() - 1;
            } else {
                currentPosition--;
            }
            stationSelected();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        PlayerActivity.isActive = false;
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerActivity.isActive = false;
        // The paused flag is cleared here only if a station had finished loading before the pause.
        if (paused && loaded) {
            Log.e("load controller", "here");
            paused = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The time task is removed before unbinding, so it stops reading the service once the
        // connection is gone.
        mHandler.removeCallbacks(mUpdateTimeTask);
        this.unbindService(radioConnection);
        super.onDestroy();
    }

    /**
     * The icon shows the action a tap would take: pause while the service plays, play otherwise.
     */
    private void setPlayPause() {
        if (radioService.isPlaying()) {
            Drawable playDrawable = ContextCompat.getDrawable(this, R.drawable.uamp_ic_pause_white_48dp);
            play_pause.setImageDrawable(playDrawable);
        } else {
            Drawable playDrawable = ContextCompat.getDrawable(this, R.drawable.uamp_ic_play_arrow_white_48dp);
            play_pause.setImageDrawable(playDrawable);
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to know this request was for recording.
     */
    final int REQUEST_AUDIO_PRIVILEGES = 4455;

    /**
     * Toggles recording. Starting needs a connected, playing service: API 23 and above go through
     * the runtime permission check, and older versions warn when a wired headset is plugged in and
     * start at once.
     */
    private void record_radio() {
        if (!mStartRecording) {
            if (radioService != null && radioService.isPlaying()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermission();
                } else {
                    if (audioManager.isWiredHeadsetOn()) {
                        notification.show(getResources().getString(R.string.headset_warning));
                    }
                    start_recorder();
                }
            } else {
                notification.show(getResources().getString(R.string.radio_not_playing));
            }
        } else {
            stop_recording();
        }
    }

    /**
     * The recording UI and flag are set before prepare; if prepare throws, the catch block undoes
     * them and no recorder is left behind.
     */
    private void start_recorder() {
        set_record_timer();
        record_info.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.VISIBLE);
        mStartRecording = true;
        mic.setTextColor(getResources().getColor(R.color.material_red_500));
        // The pattern gives a 15-character local timestamp of date, a literal T and time, and the
        // file name is the destination folder plus that stamp plus ".mp3".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String timeStamp = dateFormat.format(new Date());
        mFileName = recordingsManager.getDestinationFolder() + timeStamp + ".mp3";
        mRecorder = new MediaRecorder();
        // The audio is taken from the microphone input, not from the stream inside the service.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("recorder", e.getMessage());
            // Nothing can record: undo the recording state set above instead of starting.
            mRecorder.release();
            mRecorder = null;
            mStartRecording = false;
            chronometer.stop();
            record_info.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            mic.setTextColor(getResources().getColor(R.color.material_blue_grey_500));
            return;
        }
        // Reached only after prepare succeeds.
        mRecorder.start();
    }

    /**
     * Does nothing unless a recorder exists and the recording flag is set. After release mRecorder
     * stays non-null, so the flag turning false is what stops a second call from touching the
     * released recorder.
     */
    private void stop_recording() {
        if (mRecorder != null) {
            if (mStartRecording) {
                mRecorder.stop();
                chronometer.stop();
                mRecorder.release();
                record_info.setVisibility(View.GONE);
                chronometer.setVisibility(View.GONE);
                mStartRecording = false;
                notification.show(mFileName + " " + getResources().getString(R.string.files_saved));
                mic.setTextColor(getResources().getColor(R.color.material_blue_grey_500));
            }
        }
    }

    private void set_record_timer() {
        // Setting the base to the current elapsed realtime makes the chronometer count from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setVisibility(View.VISIBLE);
        chronometer.start();
    }

    /**
     * This is reached only on API 23 and above. If storage and microphone permissions are already
     * granted, recording starts at once. Otherwise recording starts later from
     * onRequestPermissionsResult, or never if the user refuses.
     */
    private void requestPermission() {
        // If either storage or microphone is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Only the storage permission is checked for a rationale. When one is due, a dialog
            // explains the need and requests on Yes; No closes it and no recording starts.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String header = "permission required";
                String body = getResources().getString(R.string.store_recorded_audio_permission);
                new AlertDialog.Builder(this)
                        .setTitle(header)
                        .setMessage(body)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PlayerActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                                        REQUEST_AUDIO_PRIVILEGES);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        REQUEST_AUDIO_PRIVILEGES);
            }
        } else {
            start_recorder();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // The recorder starts only when both results (storage, microphone) are grants; a denial
            // or an empty result does nothing.
            case REQUEST_AUDIO_PRIVILEGES: {
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    start_recorder();
                }
                return;
            }
        }
    }

    /**
     * While playing, the animated equalizer is tinted with the playing colour and started.
     * Otherwise a static equalizer icon is tinted with the not-playing colour, and either way the
     * view is made visible.
     */
    public void setEqualizer() {
        if (radioService.isPlaying()) {
            sColorStatePlaying = ColorStateList.valueOf(getResources().getColor(
                    R.color.media_item_icon_playing));
            DrawableCompat.setTintList(animation, sColorStatePlaying);
            play_eq.setImageDrawable(animation);
            play_eq.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            sColorStateNotPlaying = ColorStateList.valueOf(getResources().getColor(
                    R.color.media_item_icon_not_playing));
            Drawable playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_equalizer1_white_36dp);
            DrawableCompat.setTintList(playDrawable, sColorStateNotPlaying);
            play_eq.setImageDrawable(playDrawable);
            play_eq.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager adapter with a single "Queue" page.
     */
    public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 1;


        private String tabTitles[] = new String[]{"Queue"};
        private Context context;

        public TabsFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the queue fragment from the activity's list and position as they stand when
            // the pager asks for the page.
            return QueueFragment.newInstance(stations, currentPosition);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With PAGE_COUNT at 1, position is always 0 here.
            return tabTitles[position];
        }

    }

    /**
     * Dispatches on the message's arg1 status code sent by the service through the Messenger;
     * codes not listed are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int msg = message.arg1;
            Log.e("activity message status", String.valueOf(msg));
            switch (msg) {
                // RADIO_FAILED shows the can't-play error and switches to the retry view.
                case Constants.RADIO.RADIO_FAILED:
                    notification.error(getResources().getString(R.string.cant_play_station_error));
                    show_retry();
                    break;
                // STOP_PLAYBACK stops the service player and any recording, and closes the activity.
                case Constants.RADIO.STOP_PLAYBACK:
                    playbackPaused = false;
                    stop_playlist();
                    stop_recording();
                    finish();
                    break;
                case Constants.RADIO.NEXT_PLAYBACK:
                    // Next and previous requests from the service use the same wraparound and
                    // network checks as the on-screen buttons.
                    next_play();
                    break;
                case Constants.RADIO.PREVIOUS_PLAYBACK:
                    previous_play();
                    break;
                // PAUSE_PLAYBACK records in playbackPaused the state before the toggle. The icons are
                // refreshed after doPauseResume runs.
                case Constants.RADIO.PAUSE_PLAYBACK:
                    if (radioService.isPlaying()) {
                        playbackPaused = true;
                    } else {
                        playbackPaused = false;
                    }
                    radioService.doPauseResume();
                    setEqualizer();
                    setPlayPause();
                    break;
                // DISPLAY_RADIO_CONTROLLER marks the station as loaded and swaps the loader for the controls.
                case Constants.RADIO.DISPLAY_RADIO_CONTROLLER:
                    loaded = true;
                    setEqualizer();
                    show_controllers();
                    setPlayPause();
                    // Starts the elapsed-time updates now that the stream is confirmed.
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                    break;
                // Like PAUSE_PLAYBACK, RESUME_PLAYBACK refreshes the icons after doPauseResume.
                case Constants.RADIO.RESUME_PLAYBACK:
                    if (radioService.isPlaying()) {
                        playbackPaused = true;
                    } else {
                        playbackPaused = false;

                    }
                    radioService.doPauseResume();
                    setPlayPause();
                    mHandler.postDelayed(mUpdateTimeTask, 100);
                    setEqualizer();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Any recording is finalised before the default back handling closes the screen.
        stop_recording();
        super.onBackPressed();
    }

    private void request_ads() {
        final AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Looked up here: viewPager is set only once the tabs are built, which can be later.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.viewpager).getLayoutParams();
                // Scales 100 by xdpi over the default density of 160, so an xdpi of 320 gives a
                // 200 px margin and an xdpi of 480 gives 300 px.
                int px = Math.round(100 * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
                lp.bottomMargin = px;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            }
        });

    }

}
