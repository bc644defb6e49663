package com.soltavia.simplenotes;

/**
 * Callback for a click on a note's check icon; isCompleted tells which set the note was in.
 */
interface OnItemClick {
    void onCheckClick(int position, boolean isCompleted);
}
