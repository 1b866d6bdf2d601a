/*
 * Stores note bodies in a SQLite table along with year, quarter, week and a num value. open must
 * run before any insert, query or update, since only it sets the database field through the
 * private helper; close releases the helper's connection. createOrUpdateNote chooses between
 * insertNote and updateNote, and queryNotes returns a cursor over one week's notes.
 */
package com.renrorex.sabbathSchoolLesson.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotesDatabase {

    private NotesOpenHelper dbHelper;
    private SQLiteDatabase database;
    private final Context context;

    public NotesDatabase(Context _context) {
        this.context = _context;
    }

    /**
     * The first call creates the helper; a later one opens its database again after close.
     */
    public NotesDatabase open() {
        if (this.dbHelper == null)
            this.dbHelper = new NotesOpenHelper(this.context);
        this.database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.dbHelper.close();
    }

    public long insertNote(String year, String quarter, String week, String num, String body) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("year", year);
        contentValues.put("quarter", quarter);
        contentValues.put("week", week);
        contentValues.put("num", num);
        contentValues.put("body", body);

        Log.d("SSL","In createNote");

        // Returns the new row ID, or -1 if SQLite rejects the insert.
        return this.database.insert("notes", null, contentValues);
    }

    public void createOrUpdateNote(String year, String quarter, String week, String num, String body) {

        Log.d("SSL","In updateCreateNote");
        Log.v("SSL", "number: " + num);

        // Looks up existing rows by num alone; year, quarter and week play no part in the match.
        Cursor cursor = this.database.query(true,
            "notes",
            new String[] {
                "_id",
            },
            "num=?",
            new String[] { num },
            null,
            null,
            null,
            null);

        Log.v("SSL", "updateCreate: " + cursor.getCount());

        // No match inserts a new row; otherwise the first matching _id is rewritten with all five
        // values.
        if (cursor.getCount() < 1) {
            insertNote(year, quarter, week, num, body);
        } else if (cursor != null) {
            cursor.moveToFirst();
            int rowIndex = cursor.getColumnIndex("_id");

            updateNote(cursor.getLong(rowIndex), year, quarter, week, num, body);
        }
        cursor.close();
    }

    /**
     * The year is queried as year minus 2000, so 2024 becomes "24", and all three values compare
     * as text. The caller must close the returned cursor.
     */
    public Cursor queryNotes(int year, int quarter, int week) {

        String query_year = String.valueOf((year - 2000));
        String query_quarter = String.valueOf(quarter);
        String query_week = String.valueOf(week);

        return this.database.query("notes",
            new String[] {
                "_id",
                "year",
                "quarter",
                "week",
                "num",
                "body"
            },
            "year=? AND quarter=? AND week=?",
            new String[] { query_year, query_quarter, query_week },
            null,
            null,
            null);
    }

    public boolean updateNote(long rowId, String year, String quarter, String week, String num, String body) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("year", year);
        contentValues.put("quarter", quarter);
        contentValues.put("week", week);
        contentValues.put("num", num);
        contentValues.put("body", body);

        // True when at least one row with that _id changed.
        return this.database.update("notes", contentValues, "_id=" + rowId, null) > 0;
    }

    private static class NotesOpenHelper extends SQLiteOpenHelper {
        NotesOpenHelper(Context context) {
            // Creates database sslNotes at schema version 1 on first use.
            super(context, "sslNotes", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL("create table notes ("+
                "_id integer primary key autoincrement, year text not null, "+
                "quarter text not null, week text not null, "+
                "num text not null, body text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            Log.w("SSL", "Upgrading database from version " + _oldVersion + " to " +
                _newVersion + ", which will destroy all old data");
            // Any version change drops the notes table and rebuilds it empty, so every saved note
            // is lost.
            _db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(_db);
        }
    }
}
