/*
 * Keeps radio stations in a single SQLite table, radio_table, and turns its rows back into
 * RadioStations objects. Writes go through addRadioStations, which inserts or replaces by station
 * id, and updateFavorite, which sets the favorite flag of one row. Every read runs SELECT * and
 * maps rows with parseRadioItems, which reads columns by position, so the column order in
 * CREATE_RADIO_TABLE and those indices must stay in step. Category and title searches load the
 * whole table and filter in Java, while favorites are filtered by SQL.
 */
package telsaza.android.com.iradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import telsaza.android.com.iradio.model.RadioStations;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "channel_plus2.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static final int DATABASE_VERSION = 1;

    //   table radio_table
    public static final String RADIO_TABLE = "radio_table";
    public static final String STATION_ID = "station_id";
    public static final String STATION_TITLE = "station_title";
    public static final String STATION_DESCRIPTION = "station_description";
    public static final String STATION_IMAGE = "station_image";
    public static final String STATION_URL = "station_url";
    public static final String STATION_FAVORITE = "station_favorite";
    public static final String COUNTRY = "country";
    public static final String CATEGORY = "category";

    Context context;

    /**
     * Column order here fixes the positions 0 to 7 that parseRadioItems and the category and title
     * filters read; station_id as primary key lets addRadioStations replace a row with the same
     * id.
     */
    private final String CREATE_RADIO_TABLE = "create table " + RADIO_TABLE + "(" +
            STATION_ID + " int not null PRIMARY KEY, " +
            STATION_TITLE + " text not null, " +
            STATION_DESCRIPTION + " text not null, " +
            STATION_IMAGE + " text not null, " +
            STATION_URL + " text not null, " +
            STATION_FAVORITE + " int not null, " +
            COUNTRY + " text not null, " +
            CATEGORY + " text not null " +
            ");";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RADIO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table loses every stored station and favorite flag on an
        // upgrade; the feed refills stations, but their favorites start again at 0.
        db.execSQL("DROP TABLE IF EXISTS " + RADIO_TABLE);
        onCreate(db);
    }

    public void addRadioStations(RadioStations station) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATION_ID, station.getChannelId());
        values.put(STATION_TITLE, station.getTitle());
        values.put(STATION_DESCRIPTION, station.getDescription());
        values.put(STATION_IMAGE, station.getPhoto());
        values.put(STATION_URL, station.getUrl());
        values.put(STATION_FAVORITE, station.getFavorite());
        values.put(COUNTRY, station.getCountry());
        values.put(CATEGORY, station.getCategory());
        // CONFLICT_REPLACE deletes an existing row with the same station_id and inserts this one,
        // so its favorite value overwrites the stored flag; RadioFragment only calls this for ids
        // that checkRadioStationStatus reports as absent.
        db.insertWithOnConflict(RADIO_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of rows changed: 1 when a station with channelId exists and 0 when none
     * does, since station_id is unique. For example updateFavorite(12, 1) marks station 12 so that
     * getAllFavorites returns it.
     */
    public int updateFavorite(int channelId, int favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATION_FAVORITE, String.valueOf(favourite));
        return db.update(RADIO_TABLE, values, STATION_ID + " = ?", new String[]{String.valueOf(channelId)});
    }

    /**
     * Returns true when at least one row has this station id; the cursor is closed on both
     * branches before returning.
     */
    public Boolean checkRadioStationStatus(int channel_id) {
        Boolean isAvailable;
        String selectQuery = "SELECT * FROM " + RADIO_TABLE + " WHERE " + STATION_ID + " = ? ;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(channel_id)});
        if (cursor.moveToFirst()) {
            cursor.close();
            isAvailable = true;
        } else {
            cursor.close();
            isAvailable = false;
        }
        return isAvailable;

    }

    public ArrayList<RadioStations> getRadioStations() {
        ArrayList<RadioStations> itemList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + RADIO_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                itemList.add(parseRadioItems(cursor));

            } while (cursor.moveToNext());

        }
        cursor.close();

        return itemList;
    }

    /**
     * An empty category matches every row because every string contains the empty string; a
     * category of rock matches a stored value of Classic Rock.
     */
    public ArrayList<RadioStations> getRadioStations(String category) {
        ArrayList<RadioStations> itemList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + RADIO_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // column 7 is the category; matched case-insensitively as a substring
                if (cursor.getString(7).toLowerCase().contains(category.toLowerCase())) {

                    itemList.add(parseRadioItems(cursor));
                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        return itemList;
    }

    /**
     * Column 1 is the title; for example chars jazz matches a title Smooth JAZZ FM, and empty
     * chars returns every station.
     */
    public ArrayList<RadioStations> searchAllRadioItems(String chars) {
        ArrayList<RadioStations> itemList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + RADIO_TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).toLowerCase().contains(chars.toLowerCase())) {
                    itemList.add(parseRadioItems(cursor));
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemList;
    }

    /**
     * Reads the row the cursor currently points at; the caller owns the cursor, moves it and
     * closes it.
     */
    private RadioStations parseRadioItems(Cursor cursor) {
        RadioStations item = new RadioStations();
        item.setChannelId(cursor.getInt(0));
        item.setTitle(cursor.getString(1));
        item.setDescription(cursor.getString(2));
        item.setPhoto(cursor.getString(3));
        item.setUrl(cursor.getString(4));
        item.setFavorite(cursor.getInt(5));
        item.setCountry(cursor.getString(6));
        item.setCategory(cursor.getString(7));
        return item;
    }

    public ArrayList<RadioStations> getAllFavorites() {
        ArrayList<RadioStations> itemList = new ArrayList<>();
        // Only rows whose favorite flag equals 1 are returned; the bound text 1 is compared with
        // the int column, and rows set to 0 are left out.
        String selectQuery = "SELECT * FROM " + RADIO_TABLE + " WHERE " + STATION_FAVORITE + " = ? ;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()) {
            do {
                itemList.add(parseRadioItems(cursor));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return itemList;
    }

}
