// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): called when a row itself is tapped, with its adapter position.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
