/*
 * Creates and versions the SQLite file that holds the notification message and alert tables, and
 * exposes the table and column names that GcmMessageDataSource uses to build queries. Both tables
 * are created together the first time the file is opened. A version change drops both tables and
 * rebuilds them, so every stored row is lost.
 */
package com.milefen.krishtrackgps.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_GCM_MESSAGE = "tbl_gcm_message";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATETIME = "date_time";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SENDER = "sender";

    public static final String TABLE_ALERT = "tbl_alert";
    /**
     * Same "id" name as COLUMN_ID, so either constant addresses the primary key of both tables.
     */
    public static final String COLUMN_ALERT_ID = "id";
    public static final String COLUMN_LATLONG = "latlong";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_DName = "dname";
    public static final String COLUMN_HILIGHT = "hilight";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_DID = "did";

    private static final String DATABASE_NAME = "gcmmessage.db";
    /**
     * Raising this makes the framework call onUpgrade on the next open, which deletes all stored
     * messages and alerts.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_GCM_MESSAGE + "(" + COLUMN_ID + " INTEGER primary key autoincrement, " + COLUMN_MESSAGE
            + " TEXT ," + COLUMN_DATETIME + " TEXT," + COLUMN_SENDER + " TEXT," + COLUMN_TITLE + " TEXT);";

    // Database creation sql statement
    private static final String DATABASE_CREATE_ALERT = "create table "
            + TABLE_ALERT + "(" + COLUMN_ALERT_ID + " INTEGER primary key autoincrement, " + COLUMN_MESSAGE
            + " TEXT ," + COLUMN_TITLE + " TEXT," + COLUMN_DATETIME + " TEXT," + COLUMN_SENDER + " TEXT," +
            COLUMN_LATLONG + " TEXT," + COLUMN_ICON + " TEXT," + COLUMN_SPEED + " TEXT," + COLUMN_DName + " TEXT," +
            COLUMN_HILIGHT + " TEXT," + COLUMN_ADDRESS + " TEXT," + COLUMN_DID + " TEXT);";

    private String TAG = "MySQLiteHelper";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this only when the database file does not yet exist. Both tables are
     * created here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        Log.e(TAG, "DATABASE_CREATE_ALERT  " + DATABASE_CREATE_ALERT);
        database.execSQL(DATABASE_CREATE_ALERT);
    }

    /**
     * IF EXISTS keeps the drop from failing when a table is already absent. onCreate then rebuilds
     * both tables empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
        onCreate(db);
    }

}
