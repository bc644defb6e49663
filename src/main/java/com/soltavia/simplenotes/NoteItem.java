package com.soltavia.simplenotes;

import java.util.ArrayList;

/**
 * A note as shown in search results; isCompleted is 1 for a completed note, and notifsId holds
 * the ids of its notifications.
 */
public class NoteItem {
    public int rowId;
    public String title;
    public String description;
    public String date;
    public String dateEdited;
    public int isCompleted;
    public ArrayList<Integer> notifsId;

    public NoteItem(int rowId, String title, String description, String date, String dateEdited, int isCompleted, ArrayList<Integer> notifsId) {
        this.rowId = rowId;
        this.title = title;
        this.description = description;
        this.date = date;
        this.dateEdited = dateEdited;
        this.isCompleted = isCompleted;
        this.notifsId = notifsId;
    }
}
