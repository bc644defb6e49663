/*
 * Declares one callback, onMenuClick, that receives a clicked position.
 */
package com.soltavia.simplenotes;

interface OnMenuItemClick {
    void onMenuClick(int position);
}
