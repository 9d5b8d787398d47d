/*
 * Groups shared constants: a foreground notification id, intent action strings for radio control,
 * integer codes for playback and controller states, and a settings key.
 */
package telsaza.android.com.iradio.utility.constant;

public class Constants {
    public interface NOTIFICATION {
        public static int FOREGROUND_SERVICE = 101;
    }

    public interface RADIO {
        /**
         * Each action string carries the app's package prefix, which keeps it apart from actions
         * defined by other apps.
         */
        String MAIN_ACTION = "telsaza.android.com.iradio.action.main";
        String INIT_ACTION = "telsaza.android.com.iradio.action.init";
        String PREV_ACTION = "telsaza.android.com.iradio.action.prev";
        String PLAY_ACTION = "telsaza.android.com.iradio.action.play";
        String NEXT_ACTION = "telsaza.android.com.iradio.action.next";
        String STARTFOREGROUND_ACTION = "telsaza.android.com.iradio.action.startforeground";
        String STOPFOREGROUND_ACTION = "telsaza.android.com.iradio.action.stopforeground";
        String PAUSE_ACTION = "telsaza.android.com.iradio.action.pause";

        /**
         * Interface fields are implicitly public static final, so these eight codes, 0 to 7 with
         * no repeats, are compile-time constants that can serve as switch labels.
         */
        public static int RADIO_FAILED = 3;
        public static int STOP_PLAYBACK = 2;
        public static int HIDE_RADIO_CONTROLLER = 1;
        public static int DISPLAY_RADIO_CONTROLLER = 0;

        public static int NEXT_PLAYBACK = 4;
        public static int PREVIOUS_PLAYBACK = 5;
        public static int PAUSE_PLAYBACK = 6;
        public static int RESUME_PLAYBACK = 7;
    }

    public interface SETTINGS{
        public static String DISPLAY_STATIONS_AS_LIST = "display_stations_as_list";
    }
}
