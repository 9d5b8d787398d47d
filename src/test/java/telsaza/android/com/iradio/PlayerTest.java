/*
 * Robolectric tests of station playback. A tap in MainActivity opens PlayerActivity. Its
 * bindService reaches a RadioService built here, and its start command is delivered to that
 * service by hand. Every station URL is registered with ShadowMediaPlayer, so prepareStream, which
 * advances the main looper one second, completes preparation. The tests drive the player buttons,
 * notification intents, audio focus loss, missing network, stream errors, sharing and recording,
 * and check the player's views and the service's foreground notification and state.
 */
package telsaza.android.com.iradio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.service.RadioService;
import telsaza.android.com.iradio.utility.constant.Constants;

public class PlayerTest extends AppTest {
    Application app;
    ServiceController<RadioService> service;

    /** The host's part: the service that bindService reaches, and the streams its MediaPlayer knows. */
    @Before
    public void hostTheService() {
        app = RuntimeEnvironment.getApplication();
        // Only create is run. The start command arrives later through open or notificationAction,
        // as it would after startService.
        service = Robolectric.buildService(RadioService.class).create();
        // Maps the service's component to the binder from this same instance, so the activity's
        // bindService connects to the service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.get().onBind(null));
    }

    DataSource stream(String url) {
        return DataSource.toDataSource(app, Uri.parse(url));
    }

