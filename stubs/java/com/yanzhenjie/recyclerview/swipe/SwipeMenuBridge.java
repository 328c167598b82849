// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): what a menu tap reports: side, menu item index, row adapter position.
package com.yanzhenjie.recyclerview.swipe;

public final class SwipeMenuBridge {

    private final int direction;
    private final int position;
    private final int adapterPosition;

    SwipeMenuBridge(int direction, int position, int adapterPosition) {
        this.direction = direction;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The menu buttons always show beside the row here, so there is nothing to close. */
    public void closeMenu() {
    }
}
