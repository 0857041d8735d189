/*
 * Opens the SQLite file actressmovie.db at schema version 1 and creates the ACTRESSPOST_LIKES
 * table on first open. selectQuery and executeQuery run raw SQL strings on the readable and the
 * writable database.
 */
package com.daldazo.actressmovie.actress_stills;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. ACTRESSPOST_LIKES holds a row for each post liked on this device.
 */
public class SqlHandler extends SQLiteOpenHelper {

    public SqlHandler(Context context) {
        super(context, "actressmovie.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ACTRESSPOST_LIKES (post_title TEXT, post_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The caller owns the returned Cursor and has to close it.
     */
    public Cursor selectQuery(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    public void executeQuery(String query) {
        getWritableDatabase().execSQL(query);
    }
}
