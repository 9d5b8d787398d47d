/*
 * Robolectric tests of the recordings screen. Each test creates files in the folder
 * RecordingsManager reports, registers their durations with the metadata reader and media player
 * shadows, and then opens RecordsActivity through the main screen's records menu item. The tests
 * check which files are listed and how durations are shown, the in-screen player's controls and
 * release, and the rename, delete and share options in each row's popup menu.
 */
package telsaza.android.com.iradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telsaza.android.com.iradio.fragments.RecordingsFragment;
import telsaza.android.com.iradio.utility.RecordingsManager;

public class RecordingsTest extends AppTest {
    String folder;

    @Before
    public void findFolder() {
        // File names are appended directly to this string throughout the tests.
        folder = new RecordingsManager(RuntimeEnvironment.getApplication()).getDestinationFolder();
    }

    void record(String name, int millis) throws IOException {
        // createNewFile returns false if the file already exists, so a name left over from earlier
        // fails here.
        assertTrue(new File(folder + name).createNewFile());
        register(name, millis);
    }

    /** The host's part: the media player and the metadata reader know the file. */
    void register(String name, int millis) {
        // The data matches only when the code under test opens the same path string.
        DataSource source = DataSource.toDataSource(folder + name);
        // The duration is given as text in milliseconds, the form MediaMetadataRetriever returns.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // A preparation delay of 0 means prepare completes without advancing the clock.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    RecordsActivity openRecordings() {
        MainActivity main = startMain();
        // Clicking the menu item yields the same intent MainActivity sends, which then builds the
        // activity.
        shadowOf(main).clickMenuItem(R.id.records);
        return Robolectric.buildActivity(RecordsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static RecyclerView records(RecordsActivity activity) {
        // Idles first so the list has bound its rows before they are read.
        idle();
        return (RecyclerView) activity.findViewById(R.id.my_records);
    }

    static List<String> rows(RecordsActivity activity, int id) {
        RecyclerView list = records(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Opens the row's options menu and picks the item with that title. */
    static void menu(RecordsActivity activity, int row, int title) {
        // Tapping the options view shows a popup, which is then found as the latest PopupWindow.
        records(activity).getChildAt(row).findViewById(R.id.options).performClick();
        idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a container holding it as its first
        // child.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(activity.getString(title)))
                items.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void listsTheMp3FilesWithTheirDurations() throws IOException {
        // 125000 ms is 125 s and shows as 02:05; 75000 ms shows as 01:15.
        record("morning.mp3", 125000);
        record("EVENING.MP3", 75000);
        assertTrue(new File(folder + "notes.txt").createNewFile());
        assertTrue(new File(folder + "mixed.Mp3").createNewFile());
        assertTrue(new File(folder + "broken.mp3").createNewFile());
        RecordsActivity activity = openRecordings();
        List<String> titles = rows(activity, R.id.title);
        // The test expects three rows. Files ending in .mp3 or .MP3 are listed, while notes.txt
        // and mixed.Mp3 are not.
        assertEquals(3, titles.size());
        List<String> durations = rows(activity, R.id.duration);
        assertEquals("02:05", durations.get(titles.indexOf("morning.mp3")));
        assertEquals("01:15", durations.get(titles.indexOf("EVENING.MP3")));
        // broken.mp3 has no registered metadata, and its duration shows as 00:00.
        assertEquals("00:00", durations.get(titles.indexOf("broken.mp3")));
        assertEquals(View.GONE, activity.findViewById(R.id.no_records).getVisibility());
    }

    @Test
    public void emptyFolderShowsNoRecords() {
        RecordsActivity activity = openRecordings();
        assertEquals(0, rows(activity, R.id.title).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_records).getVisibility());
    }

    @Test
    public void controllerPlaysPausesSkipsSeeksAndCancels() throws IOException {
        record("a.mp3", 125000);
        record("b.mp3", 125000);
        record("c.mp3", 125000);
        RecordsActivity activity = openRecordings();
        List<String> titles = rows(activity, R.id.title);
        // Tapping a row's title starts that file in the fragment's controller.
        records(activity).getChildAt(0).findViewById(R.id.title).performClick();
        RecordingsFragment fragment = (RecordingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Reads the fragment's private field by its name, mediaPlayer.
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        TextView title = (TextView) activity.findViewById(R.id.record_title);
        assertEquals(titles.get(0), title.getText().toString());
        // endText shows the full length, 125000 ms as 02:05.
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.endText)).getText().toString());
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isPlaying());
        ImageView playPause = (ImageView) activity.findViewById(R.id.play_pause);
        assertEquals(R.drawable.uamp_ic_play_arrow_white_48dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(player.isPlaying());

        // prev from the first row wraps to the last row, index 2, and next from there wraps back
        // to index 0.
        activity.findViewById(R.id.prev).performClick();
        assertEquals(titles.get(2), title.getText().toString());
        activity.findViewById(R.id.next).performClick();
        assertEquals(titles.get(0), title.getText().toString());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar1);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it directly. The
        // expected 62 whole seconds equals 50 percent of 125 s, which is 62.5 s.
        seekBar.setProgress(50);
        fragment.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(62, player.getCurrentPosition() / 1000);

        // Cancel must stop playback, remove the controller views and abandon audio focus with the
        // fragment as the listener.
        activity.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(player.isPlaying());
        assertEquals(null, activity.findViewById(R.id.record_title));
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(fragment, shadowOf(am).getLastAbandonedAudioFocusListener());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenWithoutBackReleasesThePlayer() throws IOException {
        record("a.mp3", 125000);
        RecordsActivity activity = openRecordings();
        records(activity).getChildAt(0).findViewById(R.id.title).performClick();
        RecordingsFragment fragment = (RecordingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        // commitNow removes the fragment at once, without the back path. Idling for a second lets
        // any release posted for later run before the state is checked.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void renameKeepsExistingNamesAndIgnoresAnEmptyOne() throws IOException {
        record("first.mp3", 1000);
        record("second.mp3", 1000);
        RecordsActivity activity = openRecordings();
        int first = rows(activity, R.id.title).indexOf("first.mp3");

        // Renaming to second, which becomes second.mp3, clashes with an existing file: a toast
        // shows and both files stay.
        menu(activity, first, R.string.rename);
        ((EditText) activity.findViewById(R.id.record_name)).setText("second");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.record_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder + "first.mp3").exists() && new File(folder + "second.mp3").exists());

        menu(activity, first, R.string.rename);
        ((EditText) activity.findViewById(R.id.record_name)).setText(" ");
        activity.findViewById(R.id.submit).performClick();
        assertTrue(new File(folder + "first.mp3").exists());

        menu(activity, first, R.string.rename);
        ((EditText) activity.findViewById(R.id.record_name)).setText("dawn chorus");
        // The new name is registered before submit, so the refreshed list can read its duration.
        register("dawn chorus.mp3", 1000);
        activity.findViewById(R.id.submit).performClick();
        assertFalse(new File(folder + "first.mp3").exists());
        assertTrue(rows(activity, R.id.title).contains("dawn chorus.mp3"));
    }

    @Test
    public void deleteAsksThenRemovesTheFile() throws IOException {
        record("old.mp3", 1000);
        RecordsActivity activity = openRecordings();
        menu(activity, 0, R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder + "old.mp3").exists());
        assertEquals(0, rows(activity, R.id.title).size());
    }

    @Test
    public void shareSendsTheFile() throws IOException {
        record("song.mp3", 1000);
        RecordsActivity activity = openRecordings();
        menu(activity, 0, R.string.share);
        // Sharing goes through a chooser; the wrapped send intent must carry the file's Uri as
        // EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(folder + "song.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
