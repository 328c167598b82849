// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): the items of one side's menu, in order.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
