/*
 * Stores and reads two kinds of push notifications, plain messages and vehicle alerts, in a local
 * SQLite database built by MySQLiteHelper. A caller creates the data source, calls open() to
 * obtain the writable database, then inserts, deletes or lists rows, and calls close() when done.
 * Every read and write goes through the single database field set by open(). Listing methods run a
 * newest-first query and turn each cursor row into an FcmMessage or FcmAlert by column position.
 */
package com.milefen.krishtrackgps.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milefen.krishtrackgps.model.FcmAlert;
import com.milefen.krishtrackgps.model.FcmMessage;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * The order here fixes the cursor indices read in cursorToGcmMessage: id 0, date_time 1,
     * message 2, title 3, sender 4. Reordering this array without changing that method would put
     * values into the wrong fields.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.COLUMN_DATETIME, MySQLiteHelper.COLUMN_MESSAGE, MySQLiteHelper.COLUMN_TITLE, MySQLiteHelper.COLUMN_SENDER
    };

    /**
     * Positions 0 to 11 here match the getString indices in cursorToGcmMessageAlert.
     * COLUMN_ALERT_ID resolves to the same "id" name as COLUMN_ID.
     */
    private String[] allColumnsAlerts = {MySQLiteHelper.COLUMN_ALERT_ID,
            MySQLiteHelper.COLUMN_MESSAGE, MySQLiteHelper.COLUMN_TITLE, MySQLiteHelper.COLUMN_DATETIME, MySQLiteHelper.COLUMN_SENDER,
            MySQLiteHelper.COLUMN_LATLONG, MySQLiteHelper.COLUMN_ICON, MySQLiteHelper.COLUMN_SPEED,

            MySQLiteHelper.COLUMN_DName, MySQLiteHelper.COLUMN_HILIGHT, MySQLiteHelper.COLUMN_ADDRESS, MySQLiteHelper.COLUMN_DID
    };

    private static final String tag = "GcmMessageDataSource";

    public GcmMessageDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Must run before any insert, delete or query, since those use the database field assigned
     * here and it stays null until then.
     */
    public void open() throws SQLException {
        dbHelper.onOpen(database);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database handed out by open(), so open() must be called
     * again before further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Parameters come in the order sender then title, unlike the column list, so callers must pass
     * them in this order. The id column is filled in by SQLite's autoincrement. The row id that
     * insert returns (-1 on failure) is ignored.
     */
    public void save(String datetime, String message, String sender, String title) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
        values.put(MySQLiteHelper.COLUMN_MESSAGE, message);
        values.put(MySQLiteHelper.COLUMN_SENDER, sender);
        values.put(MySQLiteHelper.COLUMN_TITLE, title);

        database.insert(MySQLiteHelper.TABLE_GCM_MESSAGE, null,
                values);

    }

    /**
     * All eleven values are stored as TEXT columns, speed and lat/long included, and the id is
     * assigned automatically.
     */
    public void saveAlert(String message, String title, String datetime,
                          String sender, String latlong, String icon, String speed,
                          String dname, String hilight,
                          String address, String did) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_MESSAGE, message);
        values.put(MySQLiteHelper.COLUMN_TITLE, title);
        values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
        values.put(MySQLiteHelper.COLUMN_SENDER, sender);
        values.put(MySQLiteHelper.COLUMN_LATLONG, latlong);
        values.put(MySQLiteHelper.COLUMN_ICON, icon);
        values.put(MySQLiteHelper.COLUMN_SPEED, speed);
        values.put(MySQLiteHelper.COLUMN_DName, dname);
        values.put(MySQLiteHelper.COLUMN_HILIGHT, hilight);
        values.put(MySQLiteHelper.COLUMN_ADDRESS, address);
        values.put(MySQLiteHelper.COLUMN_DID, did);

        database.insert(MySQLiteHelper.TABLE_ALERT, null,
                values);

        Log.e(tag, "Alert Saved Succesfully");

    }


    /**
     * A null where clause removes every row in the message table.
     */
    public void deleteall() {
        database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE,
                null,
                null);
    }

    public void deleteallAlert() {
        database.delete(MySQLiteHelper.TABLE_ALERT,
                null, null);
    }

    /**
     * Wrapping the stored value in SQLite's datetime() normalises it to "YYYY-MM-DD HH:MM:SS", and
     * the argument is compared as text. The cutoff should therefore use that same format. Rows
     * whose value datetime() cannot parse give NULL and are never deleted.
     */
    public void delete(String datetime) {
        Log.i(tag, "delete:beforeDate:" + datetime);
        database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE,
                " datetime(" + MySQLiteHelper.COLUMN_DATETIME + ") < ?",
                new String[]{String.valueOf(datetime)});
    }

    public void deleteAlert(String datetime) {
        Log.i(tag, "delete:beforeDate:" + datetime);
        database.delete(MySQLiteHelper.TABLE_ALERT,
                " datetime(" + MySQLiteHelper.COLUMN_DATETIME + ") < ?",
                new String[]{String.valueOf(datetime)});
    }

    /**
     * Because id is an int, the built clause is always numeric, for example "id=42". An id with no
     * matching row deletes nothing.
     */
    public void deletemsg(int id) {
        Log.i(tag, "delete:message:" + id);
        database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE,
                MySQLiteHelper.COLUMN_ID + "=" + id,
                null);
    }

    public void deletemsgalert(int id) {
        Log.i(tag, "delete:message:" + id);
        database.delete(MySQLiteHelper.TABLE_ALERT,
                MySQLiteHelper.COLUMN_ALERT_ID + "=" + id,
                null);
    }

    /**
     * limit is passed straight to SQL LIMIT. For example, "20" returns the 20 highest ids, which
     * are the newest rows under autoincrement, and null returns every row. On an empty table
     * moveToFirst fails, isAfterLast is already true, and an empty list is returned.
     */
    public List<FcmMessage> get(String limit) {
        List<FcmMessage> listFcmMessage = new ArrayList<>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_GCM_MESSAGE, allColumns,
                null, null, null, null,
                MySQLiteHelper.COLUMN_ID + " DESC",
                limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            FcmMessage message = cursorToGcmMessage(cursor);
            listFcmMessage.add(message);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return listFcmMessage;
    }

    /**
     * Works like get but on the alert table. The limit string is used as SQL LIMIT and rows come
     * back with the highest id first.
     */
    public List<FcmAlert> getAlert(String limit) {
        List<FcmAlert> listFcmMessage = new ArrayList<>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_ALERT, allColumnsAlerts,
                null, null, null, null,
                MySQLiteHelper.COLUMN_ALERT_ID + " DESC",
                limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            FcmAlert message = cursorToGcmMessageAlert(cursor);
            listFcmMessage.add(message);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return listFcmMessage;
    }

    /**
     * Reads by index rather than by column name, so correctness depends on the allColumns
     * projection order, not on the table's own column order.
     */
    private FcmMessage cursorToGcmMessage(Cursor cursor) {
        FcmMessage message = new FcmMessage();
        message.setId(cursor.getInt(0));
        message.setDateTime(cursor.getString(1));
        message.setMessage(cursor.getString(2));
        message.setTitle(cursor.getString(3));
        message.setSender(cursor.getString(4));

        return message;
    }


    /**
     * Indices 0 to 11 follow allColumnsAlerts. An alert with id 7 stored under "id" is read
     * through getInt(0).
     */
    private FcmAlert cursorToGcmMessageAlert(Cursor cursor) {
        FcmAlert message = new FcmAlert();
        message.setId(cursor.getInt(0));
        message.setMessage(cursor.getString(1));
        message.setTitle(cursor.getString(2));
        message.setDateTime(cursor.getString(3));
        message.setSender(cursor.getString(4));
        message.setLatlong(cursor.getString(5));
        message.setIcon(cursor.getString(6));
        message.setSpeed(cursor.getString(7));
        message.setDname(cursor.getString(8));
        message.setHilight(cursor.getString(9));
        message.setAddress(cursor.getString(10));
        message.setDid(cursor.getString(11));

        return message;
    }

}
