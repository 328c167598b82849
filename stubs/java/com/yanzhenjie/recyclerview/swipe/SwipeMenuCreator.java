// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): fills the left/right menus of a row of the given view type.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
