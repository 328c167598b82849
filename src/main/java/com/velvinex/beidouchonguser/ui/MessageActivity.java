/*
 * Shows the user's messages in a paged, pull-to-refresh list where each row opens as a web page or
 * can be swiped to reveal mark-as-read and delete actions. Every load starts from onResume through
 * Refresh, which resets page to 1. LoadMore raises page, and getData fetches that page and fills
 * both the adapter and the parallel MessageLists. MessageLists must stay in the adapter's order,
 * because row clicks and swipe actions look up a message's id in it by position. After a mark-read
 * or delete succeeds, the whole list is reloaded from page 1.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.MessageListsAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.Message;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

// 消息列表
public class MessageActivity extends BaseNewActivity {

    private MessageListsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page number sent with the next request; it starts at 1, Refresh sets it back to 1, and
     * LoadMore raises it.
     */
    private int page = 1;
    /**
     * Local copy of the rows the adapter shows, in the same order; row clicks and swipe actions
     * read a message id from it by position.
     */
    private ArrayList<Message> MessageLists;
    /**
     * Empty-state view, shown when a successful load leaves no messages or when the first page
     * fails on the server side.
     */
    private RelativeLayout nodata;

    /**
     * Only wires up views and listeners; no request is sent here, because the first load comes
     * from onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTopBar("消息");
        MessageLists = new ArrayList<>();
        nodata = findViewById(R.id.nodata);
        //填充内容
        SwipeMenuRecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageListsAdapter();
        // The adapter calls LoadMore when the list reaches its end while load-more is enabled,
        // which getData turns on only after a full page.
        mAdapter.setOnLoadMoreListener(this::LoadMore);
        //创建分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_deliver));
        rv_list.addItemDecoration(dividerItemDecoration);
        //左滑侧拉菜单
        rv_list.setItemViewSwipeEnabled(false);
        rv_list.setSwipeMenuCreator(mSwipeMenuCreator);
        //菜单点击事件
        rv_list.setSwipeMenuItemClickListener(mMenuItemClickListener);
        // The tapped position indexes MessageLists, so the opened page is the detail URL with that
        // message's id appended, with sharing turned off.
        rv_list.setSwipeItemClickListener((itemView, position) -> {
            Message message = MessageLists.get(position);
            Intent intent = new Intent(MessageActivity.this, WebviewActivity.class);
            intent.putExtra("title", "详情");
            intent.putExtra("url", "https://api.service.example/user/chuxing/messageinfo/id/" + message.getId());
            intent.putExtra("canshare", false);
            startActivity(intent);
        });
        rv_list.setAdapter(mAdapter);
        //下拉刷新
        mSwipeRefreshLayout =  findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-down also goes through Refresh; the spinner is stopped in getData's callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(this::Refresh);
    }

    /**
     * Every row gets the same two right-side buttons, 250 px wide and full row height; the order
     * of addMenuItem fixes their menu positions, 0 for mark-as-read and 1 for delete.
     */
    SwipeMenuCreator mSwipeMenuCreator = (leftMenu, menu, viewType) -> {
        SwipeMenuItem item1 = new SwipeMenuItem(this)
                .setBackground(R.color.actionbtn_2)
                .setText("设为已读")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        menu.addMenuItem(item1);
        SwipeMenuItem item2 = new SwipeMenuItem(this)
                .setBackground(R.color.actionbtn_1)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(250)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        menu.addMenuItem(item2);
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = bridge -> {
        // The menu is closed first so the row slides back whatever the action turns out to be.
        bridge.closeMenu();
        int direction = bridge.getDirection();
        int adapterPosition = bridge.getAdapterPosition();
        int position = bridge.getPosition();
        // Only the right-side menu is handled, matching the two items the creator adds to that
        // side.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            if(position == 0) {
                WaitDialog.show(this,getString(R.string.loading)).setCancelable(true);
                // On a network error only the wait dialog is closed; no message is shown and the
                // list is left as it was.
                NetworkController.ReadMessage(this,MessageLists.get(adapterPosition).getId(),new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        WaitDialog.dismiss();
                    }
                    @Override
                    public void onResponse(String s, int i) {
                        WaitDialog.dismiss();
                        BaseResponse<String> ret = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {}.getType());
                        // A successful mark-read reloads the whole list from page 1 instead of
                        // editing one row, so the server's view of read state is shown.
                        if (ret.isResult())
                            Refresh();
                    }
                });
            }
            if(position == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示信息");
                builder.setMessage("确定删除该消息？");
                // The delete request is sent only after the user confirms, and the message id is
                // read from MessageLists at the moment "确定" is tapped.
                builder.setPositiveButton("确定", (dialog, which) -> {
                    WaitDialog.show(this,getString(R.string.loading)).setCancelable(true);
                    NetworkController.DeleteMessage(this,MessageLists.get(adapterPosition).getId(),new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            WaitDialog.dismiss();
                        }
                        @Override
                        public void onResponse(String s, int i) {
                            WaitDialog.dismiss();
                            BaseResponse<String> ret = JsonUtils.fromJson(s, new TypeToken<BaseResponse<String>>() {}.getType());
                            if (ret.isResult())
                                Refresh();
                        }
                    });
                });

                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                builder.show();
            }
        }
    };

    /**
     * Fetches one page and merges it into both the adapter and MessageLists, then decides whether
     * more pages may be loaded.
     */
    private void getData(){
        // A reply for a page other than the current one (a refresh has come since) is dropped.
        final int curpage = page;
        NetworkController.getMessageLists(this, page, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A network error stops the refresh spinner. The list stays; a failed later page
                // is given back, so the next load-more asks for it again.
                mSwipeRefreshLayout.setRefreshing(false);
                if (curpage == page && page > 1) {
                    page--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(String s, int i) {
                if (curpage != page) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // The reply is parsed with the full generic type so getData returns an ArrayList
                // of Message rather than raw maps.
                BaseResponse<ArrayList<Message>> ret = JsonUtils.fromJson(s, new TypeToken<BaseResponse<ArrayList<Message>>>() {}.getType());
                if (ret.isResult()) {
                    ArrayList<Message> data = ret.getData();
                    // Page 1 replaces the adapter's rows; later pages finish the load-more state
                    // and either append rows or mark the end when the page is empty.
                    if (page == 1) {
                        mAdapter.setNewData(data);
                    } else {
                        mAdapter.loadMoreComplete();
                        if (data.size() > 0) {
                            mAdapter.addData(data);
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    // MessageLists grows in step with the adapter: after Refresh it is empty, page
                    // 1 with 10 items makes it 10, page 2 with 10 makes it 20, and an empty page 3
                    // leaves it at 20.
                    MessageLists.addAll(data);
                    if (MessageLists.size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        nodata.setVisibility(View.GONE);
                    }

                    // A page with fewer than 10 items turns load-more off: a first page of 7 shows
                    // 7 rows and never asks for page 2, while a full page of 10 keeps it on.
                    if (data.size() < 10) {
                        mAdapter.setEnableLoadMore(false);
                    } else {
                        mAdapter.setEnableLoadMore(true);
                    }
                } else {
                    // A result the server marks as failed clears the list only on page 1; on a
                    // later page the rows already shown are kept and load-more is simply turned
                    // off.
                    if (page == 1) {
                        MessageLists = new ArrayList<>();
                        nodata.setVisibility(View.VISIBLE);
                        mAdapter.setNewData(null);
                    }
                    mAdapter.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Load-more is turned off before page goes back to 1, so it stays off until a fresh first page
     * of 10 or more turns it back on.
     */
    public void Refresh() {
        mAdapter.setEnableLoadMore(false);
        page = 1;
        // A new list replaces the old one rather than clearing it, and the next page-1 reply fills
        // it.
        MessageLists = new ArrayList<>();
        getData();
    }

    public void LoadMore() {
        // The page number goes up before the request and is lowered again if the network fails.
        page = page + 1;
        mAdapter.setEnableLoadMore(true);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown here because Refresh itself does not start it; the list is reloaded
        // on every return to this screen, including the first start after onCreate.
        mSwipeRefreshLayout.setRefreshing(true);
        Refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When MainActivity.getInstent() returns null, the home arrow starts SplashAcitvity
            // and closes this screen; the flags clear any activities above an existing
            // SplashAcitvity and reuse it if it is already on top.
            if (MainActivity.getInstent() == null) {
                Intent intent = new Intent(this, SplashAcitvity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
