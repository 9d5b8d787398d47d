/*
 * Streams a radio station's URL through one MediaPlayer as a bound and started Android service,
 * and keeps a foreground notification in step with playback. A client binds through RadioBinder,
 * hands over the station list with setList, and starts a station with playStation. startPlayback
 * resets the player, prepares the URL asynchronously and shows a loading notification, and
 * onPrepared starts audio only once audio focus is granted. Notification buttons come back as
 * start intents to onStartCommand. That method does not touch the player but forwards codes to the
 * client through the Messenger delivered with STARTFOREGROUND_ACTION. mCurrentPosition indexes
 * stations and is shared by playback and both notification builders.
 */
package telsaza.android.com.iradio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;

import telsaza.android.com.iradio.PlayerActivity;
import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.model.RadioStations;
import telsaza.android.com.iradio.utility.constant.Constants;

public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
    private final String LOG_TAG = "NotificationService";

    String channel;
    MediaPlayer mMediaPlayer;
    private final IBinder radioBind = new RadioBinder();
    ArrayList<RadioStations> stations = new ArrayList<>();
    /**
     * Index into stations of the station last passed to startPlayback. showLoader and
     * showNotification read the title and photo through it, so it must stay valid for the current
     * list.
     */
    public int mCurrentPosition = 0;
    AudioManager am = null;
    /**
     * Set when a station starts loading and cleared by stop_player; onPrepared starts audio only
     * while it is true.
     */
    Boolean shouldPlay = false;
    /**
     * channel_id of the station last started, so getCurrentPlayerId can report it while the stream
     * is preparing or paused.
     */
    int currentPlayerId = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Listeners are attached before any data source is set, so the first prepareAsync already
        // reports to this service.
        initRadioPlayer();
    }


    public void initRadioPlayer(){
        mMediaPlayer.setOnPreparedListener(this);
        // PARTIAL_WAKE_LOCK keeps the CPU running while audio plays with the screen off, and it
        // requires the WAKE_LOCK permission.
        mMediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {


        // Playback starts here rather than in startPlayback because prepareAsync finishes later.
        // If focus is refused, the prepared stream stays idle and the client receives no
        // DISPLAY_RADIO_CONTROLLER.
        if (shouldPlay) {
            int audioFocusResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                mMediaPlayer.start();
                sendMessage(Constants.RADIO.DISPLAY_RADIO_CONTROLLER);
                showNotification("loaded");
            }
        }

    }
    public void playStation(int pos){
        // Reloads only when needed. For example, if index 2 is playing and playStation(2) is
        // called again, nothing happens. A paused station at 2, or any other index, is reloaded
        // from scratch.
        if(!mMediaPlayer.isPlaying() || mCurrentPosition!=pos) {
            startPlayback(pos);
        }
    }
    private void startPlayback(int pos) {
        mCurrentPosition = pos;
        // reset returns the player to the idle state from any state, so a new data source can be
        // set.
        if(mMediaPlayer!=null)
            mMediaPlayer.reset();
        try {
            shouldPlay = true;
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // pos must index stations, because an out-of-range value throws an exception that none
            // of the catches below handle.
            currentPlayerId = stations.get(pos).channel_id;

            mMediaPlayer.setDataSource(RadioService.this, Uri.parse(stations.get(pos).url));
            // Asynchronous so network buffering does not block the caller; success arrives in
            // onPrepared and failure in onError.
            mMediaPlayer.prepareAsync();
            // Goes foreground with the loader notification at once, before any audio is ready.
            showLoader();

        }  catch (IllegalArgumentException e) {
            // RADIO_FAILED tells the client loading failed, the same code onError sends.
            sendMessage(Constants.RADIO.RADIO_FAILED);
            e.printStackTrace();
        } catch (SecurityException e) {
            sendMessage(Constants.RADIO.RADIO_FAILED);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            sendMessage(Constants.RADIO.RADIO_FAILED);
            e.printStackTrace();
        } catch (IOException e) {
            sendMessage(Constants.RADIO.RADIO_FAILED);
            e.printStackTrace();
        }
    }
    public int getPosition(){
        // Position and duration are in milliseconds, and both are 0 once onDestroy has released
        // the player.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }
    public int getDuration(){
        return mMediaPlayer != null ? mMediaPlayer.getDuration(): 0;
    }
    public boolean isPlaying(){
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
    public void pausePlayer(){
        if(mMediaPlayer!=null) {
            mMediaPlayer.pause();
            // Redraws the notification with the play icon, since any type other than start or
            // loaded shows play.
            showNotification("pause");
        }
    }
    /**
     * Toggles on the player's own playing state, so it acts on whatever station is already loaded
     * and never reloads it.
     */
    public void doPauseResume(){
        if(mMediaPlayer!=null) {
            if (isPlaying()) {
                pausePlayer();
            } else {
                start_player();
            }
        }
    }
    public void seek(int pos){
        if(mMediaPlayer!=null) mMediaPlayer.seekTo(pos);
    }
    public void start_player() {
        if(mMediaPlayer != null) {
            // Unlike onPrepared this ignores shouldPlay, so it can resume a paused stream.
            int audioFocusResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mMediaPlayer.start();
                showNotification("start");
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    public void stop_player() {
        if(mMediaPlayer!= null) {
            mMediaPlayer.stop();
            shouldPlay = false;
            // Dropping focus lets other apps play, and with shouldPlay false onPrepared will not
            // start audio until startPlayback sets it again.
            am.abandonAudioFocus(this);
        }

        // Removes the notification and nulls status, so a photo that arrives later in loadPhoto
        // does not repost it.
        this.stopForeground(true);
        status = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return radioBind;
    }



    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so onCompletion is not called. reset leaves
        // the player idle and ready for the next startPlayback.
        mp.reset();
        this.stopForeground(true);
        status = null;
        sendMessage(Constants.RADIO.RADIO_FAILED);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player and its wake lock; the null checks above then see no player.
        am.abandonAudioFocus(this);
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * Lets a client in the same process obtain this service instance directly and call its public
     * methods.
     */
    public class RadioBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }


    public void setList(ArrayList<RadioStations> stations){
        // Stores the caller's list reference itself, so later changes to that list change what
        // each position refers to.
        this.stations = stations;
    }
    public ArrayList<RadioStations> getList(){
        return this.stations;
    }


   /**
    * The notification currently shown, or null after a stop or an error; loadPhoto checks it
    * before reposting.
    */
   Notification status;

    @Override
    public int onStartCommand(Intent intent, int flags,
                               int startId) {

        // A null intent arrives when the system restarts a sticky service, and nothing is done
        // then.
        if (intent==null) {
            return START_STICKY;
        }


        // Only this branch installs the Messenger, and every other branch sends through it.
        if (intent.getAction().equals(Constants.RADIO.STARTFOREGROUND_ACTION)) {

                // The client passes its Messenger as the MESSENGER extra, and it becomes the only
                // channel used by sendMessage.
                messageHandler = (Messenger) intent.getExtras().get("MESSENGER");

        } else if (intent.getAction().equals(
               Constants.RADIO.PREV_ACTION)) {
            // Notification buttons are only relayed as codes; the player itself is not touched in
            // this method.
            sendMessage(Constants.RADIO.PREVIOUS_PLAYBACK);
            Log.i(LOG_TAG, "Clicked Previous");
        } else if (intent.getAction().equals(
                Constants.RADIO.PLAY_ACTION)) {
            sendMessage(Constants.RADIO.RESUME_PLAYBACK);
            Log.i(LOG_TAG, "Clicked Play");
        } else if (intent.getAction().equals(
                Constants.RADIO.PAUSE_ACTION)) {
            sendMessage(Constants.RADIO.PAUSE_PLAYBACK);
            Log.i(LOG_TAG, "Clicked Play");
        } else if (intent.getAction().equals(
               Constants.RADIO.NEXT_ACTION)) {
            sendMessage(Constants.RADIO.NEXT_PLAYBACK);
            Log.i(LOG_TAG, "Clicked Next");
        } else if (intent.getAction().equals(
               Constants.RADIO.STOPFOREGROUND_ACTION)) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            // Leaves the foreground, removes the notification and stops the service, then reports
            // STOP_PLAYBACK.
            stopForeground(true);
            status = null;
            stopSelf();
            sendMessage(Constants.RADIO.STOP_PLAYBACK);
        }
        return START_STICKY;
    }

    private void showLoader(){
        // Reads the mCurrentPosition that startPlayback has just set.
        RadioStations station = stations.get(mCurrentPosition);

        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar_loader);
        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_loader_expanded);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The collapsed view shows the app icon and hides the art slot; the photo is loaded only
        // into the expanded view.
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        loadPhoto(station.getPhoto(), bigViews);

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction(Constants.RADIO.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent uses request code 0 and flags 0, and they stay distinct because
        // their intents differ in target or action.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // While loading, only the close button is offered, and it maps to STOPFOREGROUND_ACTION in
        // onStartCommand.
        Intent closeIntent = new Intent(this, RadioService.class);
        closeIntent.setAction(Constants.RADIO.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        views.setTextViewText(R.id.status_bar_track_name, station.title);
        bigViews.setTextViewText(R.id.status_bar_track_name, station.title);

        // The builder sets only the ticker, and the views, flags, icon and intent are then written
        // to the Notification's fields directly.
        status = new NotificationCompat.Builder(this).setTicker(station.getTitle()).build();
        status.contentView = views;
        status.bigContentView = bigViews;
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.mipmap.ic_launcher;
        status.contentIntent = pendingIntent;
        // The id is shared with showNotification, so each call replaces the same notification.
        startForeground(Constants.NOTIFICATION.FOREGROUND_SERVICE, status);
    }
    /**
     * Rebuilds the whole player notification on each call, with prev, play, next and close buttons
     * that each send an action back to onStartCommand.
     */
    private void showNotification(String type) {

        RadioStations station = stations.get(mCurrentPosition);

        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);
        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.status_bar_expanded);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        loadPhoto(station.getPhoto(), bigViews);

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction(Constants.RADIO.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, RadioService.class);
        previousIntent.setAction(Constants.RADIO.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction(Constants.RADIO.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, RadioService.class);
        nextIntent.setAction(Constants.RADIO.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, RadioService.class);
        closeIntent.setAction(Constants.RADIO.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        // The match ignores case. For example, "pause" gives the play icon and "Loaded" gives the
        // pause icon.
        if (type.equalsIgnoreCase("start") || type.equalsIgnoreCase("loaded")) {
            views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
        } else {
            views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
        }


        views.setTextViewText(R.id.status_bar_track_name, station.title);
        bigViews.setTextViewText(R.id.status_bar_track_name, station.title);

        views.setTextViewText(R.id.status_bar_artist_name, getString(R.string.app_name));
        bigViews.setTextViewText(R.id.status_bar_artist_name, getString(R.string.app_name));

         // A new Notification replaces status on each call, so a photo load begun for an older one
         // sees a different bigContentView and does not repost.
         status = new NotificationCompat.Builder(this).setTicker("Now playing").build();
        status.contentView = views;
        status.bigContentView = bigViews;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.mipmap.ic_launcher;
        status.contentIntent = pendingIntent;
        startForeground(Constants.NOTIFICATION.FOREGROUND_SERVICE,
                status);

    }

    /**
     * Loads the station photo off the main thread into bigViews, and posts the notification again
     * once it arrives if that notification still shows. A photo already in memory is set at once.
     */
    private void loadPhoto(String photo, final RemoteViews bigViews) {
        ImageLoader.getInstance().loadImage(photo, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is set even on stale views, but only the repost is skipped.
                bigViews.setImageViewBitmap(R.id.status_bar_album_art, loadedImage);
                if (status != null && status.bigContentView == bigViews)
                    startForeground(Constants.NOTIFICATION.FOREGROUND_SERVICE, status);
            }
        });
    }

    private Messenger messageHandler;

    /**
     * Only the code travels, in arg1, and Message.obtain reuses pooled Message objects.
     */
    public void sendMessage(int code) {
        Log.e("service message status" , String.valueOf(code));
        Message msg = Message.obtain();
        msg.arg1 = code;
        try {
            // messageHandler is set only by STARTFOREGROUND_ACTION, so that intent must reach
            // onStartCommand before any code is sent.
            messageHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Other changes, such as regaining focus or a duck request, are ignored, so nothing here
        // resumes playback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Lost focus for a short time; ask the client to pause
            if (isPlaying()){
                sendMessage(Constants.RADIO.PAUSE_PLAYBACK);
            }
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Lost focus permanently; ask the client to pause
            if (isPlaying()){
                sendMessage(Constants.RADIO.PAUSE_PLAYBACK);
            }

        }
    }

    /**
     * Returns 0 until a station has been started.
     */
    public int getCurrentPlayerId() {
        return currentPlayerId;
    }
}
