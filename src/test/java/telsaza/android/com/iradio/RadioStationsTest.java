/*
 * Checks that a list of RadioStations keeps every field after it is written to a Parcel with
 * writeTypedList and read back through CREATOR. Each setter gets a distinct value, so a field that
 * is skipped or read in the wrong order shows up as a mismatch.
 */
package telsaza.android.com.iradio;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import telsaza.android.com.iradio.model.RadioStations;

@RunWith(RobolectricTestRunner.class)
public class RadioStationsTest {

    /** The player gets its station list through a parcel; every field must come back. */
    @Test
    public void stationListSurvivesAParcel() {
        RadioStations station = new RadioStations();
        station.setChannelId(9);
        station.setTitle("Night Owl");
        station.setPhoto("p.png");
        station.setDescription("late");
        station.setUrl("https://stream.example/owl");
        station.setCountry("IE");
        station.setFavorite(1);
        station.setCategory("Talk");
        ArrayList<RadioStations> list = new ArrayList<>();
        list.add(station);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(list);
        // The read position must go back to 0; otherwise reading starts after the written data.
        parcel.setDataPosition(0);
        // createTypedArrayList reads the count and then each item through CREATOR, which mirrors
        // writeTypedList.
        RadioStations back = parcel.createTypedArrayList(RadioStations.CREATOR).get(0);
        assertEquals(9, back.getChannelId());
        assertEquals("Night Owl", back.getTitle());
        assertEquals("p.png", back.getPhoto());
        assertEquals("late", back.getDescription());
        assertEquals("https://stream.example/owl", back.getUrl());
        assertEquals("IE", back.getCountry());
        assertEquals(1, back.getFavorite());
        assertEquals("Talk", back.getCategory());
    }
}
