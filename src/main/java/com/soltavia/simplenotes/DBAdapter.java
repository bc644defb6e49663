package com.soltavia.simplenotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of lists, notes and notifications. Most reads return a flat list of strings, a
 * fixed number of entries per row. Each instance has its own helper, so closing one adapter does
 * not close another that is still open.
 */
public class DBAdapter {
    private static final String DB_NAME = "simplenotes.db";
    private static final int DB_VERSION = 1;

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        // AUTOINCREMENT keeps ids from being reused, as notification ids are also alarm ids.
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER DEFAULT 0, istask INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, title TEXT, description TEXT, date TEXT, date_created TEXT, date_edited TEXT, completed INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER, note_id INTEGER, date TEXT, time TEXT, repeat TEXT, repeat_end TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** Every column of every row, in order, as text. */
    private ArrayList<String> query(String sql, String... args) {
        ArrayList<String> result = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) result.add(c.getString(i));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private ArrayList<Integer> notifIds(int noteId) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : query("SELECT _id FROM notifications WHERE note_id = ? ORDER BY _id", s(noteId))) ids.add(Integer.parseInt(id));
        return ids;
    }

    /** First value of the result, or "" when there is no row. */
    private String queryFirst(String sql, String... args) {
        ArrayList<String> r = query(sql, args);
        return r.size() > 0 ? r.get(0) : "";
    }

    /** First value as a number, or 0 when there is none. */
    private int queryInt(String sql, String... args) {
        String r = queryFirst(sql, args);
        return r == null || r.equals("") ? 0 : Integer.parseInt(r);
    }

    private static String s(int i) {
        return String.valueOf(i);
    }

    private void update(String table, ContentValues cv, String where, String... args) {
        db.update(table, cv, where, args);
    }

    private void delete(String table, String where, String... args) {
        db.delete(table, where, args);
    }

    // ---------- lists ----------

    /** Pairs of (name, id), oldest list first. */
    public ArrayList<String> getAllListsDetails() {
        return query("SELECT name, _id FROM lists ORDER BY _id");
    }

    public int insertList(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        return (int) db.insert("lists", null, cv);
    }

    public void renameList(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        update("lists", cv, "_id = ?", s(id));
    }

    /** Removes the list and its notes; its notifications go through removeAllNotificationsFromList. */
    public void removeList(int id) {
        delete("notes", "list_id = ?", s(id));
        delete("lists", "_id = ?", s(id));
    }

    public int getListSort(int id) {
        return queryInt("SELECT sort FROM lists WHERE _id = ?", s(id));
    }

    public void setListSort(int id, int sort) {
        ContentValues cv = new ContentValues();
        cv.put("sort", sort);
        update("lists", cv, "_id = ?", s(id));
    }

    public int getListisTask(int id) {
        return queryInt("SELECT istask FROM lists WHERE _id = ?", s(id));
    }

    public void setListisTask(int id, int isTask) {
        ContentValues cv = new ContentValues();
        cv.put("istask", isTask);
        update("lists", cv, "_id = ?", s(id));
    }

    // ---------- notes ----------

    /** 7 entries a note: id, title, description, date, created, edited, completed; newest first. */
    public ArrayList<String> getListData(int listId) {
        return query("SELECT _id, title, description, date, date_created, date_edited, completed FROM notes WHERE list_id = ? ORDER BY _id DESC", s(listId));
    }

    public void insertNote(int listId, String title, String description, String date, String dateCreated) {
        ContentValues cv = new ContentValues();
        cv.put("list_id", listId);
        cv.put("title", title);
        cv.put("description", description);
        cv.put("date", date);
        cv.put("date_created", dateCreated);
        cv.put("date_edited", dateCreated);
        db.insert("notes", null, cv);
    }

    public int getMaxRowId() {
        return queryInt("SELECT MAX(_id) FROM notes");
    }

    public void updateNote(int id, String title, String description, String date, String dateEdited, int isCompleted) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("description", description);
        cv.put("date", date);
        cv.put("date_edited", dateEdited);
        cv.put("completed", isCompleted);
        update("notes", cv, "_id = ?", s(id));
    }

    public void removeNote(int id) {
        delete("notes", "_id = ?", s(id));
    }

    /** Moves the note and its notifications. */
    public void moveNoteToList(int noteId, int listId) {
        ContentValues cv = new ContentValues();
        cv.put("list_id", listId);
        update("notes", cv, "_id = ?", s(noteId));
        update("notifications", cv, "note_id = ?", s(noteId));
    }

    private void setCompleted(int id, int completed) {
        ContentValues cv = new ContentValues();
        cv.put("completed", completed);
        update("notes", cv, "_id = ?", s(id));
    }

    public void completeNote(int id) {
        setCompleted(id, 1);
    }

    public void incompleteNote(int id) {
        setCompleted(id, 0);
    }

    public void removeAllSelectedNotes(ArrayList<Integer> noteIds) {
        for (int id : noteIds) removeNote(id);
    }

    /** One list of notification ids per given note, in the same order. */
    public ArrayList<ArrayList<Integer>> getNotifIdListForList(ArrayList<Integer> noteIds) {
        ArrayList<ArrayList<Integer>> result = new ArrayList<>();
        for (int id : noteIds) {
            result.add(notifIds(id));
        }
        return result;
    }

    /** Notes of every list whose title or description contains text, ignoring case; newest first. */
    public ArrayList<DataSearchList> getSearchList(String text) {
        ArrayList<String> all = query("SELECT n._id, n.title, n.description, n.date, n.date_edited, n.completed, l._id, l.name FROM notes n JOIN lists l ON l._id = n.list_id ORDER BY n._id DESC");
        ArrayList<DataSearchList> result = new ArrayList<>();
        String t = text.toLowerCase();
        for (int i = 0; i < all.size(); i += 8) {
            if (all.get(i + 1).toLowerCase().contains(t) || all.get(i + 2).toLowerCase().contains(t)) {
                int rowId = Integer.parseInt(all.get(i));
                NoteItem item = new NoteItem(rowId, all.get(i + 1), all.get(i + 2), all.get(i + 3), all.get(i + 4), Integer.parseInt(all.get(i + 5)), notifIds(rowId));
                result.add(new DataSearchList(Integer.parseInt(all.get(i + 6)), all.get(i + 7), item));
            }
        }
        return result;
    }

    // ---------- notifications ----------

    public void insertNotification(int listId, int noteId, String date, String time, String repeat, String repeatEnd) {
        ContentValues cv = new ContentValues();
        cv.put("list_id", listId);
        cv.put("note_id", noteId);
        cv.put("date", date);
        cv.put("time", time);
        cv.put("repeat", repeat);
        cv.put("repeat_end", repeatEnd);
        db.insert("notifications", null, cv);
    }

    public int getMaxRowIdNotif() {
        return queryInt("SELECT MAX(_id) FROM notifications");
    }

    public void removeANotificationFromNote(int notifId) {
        delete("notifications", "_id = ?", s(notifId));
    }

    public void removeAllNotificationsFromNote(int noteId) {
        delete("notifications", "note_id = ?", s(noteId));
    }

    public void removeAllNotificationsFromList(int listId) {
        delete("notifications", "list_id = ?", s(listId));
    }

    public void removeAllSelectedNotesNotifs(ArrayList<Integer> noteIds) {
        for (int id : noteIds) removeAllNotificationsFromNote(id);
    }

    /** 5 entries a notification: id, note id, list id, date, time. */
    public ArrayList<String> getNotifData(int noteId, int listId) {
        return query("SELECT _id, note_id, list_id, date, time FROM notifications WHERE note_id = ? AND list_id = ? ORDER BY _id", s(noteId), s(listId));
    }

    /** Repeat text and repeat end of the note's notifications, or the defaults when it has none. */
    public ArrayList<String> getNotifRepeatData(int noteId, int listId) {
        ArrayList<String> r = query("SELECT repeat, repeat_end FROM notifications WHERE note_id = ? AND list_id = ? ORDER BY _id LIMIT 1", s(noteId), s(listId));
        if (r.size() == 0) {
            r.add("Does not repeat");
            r.add("Never");
        }
        return r;
    }

    public void setNotifRepeat(int noteId, int listId, String repeat, String repeatEnd) {
        ContentValues cv = new ContentValues();
        cv.put("repeat", repeat);
        cv.put("repeat_end", repeatEnd);
        update("notifications", cv, "note_id = ? AND list_id = ?", s(noteId), s(listId));
    }

    /** Sets the date of each notification. */
    public void updateDateChangeAllNotifsOfANote(ArrayList<Integer> notifIds, ArrayList<String> dates) {
        for (int i = 0; i < notifIds.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("date", dates.get(i));
            update("notifications", cv, "_id = ?", s(notifIds.get(i)));
        }
    }

    /** 4 entries an id: date, time, repeat, repeat end (AlarmSetter's arguments). */
    public ArrayList<String> getCorrespondingDateTimeFromNotifId(ArrayList<Integer> notifIds) {
        ArrayList<String> result = new ArrayList<>();
        for (int id : notifIds) result.addAll(getAllDataFromNotifId(id));
        return result;
    }

    /**
     * 9 entries a notification of a note not completed: id, note id, list id, date, time,
     * note title, note date, repeat, repeat end.
     */
    public ArrayList<String> getAllIncompleteNotifs() {
        return query("SELECT f._id, f.note_id, f.list_id, f.date, f.time, n.title, n.date, f.repeat, f.repeat_end FROM notifications f JOIN notes n ON n._id = f.note_id WHERE n.completed = 0 ORDER BY f._id");
    }

    /** Title and description of the note owning the notification. */
    public ArrayList<String> getShowNotifRightNowData(int notifId) {
        return query("SELECT n.title, n.description FROM notes n JOIN notifications f ON f.note_id = n._id WHERE f._id = ?", s(notifId));
    }

    /** date, time, repeat, repeat end. */
    public ArrayList<String> getAllDataFromNotifId(int notifId) {
        return query("SELECT date, time, repeat, repeat_end FROM notifications WHERE _id = ?", s(notifId));
    }

    /** Writes back the four values read by getAllDataFromNotifId. */
    public void updateNotifFromNotifId(ArrayList<String> values, int notifId) {
        ContentValues cv = new ContentValues();
        cv.put("date", values.get(0));
        cv.put("time", values.get(1));
        cv.put("repeat", values.get(2));
        cv.put("repeat_end", values.get(3));
        update("notifications", cv, "_id = ?", s(notifId));
    }

    public String getNoteDateFromNotifId(int notifId) {
        return queryFirst("SELECT n.date FROM notes n JOIN notifications f ON f.note_id = n._id WHERE f._id = ?", s(notifId));
    }
}
