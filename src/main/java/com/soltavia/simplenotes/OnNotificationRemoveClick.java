/*
 * Declares one callback, onNotifRemoveClick, that receives a clicked position.
 */
package com.soltavia.simplenotes;

interface OnNotificationRemoveClick {
    void onNotifRemoveClick(int position);
}
