/*
 * SQLite store of saved chapter files, kept in one table in SavedContents.db. Each row carries
 * subject and chapter ids and names, a status and a file location. Callers add rows, check whether
 * a matching row exists, list the rows with status "success" as JSON, and delete rows by id. A
 * schema version change drops the table, so all saved rows are lost.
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

public class Database extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "SavedContents.db";
    public static final String TABLE_NAME = "SavedPagesTable";
    public static final String ID = "id";
    public static final String SUBJECT_ID = "subject_id";
    public static final String CHAPTER_ID = "chapter_id";
    /**
     * The column is spelled "suject_name", and this must match the text in onCreate's CREATE
     * TABLE.
     */
    public static final String SUBJECT_NAME = "suject_name";
    public static final String CHAPTER_NAME = "chapter_name";
    public static final String STATUS = "status";
    public static final String FILE_LOCATION = "file_location";
    public static final String TIMESTAMP = "timestamp";

    public Database(Context context) {
        // Schema version 4; raising it makes onUpgrade run on existing installs.
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY, subject_id TEXT, chapter_id TEXT, suject_name TEXT, chapter_name TEXT, status TEXT, file_location TEXT, timestamp TEXT DEFAULT CURRENT_TIMESTAMP)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table, discarding every saved row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * No id is supplied, so SQLite assigns a new one on each insert. CONFLICT_REPLACE therefore
     * never meets a clash, and the same values can be stored twice; checkDuplicate is how to test
     * for this first.
     */
    public void addToDatabase(String subject_id, String chapter_id, String suject_name, String chapter_name, String status, String file_location) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SUBJECT_ID, subject_id);
        contentValues.put(CHAPTER_ID, chapter_id);
        contentValues.put(SUBJECT_NAME, suject_name);
        contentValues.put(CHAPTER_NAME, chapter_name);
        contentValues.put(STATUS, status);
        contentValues.put(FILE_LOCATION, file_location);

        db.insertWithOnConflict(TABLE_NAME, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public JSONArray selectFromDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // Returns only rows whose status is exactly 'success'.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + STATUS + " = 'success'", null);
        JSONArray jArray = new JSONArray();
        if (c.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                String chapter_name = c.getString(c.getColumnIndex(CHAPTER_NAME));
                String subject_name = c.getString(c.getColumnIndex(SUBJECT_NAME));
                String file_location = c.getString(c.getColumnIndex(FILE_LOCATION));
                String chapterId = c.getString(c.getColumnIndex(CHAPTER_ID));
                // The id is read as a string, so the JSON "id" holds text such as "3".
                String id = c.getString(c.getColumnIndex(ID));

                try {
                    jsonObject.put("id", id);
                    jsonObject.put("chapter_name", chapter_name);
                    // The subject name is returned under "subject_division_name", not under its
                    // column name.
                    jsonObject.put("subject_division_name", subject_name);
                    jsonObject.put("file_location", file_location);
                    jsonObject.put("chapter_id", chapterId);
                    jArray.put(jsonObject);
                } catch (JSONException e) {

                }
            } while (c.moveToNext());
        }

        c.close();
        return jArray;
    }

    public int checkDuplicate(String subject_id, String chapter_id, String file_location, String status) {
        SQLiteDatabase db = getReadableDatabase();
        // Values are bound as ? arguments. String.valueOf turns a null argument into "null", which
        // then matches only a stored "null" string.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + SUBJECT_ID + " = ? AND " + CHAPTER_ID + " = ? AND " + FILE_LOCATION + " = ? AND " + STATUS + " = ?",
                new String[]{String.valueOf(subject_id), String.valueOf(chapter_id), String.valueOf(file_location), String.valueOf(status)});
        c.moveToNext();
        // getCount gives the number of matching rows whatever the cursor position, so 0 means no
        // such row and 2 means two copies.
        int count = c.getCount();
        c.close();
        return count;
    }

    public boolean deleteTitle(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // True only when at least one row with that id was deleted.
        return db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

}
