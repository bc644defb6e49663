package com.soltavia.simplenotes;

/**
 * One search result: a note and the id and name of the list it belongs to.
 */
public class DataSearchList {
    public int listId;
    public String listName;
    public NoteItem item;

    public DataSearchList(int listId, String listName, NoteItem item) {
        this.listId = listId;
        this.listName = listName;
        this.item = item;
    }
}
