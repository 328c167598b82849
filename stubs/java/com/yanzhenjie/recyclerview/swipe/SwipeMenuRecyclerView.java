// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): a RecyclerView that wraps the app's adapter so each row sits in a SwipeMenuLayout
// with the menu buttons from the SwipeMenuCreator; row taps and menu taps go to the listeners with
// the row's adapter position (positions of the app's adapter pass through unchanged).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

/**
 * setAdapter wraps the given adapter so that counts, view types, ids, binding and change
 * notifications are forwarded and only holder creation differs. Whenever a creator is set, it is
 * called for each new holder with its view type. The left buttons, the adapter's row view (taking
 * the leftover width) and the right buttons are then put in one horizontal row, and the holder's
 * itemView is swapped for that container by reflection so the RecyclerView lays it out. With no
 * creator the row stays unwrapped. Taps use the holder's current adapter position and are dropped
 * while it is NO_POSITION. The row listener is only hooked on holders made while it is set.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Swipe-to-dismiss of whole rows: the app always turns it off, and it is not offered here. */
    public void setItemViewSwipeEnabled(boolean enabled) {
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    private static final Field ITEM_VIEW;

    static {
        try {
            ITEM_VIEW = ViewHolder.class.getDeclaredField("itemView");
            ITEM_VIEW.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private class Wrapper extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> inner;

        Wrapper(Adapter<ViewHolder> inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                public void onChanged() {
                    notifyDataSetChanged();
                }

                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            View content = holder.itemView;
            if (itemClickListener != null) {
                content.setOnClickListener(v -> {
                    int pos = holder.getAdapterPosition();
                    if (pos != NO_POSITION) itemClickListener.onItemClick(v, pos);
                });
            }
            if (menuCreator == null) return holder;
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            menuCreator.onCreateMenu(left, right, viewType);
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
            addMenu(layout, left.items, LEFT_DIRECTION, holder);
            layout.addContent(content);
            addMenu(layout, right.items, RIGHT_DIRECTION, holder);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            try {
                ITEM_VIEW.set(holder, layout);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return holder;
        }

        private void addMenu(SwipeMenuLayout layout, List<SwipeMenuItem> items, int direction, ViewHolder holder) {
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                View button = items.get(i).createView();
                button.setOnClickListener(v -> {
                    int pos = holder.getAdapterPosition();
                    if (menuItemClickListener != null && pos != NO_POSITION) {
                        menuItemClickListener.onItemClick(new SwipeMenuBridge(direction, index, pos));
                    }
                });
                layout.row.addView(button);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            inner.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            inner.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            inner.onViewRecycled(holder);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
