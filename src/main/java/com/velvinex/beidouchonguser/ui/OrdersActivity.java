/*
 * Lists orders from the server in a pull-to-refresh list that loads more rows when the list end is
 * reached, and opens a screen chosen by each order's status when a row is tapped. Every reload
 * goes through onRefresh, which resets page to 1. Both onResume and the filter menu call it, so
 * the list is fetched again each time the screen returns to the foreground. LoadMore advances
 * page, and getData sends page and status to NetworkController, then either replaces the list
 * (page 1) or appends to it. page and status are shared between these methods and the network
 * callbacks.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.OrderListAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChuxingOrder;
import com.velvinex.beidouchonguser.ui.view.RecyclerViewEmptySupport;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;

public class OrdersActivity extends BaseNewActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Filled by ButterKnife.bind in onCreate through OrdersActivity_ViewBinding.
     */
    @BindView(R.id.recyclerView)
    RecyclerViewEmptySupport mRecyclerView;

    private OrderListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 1-based page being shown or requested; 1 means the reply replaces the list, higher values
     * append to it.
     */
    private int page = 1;
    /**
     * Filter value sent with every request; the menu sets it to 0, 1 or 2, and it stays set across
     * refreshes.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_lists);

        initTopBar("行程");

        // Must run after setContentView, because the binding looks up the recycler view in the
        // window's decor view and fails if it is not there.
        ButterKnife.bind(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver_10));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mAdapter = new OrderListAdapter();

        // Load-more bumps page before fetching; a failed fetch steps it back, an empty one leaves
        // page advanced until the next refresh resets it.
        mAdapter.setOnLoadMoreListener(this::LoadMore);
        mAdapter.openLoadAnimation(1);

        mRecyclerView.setEmptyView(findViewById(R.id.empty));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped order is read from the adapter data by position; a null entry does
                // nothing.
                ChuxingOrder order = (ChuxingOrder) adapter.getData().get(position);
                if (order != null ) {
                    // Status is a float compared with exact values: 0 opens
                    // ChuxingAddorderResultsActivity, 1 to 4 inclusive ChuxingOrderInfoActivity, 5
                    // ChuxingOrderPayActivity and 6 ChuxingOrderPingjiaActivity, each given the id
                    // as "order_id"; anything else, such as 7 or 4.5, goes to the web view.
                    // SINGLE_TOP with CLEAR_TOP reuses a target already in the task and drops the
                    // activities above it.
                    if (order.getStatus() == 0.0F) {
                        Intent intent = new Intent(OrdersActivity.this, ChuxingAddorderResultsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("order_id", order.getId());
                        startActivity(intent);
                    } else if (order.getStatus() >= 1.0F && order.getStatus() <= 4.0F) {
                        Intent intent = new Intent(OrdersActivity.this, ChuxingOrderInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("order_id", order.getId());
                        startActivity(intent);
                    } else if (order.getStatus() == 5.0F){
                        Intent intent = new Intent(OrdersActivity.this, ChuxingOrderPayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("order_id", order.getId());
                        startActivity(intent);
                    } else if (order.getStatus() == 6.0F) {
                        Intent intent = new Intent(OrdersActivity.this, ChuxingOrderPingjiaActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("order_id", order.getId());
                        startActivity(intent);
                    } else {
                        // The web view gets a title and a detail URL built from the order id
                        // instead of an "order_id" extra.
                        Intent intent = new Intent(OrdersActivity.this, WebviewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("title", "订单详情");
                        intent.putExtra("url", String.format("https://api.rides.example/user/chuxing/orderinfo/order_id/%d", order.getId()));
                        startActivity(intent);
                    }
                }
            }
        });

        // Looked up directly rather than bound; it must exist before onResume, which posts to it.
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Fetches one page for the current page and status values and applies it to the adapter; the
     * callbacks expect onRefresh or LoadMore to have set page first.
     */
    private void getData() {
        // Both callbacks stop the refresh spinner, so it never stays spinning after a reply or a
        // failure. A reply for a page other than the current one (a refresh or a new filter
        // has come since) is dropped.
        final int curpage = page;
        NetworkController.getChuxingOrderList(this, page, status, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.network_error));
                // A failed later page is given back, so the next load-more asks for it again.
                if (curpage == page && page > 1) {
                    page--;
                    mAdapter.loadMoreFail();
                }
            }
            @Override
            public void onResponse(String response, int id) {
                if (curpage != page) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                Type type = new TypeToken<BaseResponse<ArrayList<ChuxingOrder>>>() {
                }.getType();
                BaseResponse<ArrayList<ChuxingOrder>> result = JsonUtils.fromJson(response, type);
                // On success, page 1 replaces the list with setNewData; later pages are appended
                // only when non-empty, and loadMoreComplete ends the footer's loading state either
                // way.
                if (result.isResult()) {
                    ArrayList<ChuxingOrder> data = result.getData();
                    if (page == 1) {
                        mAdapter.setNewData(data);
                    } else {
                        if (data.size() > 0) {
                            mAdapter.addData(data);
                        }
                        mAdapter.loadMoreComplete();
                    }

                    // Ten is taken as the full page size: a page of 7 rows turns load-more off,
                    // while a page of exactly 10 keeps it on, so one more request may come back
                    // empty.
                    if (data.size() < 10) {
                        mAdapter.setEnableLoadMore(false);
                    } else {
                        mAdapter.setEnableLoadMore(true);
                    }
                } else {
                    // A failed reply clears the list only for page 1, keeping rows already loaded
                    // on later pages, and stops further load-more in both cases.
                    if (page == 1) {
                        mAdapter.setNewData(null);
                    }
                    mAdapter.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Turns load-more off while page 1 loads so the adapter cannot call LoadMore and advance page
     * mid-refresh; getData turns it back on if a full page arrives.
     */
    @Override
    public void onRefresh() {
        page = 1;
        mAdapter.setEnableLoadMore(false);
        getData();
    }

    /**
     * Called by the adapter at the list end; advancing page first makes any reply still pending
     * for the previous page stale, so getData drops it.
     */
    public void LoadMore() {
        page++;
        mAdapter.setEnableLoadMore(true);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, so
        // onRefresh is called by hand; the spinner call is posted to the view's queue and runs
        // after the current main-thread work.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
        });
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chuxingorderlists, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter item sets status, shows the spinner and reloads from page 1, so rows from
        // the previous filter are replaced.
        int id = item.getItemId();
        if (id == R.id.action_order_0) {
            status = 0;
            mSwipeRefreshLayout.post(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
            });
            onRefresh();
            return true;
        } else if (id == R.id.action_order_1) {
            status = 1;
            mSwipeRefreshLayout.post(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
            });
            onRefresh();
            return true;
        } else if (id == R.id.action_order_2) {
            status = 2;
            mSwipeRefreshLayout.post(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
            });
            onRefresh();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