    /** Taps a row of the all-stations page and opens the player that the tap starts. */
    PlayerActivity tapStation(int row) {
        MainActivity main = startMain();
        // Registers media info for every station the database holds once the first page has
        // loaded. URLs that already have info are skipped, so tapping twice in one test does not
        // replace them.
        for (RadioStations station : MyApplication.db.getRadioStations())
            if (ShadowMediaPlayer.getMediaInfo(stream(station.url)) == null)
                ShadowMediaPlayer.addMediaInfo(stream(station.url), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        // The row index counts attached children of page 0's list.
        list(page(main, 0).getView()).getChildAt(row).performClick();
        // The click only records the intent for the next activity; open builds the player from
        // that intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the player as Android would, handing its start command to the service. */
    PlayerActivity open(Intent intent) {
        // After create and start the player has called startService. That intent is taken from the
        // shadow application and delivered to the service before the player is resumed.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).create().start();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
        // Clearing started services means a later getNextStartedService returns only intents sent
        // after this point, such as the one a notification button fires.
        shadowOf(app).clearStartedServices();
        player.resume().visible();
        idle();
        return player.get();
    }

    static void prepareStream() {
        // One second covers the 1000 ms preparation delay, so the asynchronous prepare finishes
        // and its listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    PlayerActivity playStation(int row) {
        PlayerActivity player = tapStation(row);
        prepareStream();
        return player;
    }

    /** Delivers an intent that the notification carries to the service. */
    void notificationAction(String action) {
        // Delivers the action straight to the service instead of firing the notification's
        // PendingIntent, then gives any newly chosen stream time to prepare.
        service.withIntent(new Intent(app, RadioService.class).setAction(action)).startCommand(0, 0);
        prepareStream();
    }

    static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.title)).getText().toString();
    }

    static int visibility(PlayerActivity player, int id) {
        return player.findViewById(id).getVisibility();
    }

    static int icon(PlayerActivity player) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    static List<String> snackbars(PlayerActivity player) {
        idle();
        List<String> texts = new ArrayList<>();
        // Searches the whole decor view, because a snackbar is attached inside the window and not
        // under a fixed parent.
        collect(player.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Depth-first walk that collects the text of every view with the design library's
        // snackbar_text id.
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void tappedStationLoadsThenPlaysInTheForeground() {
        PlayerActivity player = tapStation(2);
        assertEquals("Smooth Jazz", title(player));
        // Before prepareStream the station is still loading: the progress bar shows and the
        // foreground notification uses the loader layout.
        assertEquals(View.VISIBLE, visibility(player, R.id.progressBar1));
        assertEquals(R.layout.status_bar_loader, shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());

        prepareStream();
        assertTrue(service.get().isPlaying());
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        // While playing, the service must post its foreground notification under id 101.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        // apply inflates the RemoteViews into real views so their text can be read.
        View shown = playing.contentView.apply(app, null);
        assertEquals("Smooth Jazz", ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
        assertEquals(View.VISIBLE, visibility(player, R.id.media_controller));
        assertEquals(View.GONE, visibility(player, R.id.progressBar1));
        assertEquals(R.drawable.uamp_ic_pause_white_48dp, icon(player));
        assertTrue(((ImageView) player.findViewById(R.id.play_eq)).getDrawable() instanceof AnimationDrawable);
        // One more second of playback moves the elapsed time shown to 00:01.
        prepareStream();
        assertEquals("00:01", ((TextView) player.findViewById(R.id.mCurrentTime)).getText().toString());
        assertTrue(player.findViewById(R.id.adView) instanceof com.google.android.gms.ads.NativeExpressAdView);
        // Album art loads asynchronously, so the test polls the expanded notification until its
        // image is set.
        waitFor(() -> ((ImageView) shadowOf(service.get()).getLastForegroundNotification().bigContentView
                .apply(app, null).findViewById(R.id.status_bar_album_art)).getDrawable() != null);
    }

    @Test
    public void controlsPauseResumeWrapSwitchFromQueueAndEnd() {
        // Row r plays player id r + 1, so row 4 is id 5 of five. next wraps around to id 1 and
        // prev wraps back to id 5.
        PlayerActivity player = playStation(4);
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(service.get().isPlaying());
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, icon(player));
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(service.get().isPlaying());
        assertEquals(R.drawable.uamp_ic_pause_white_48dp, icon(player));

        player.findViewById(R.id.next).performClick();
        prepareStream();
        assertEquals("Pop Hits", title(player));
        assertEquals(1, service.get().getCurrentPlayerId());
        player.findViewById(R.id.prev).performClick();
        prepareStream();
        assertEquals("City Talk", title(player));
        assertEquals(5, service.get().getCurrentPlayerId());

        // The player shows its queue in a RecyclerView with the same stations id, and it holds all
        // five stations.
        RecyclerView queue = list(player.getWindow().getDecorView());
        assertEquals(5, titles(queue).size());
        queue.getChildAt(1).performClick();
        prepareStream();
        assertEquals("World News", title(player));
        assertEquals(2, service.get().getCurrentPlayerId());
        // Tapping the station that is already playing must not show the loader again.
        queue.getChildAt(1).performClick();
        assertEquals(View.GONE, visibility(player, R.id.progressBar1));

        // Ending playback stops the player, leaves the foreground and finishes the activity.
        player.findViewById(R.id.end_playback).performClick();
        assertFalse(service.get().isPlaying());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(player.isFinishing());
    }

    @Test
    public void noNetworkShowsRetryAndRetryPlays() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network is what NetworkUtil.hasConnection reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        PlayerActivity player = tapStation(0);
        assertTrue(snackbars(player).contains(player.getString(R.string.no_network_error)));
        assertEquals(View.VISIBLE, visibility(player, R.id.retry_layout));
        assertFalse(service.get().isPlaying());

        // Restoring the saved NetworkInfo lets the retry find a connection.
        shadowOf(cm).setActiveNetworkInfo(connected);
        player.findViewById(R.id.retry_radio).performClick();
        prepareStream();
        assertTrue(service.get().isPlaying());
        assertEquals(View.VISIBLE, visibility(player, R.id.media_controller));
    }

    @Test
    public void failingStreamShowsCantPlayAndRetry() {
        // Registering the exception for this URL before any tap means the first stream prepared,
        // from row 0, fails with an IOException.
        ShadowMediaPlayer.addException(stream("https://stream.example/pop-hits"), new IOException("refused"));
        PlayerActivity player = tapStation(0);
        assertTrue(snackbars(player).contains(player.getString(R.string.cant_play_station_error)));
        assertEquals(View.VISIBLE, visibility(player, R.id.retry_layout));

        // Choosing another station from the queue must hide the retry layout once that stream
        // prepares.
        list(player.getWindow().getDecorView()).getChildAt(1).performClick();
        prepareStream();
        assertEquals(View.GONE, visibility(player, R.id.retry_layout));
        // Reads the service's private field by its name, mMediaPlayer, so renaming that field
        // breaks this test.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        // A server-died error during playback must bring back the retry layout and take the
        // service out of the foreground.
        shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle();
        assertEquals(View.VISIBLE, visibility(player, R.id.retry_layout));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void notificationButtonsAndFocusLossReachThePlayer() {
        PlayerActivity player = playStation(1);
        // Clicking a button in the inflated RemoteViews fires its PendingIntent, which Robolectric
        // records as a started service.
        View buttons = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        buttons.findViewById(R.id.status_bar_next).performClick();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(Constants.RADIO.NEXT_ACTION, next.getAction());
        service.withIntent(next).startCommand(0, 0);
        prepareStream();
        assertEquals("Smooth Jazz", title(player));
        // Row 1 is player id 2, so next reaches id 3, the station that row 2 shows elsewhere.
        assertEquals(3, service.get().getCurrentPlayerId());

        notificationAction(Constants.RADIO.PREV_ACTION);
        assertEquals("World News", title(player));
        // PLAY_ACTION toggles playback: the first one pauses and the second one resumes.
        notificationAction(Constants.RADIO.PLAY_ACTION);
        assertFalse(service.get().isPlaying());
        notificationAction(Constants.RADIO.PLAY_ACTION);
        assertTrue(service.get().isPlaying());

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener the service registered, as the system would on a permanent
        // loss.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(service.get().isPlaying());
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, icon(player));
        assertFalse(((ImageView) player.findViewById(R.id.play_eq)).getDrawable() instanceof AnimationDrawable);

        notificationAction(Constants.RADIO.PLAY_ACTION);
        // Granting both permissions up front lets the mic start recording without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        player.findViewById(R.id.mic).performClick();
        assertEquals(View.VISIBLE, visibility(player, R.id.record_info));
        // Stopping the foreground must end the recording, stop the service and finish the player.
        notificationAction(Constants.RADIO.STOPFOREGROUND_ACTION);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(player.isFinishing());
        assertEquals(View.GONE, visibility(player, R.id.record_info));
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        // Destroying the service must release its player; END is the state ShadowMediaPlayer
        // reports after release.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void notificationReopensThePlayerOnThePlayingStation() {
        playStation(3);
        // The content intent is a PendingIntent, and getSavedIntent returns the intent it wraps.
        Intent reopen = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Constants.RADIO.MAIN_ACTION, reopen.getAction());
        PlayerActivity player = open(reopen);
        assertEquals("Jazz Pop Cafe", title(player));
        assertEquals(View.VISIBLE, visibility(player, R.id.media_controller));
        // The reopened player must show the station that is playing and the full five-station
        // queue.
        assertEquals(5, titles(list(player.getWindow().getDecorView())).size());
    }

    @Test
    public void shareSendsTheStationAndTheAppName() {
        PlayerActivity player = playStation(2);
        player.findViewById(R.id.share_holder).performClick();
        // Sharing goes through a chooser, so the real send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Smooth Jazz") && text.contains("iRadio"));
    }

    @Test
    public void recordAsksForStorageThenRecordsIntoTheMusicFolder() {
        PlayerActivity player = tapStation(0);
        // Using the mic before the stream is prepared only shows the radio_not_playing snackbar.
        player.findViewById(R.id.mic).performClick();
        assertTrue(snackbars(player).contains(player.getString(R.string.radio_not_playing)));

        prepareStream();
        player.findViewById(R.id.record_holder).performClick();
        // Tapping record_holder requests both permissions together under request code 4455.
        assertEquals(4455, shadowOf(player).getLastRequestedPermission().requestCode);
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        assertEquals(asList(both), asList(shadowOf(player).getLastRequestedPermission().requestedPermissions));
        assertEquals(View.GONE, visibility(player, R.id.chronometer));
        // A result with one denial leaves recording off; a later result with both granted starts
        // it.
        player.onRequestPermissionsResult(4455, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, visibility(player, R.id.chronometer));
        player.onRequestPermissionsResult(4455, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, visibility(player, R.id.chronometer));
        assertEquals(View.VISIBLE, visibility(player, R.id.record_info));
        player.findViewById(R.id.mic).performClick();
        assertEquals(View.GONE, visibility(player, R.id.chronometer));
        // The saved file is named with eight digits, a T and six digits, as .mp3 under
        // Music/iRadio.
        String saved = ".*/Music/iRadio/\\d{8}T\\d{6}\\.mp3 saved";
        assertTrue(snackbars(player).stream().anyMatch(text -> text.matches(saved)));

        // With only storage granted, the mic must not start a recording.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.findViewById(R.id.mic).performClick();
        assertEquals(View.GONE, visibility(player, R.id.record_info));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.findViewById(R.id.mic).performClick();
        assertEquals(View.VISIBLE, visibility(player, R.id.record_info));
        // Pressing back while recording must stop the recording and finish the player.
        player.onBackPressed();
        assertEquals(View.GONE, visibility(player, R.id.record_info));
        assertTrue(player.isFinishing());
    }
}
