/*
 * Declares one callback, onMoveToListClick, that receives a clicked position.
 */
package com.soltavia.simplenotes;

interface OnMoveToListItemClick {
    void onMoveToListClick(int position);
}
