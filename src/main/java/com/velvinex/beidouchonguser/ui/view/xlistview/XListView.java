/*
 * Header and footer rows are added once in init. onTouchEvent tracks a pull at the top of the
 * list, onScroll watches for the bottom, and the footer tap and onScroll both go through
 * startLoadMore. Each started action sets a flag that only the caller clears, with stopRefresh or
 * stopLoadMore. Load-more will not start while a refresh is running, and pull gestures are ignored
 * until a running refresh is stopped.
 */
package com.velvinex.beidouchonguser.ui.view.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinex.beidouchonguser.R;

/**
 * ListView with pull-down refresh and load-more. It always carries a header row (position 0) and
 * a footer row, so item positions are adapter index + 1. Load-more starts on a footer tap or, with
 * auto-load on, when the last row scrolls into view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called on the UI thread from touch, scroll or tap. The caller must call stopRefresh or
     * stopLoadMore when it is done, or the list stays in that state.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    /**
     * -1 means no touch is in progress; ACTION_MOVE measures a pull only from a real down
     * position.
     */
    private float mLastDownY = -1;
    private boolean mReadyToRefresh = false;

    private ListAdapter mDataAdapter;
    /**
     * Data row count when auto-load last fired; auto-load waits until the count changes, so a
     * page that brings nothing does not fire it again. Reset when the data shrinks.
     */
    private int mAutoLoadCount = -1;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Example: auto-load fired at 20 rows, then a refresh replaced them with 10. The count
            // falls below 20, so the guard is cleared and reaching the bottom loads again.
            if (getDataCount() < mAutoLoadCount) {
                mAutoLoadCount = -1;
            }
        }
    };

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated against this list only for its layout params; addHeaderView attaches it.
        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = header.findViewById(R.id.xlistview_header_time);
        // Header and footer are added as non-selectable rows with no data.
        addHeaderView(header, null, false);

        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = footer.findViewById(R.id.xlistview_footer_hint);
        // A footer tap goes through the same guard as auto-load.
        mFooterHint.setOnClickListener(v -> startLoadMore());
        addFooterView(footer, null, false);

        // The list is its own scroll listener; a later call to setOnScrollListener would replace
        // it and stop auto-load.
        super.setOnScrollListener(this);
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mDataAdapter != null) {
            mDataAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mDataAdapter = adapter;
        // A new adapter starts with the auto-load guard cleared.
        mAutoLoadCount = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mHeaderContent.setVisibility(GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clears any running load, so enabling it again later does not leave the footer stuck
            // on its loading text.
            mPullLoading = false;
        }
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls are harmless.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderContent.setVisibility(GONE);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            updateFooter();
        }
    }

    private int getDataCount() {
        // Counts only the caller's data rows, not the header and footer.
        return mDataAdapter == null ? 0 : mDataAdapter.getCount();
    }

    private void updateFooter() {
        mFooterHint.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
        mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
    }

    private void startLoadMore() {
        // Refuses when load-more is disabled, already running, or a refresh is in progress.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnablePullRefresh && !mPullRefreshing) {
            // 60 dp in pixels; at density 3 the finger must travel more than 180 px.
            float pullThreshold = 60 * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastDownY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pull counts only while the top of the list is showing.
                    if (mLastDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() > mLastDownY) {
                        // Example: at density 2 the threshold is 120 px, so a finger 150 px below
                        // its down point arms the refresh, and moving back to 100 px disarms it.
                        mReadyToRefresh = ev.getRawY() - mLastDownY > pullThreshold;
                        mHeaderContent.setVisibility(VISIBLE);
                        mHeaderHint.setText(mReadyToRefresh ? "松开刷新数据" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared so a later move without a fresh down is not measured against a stale
                    // point.
                    mLastDownY = -1;
                    if (mReadyToRefresh) {
                        mReadyToRefresh = false;
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        // A pull released short of the threshold just hides the header again.
                        mHeaderContent.setVisibility(GONE);
                    }
                    break;
            }
        }
        // The event always reaches ListView as well, so normal scrolling keeps working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int dataCount = getDataCount();
        // totalItemCount includes the header and footer, so this fires when the footer comes into
        // view. Example: 20 data rows give 22 in all; first 14 plus 8 visible reaches 22 and
        // fires. It does not fire again at 20 rows, but does once a page brings the count to 30.
        if (mEnableAutoLoad && mEnablePullLoad && dataCount > 0 && dataCount != mAutoLoadCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Recorded even when startLoadMore then refuses, for example during a refresh, so this
            // count does not auto-fire until it changes; a footer tap still works.
            mAutoLoadCount = dataCount;
            startLoadMore();
        }
    }
}
