/*
 * Plain holder for one recording file: its title, path and duration text, filled in by the code
 * that builds the list. All three fields are public, and path has a setter but no getter.
 */
package telsaza.android.com.iradio.model;

/**
 * A recorded file: its name, full path and duration as "mm:ss".
 */
public class Recordings {
    public String title;
    public String path;
    public String duration;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }
}
