/*
 * Lists the .mp3 files in a folder named after the app under the public Music directory, giving
 * each a Recordings entry with its name, path and a "mm:ss" duration. getRecordings calls
 * getDestinationFolder, which also creates the folder when absent, and then reads each file's
 * duration through MediaMetadataRetriever.
 */
package telsaza.android.com.iradio.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import telsaza.android.com.iradio.R;
import telsaza.android.com.iradio.model.Recordings;

public class RecordingsManager {
    private Context context;

    public RecordingsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list, not null, when the folder has no matching files or cannot be read;
     * the order is whatever listFiles gives.
     */
    public ArrayList<Recordings> getRecordings() {
        File home = new File(getDestinationFolder());
        ArrayList<Recordings> records = new ArrayList<>();

        // listFiles returns null when the folder cannot be read
        File[] files = home.listFiles(new FileExtensionFilter());
        if (files != null && files.length > 0) {
            for (File file :
                    files) {
                Recordings rd = new Recordings();
                rd.setTitle(file.getName());
                rd.setPath(file.getPath());
                rd.setDuration(get_duration(file));
                records.add(rd);
            }
        }
        return records;
    }

    public String getDestinationFolder() {
        String dir_name = "/" + context.getResources().getString(R.string.app_name);
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).toString();
        File myDir = new File(root + dir_name);

        if (!myDir.exists())
            myDir.mkdirs();
        // The path ends in a separator, so a file name can be appended to it directly.
        return root + dir_name + "/";
    }

    private String get_duration(File file) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // A file that can't be read or has no duration metadata is listed as "00:00".
        long dur = 0;
        try {
            metaRetriever.setDataSource(file.getPath());
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // If the key is missing or not numeric, parseLong throws a NumberFormatException,
            // which is a RuntimeException, so the catch below leaves dur at 0.
            dur = Long.parseLong(duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The duration is in milliseconds: 125000 gives minutes 2 and seconds 5, returned as
        // "02:05"; only minutes below ten get a leading zero.
        String seconds = String.valueOf((dur % 60000) / 1000);
        String minutes = (dur < 600000 ? "0" : "") + dur / 60000;
        // release() declares IOException from API 29 on
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Seconds run from 0 to 59, so one digit means below ten: 5 becomes ":05".
        if (seconds.length() == 1) {
            return minutes + ":0" + seconds;
        } else {
            return minutes + ":" + seconds;
        }
    }

    class FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Only all-lowercase or all-uppercase endings match, so a name ending ".Mp3" is
            // skipped.
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }
}
