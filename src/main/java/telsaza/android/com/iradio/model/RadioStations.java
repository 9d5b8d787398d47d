/*
 * Holds one radio station's fields and carries it between Android components as a Parcelable.
 * writeToParcel packs all eight fields into a single Bundle under string keys, and CREATOR reads
 * that Bundle back and rebuilds the object through the package-private constructor. The keys
 * written and read must therefore stay identical on both sides. The public no-argument constructor
 * leaves the ints at 0 and the strings null until the setters fill them.
 */
package telsaza.android.com.iradio.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RadioStations implements Parcelable{
    public int channel_id;
    public String title;
    public String photo;
    public String description;
    public String url;
    public String country;
    public int favorite;
    public String category;

    public RadioStations() {
    }

    /**
     * Package-private and used by CREATOR, so its argument order must match the order of the
     * getInt and getString calls in createFromParcel.
     */
    RadioStations(int channel_id, String title, String photo, String description, String url, String country, int favorite, String category) {
        this.channel_id = channel_id;
        this.title = title;
        this.photo = photo;
        this.description = description;
        this.url = url;
        this.country = country;
        this.favorite = favorite;
        this.category = category;
    }

    public void setChannelId(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getChannelId() {
        return channel_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        // 0 because only a Bundle of strings and ints is written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Everything goes into one Bundle, so reading back depends on the keys rather than the
        // write order. A key missing on read yields 0 for an int and null for a string.
        Bundle b = new Bundle();
        b.putString("description", this.description);
        b.putString("title", this.title);
        b.putString("photo", this.photo);
        b.putInt("channel_id", this.channel_id);
        b.putString("url", this.url);
        b.putString("country", this.country);
        b.putInt("favorite", this.favorite);
        b.putString("category", this.category);
        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<RadioStations> CREATOR
            = new Parcelable.Creator<RadioStations>() {
        public RadioStations createFromParcel(Parcel in) {
            // Must mirror the single writeBundle call in writeToParcel; reading anything else
            // first would misalign the parcel.
            Bundle c = in.readBundle();
            return new RadioStations(c.getInt("channel_id"), c.getString("title"), c.getString("photo"), c.getString("description"), c.getString("url"),c.getString("country"),c.getInt("favorite"),c.getString("category"));
        }

        // Lets the framework allocate typed arrays when it unparcels several stations at once.
        public RadioStations[] newArray(int size) {
            return new RadioStations[size];
        }
    };
}
