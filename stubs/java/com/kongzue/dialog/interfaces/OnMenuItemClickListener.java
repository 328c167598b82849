// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): BottomMenu item
// callback with the item's text and index.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
