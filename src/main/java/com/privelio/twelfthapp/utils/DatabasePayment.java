/*
 * SQLite store of payment records in Payments.db, each row holding a status and a body string.
 * addToDatabase returns the new row id, and selectFromDatabase lists the rows with status
 * "pending" as id/body JSON objects. checkDuplicate counts the rows with a given status, and
 * deleteRow removes one row by id. Any schema version change drops the table and its rows.
 */
package com.privelio.twelfthapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabasePayment extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Payments.db";
    public static final String TABLE_NAME = "PaymentTable";
    public static final String ID = "id";
    public static final String STATUS = "status";
    public static final String BODY = "body";
    public static final String TIMESTAMP = "timestamp";

    public DatabasePayment(Context context) {
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY, status TEXT, body TEXT, timestamp TEXT DEFAULT CURRENT_TIMESTAMP)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long addToDatabase(String status, String body) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STATUS, status);
        contentValues.put(BODY, body);
        // insert returns the new row id, or -1 if the insert failed.
        long id= db.insert(TABLE_NAME, null, contentValues);
        db.close();
        return id;
    }

    public JSONArray selectFromDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // Returns only rows whose status is exactly 'pending'.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + STATUS + " = 'pending'", null);
        JSONArray ja = new JSONArray();
        if (c.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                String body = c.getString(c.getColumnIndex(BODY));
                String id = c.getString(c.getColumnIndex(ID));

                try {
                    jsonObject.put("id", id);
                    jsonObject.put("body", body);
                    ja.put(jsonObject);
                } catch (JSONException e) {

                }
            } while (c.moveToNext());
        }
        c.close();
        return ja;
    }

    /**
     * Counts every row with the given status; for example, three pending rows give 3, and 0 means
     * there are none.
     */
    public int checkDuplicate(String status) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + STATUS + " = ?", new String[]{String.valueOf(status)});
        c.moveToNext();
        int count = c.getCount();
        c.close();
        return count;
    }

    public boolean deleteRow(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // True only when a row with that id was removed.
        return db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

}
