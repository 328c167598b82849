/*
 * Shows one bus line's stops for a chosen direction and refreshes real-time vehicle status every
 * five seconds. onCreate reads the line id and direction from the intent, wires the direction
 * toggle and the stop list, then calls getLineInfo. getLineInfo sends the user's location with the
 * line request, then fills busSiteArrayList and the header texts. A Timer posts a message to
 * handler_line_info, which runs getLineVehicleInfo on the main thread; that method reads the
 * shared busLine and direction to query the status at the nearest stop. onResume starts the timer,
 * onPause and onDestroy stop it, and DataAdapter draws busSiteArrayList with the nearest stop
 * highlighted.
 */
package com.velvinex.beidouchonguser.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusLine;
import com.velvinex.beidouchonguser.model.BusLineVehicleInfo;
import com.velvinex.beidouchonguser.model.BusSite;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 巴士线路详情界面
 */
public class BusLineInfoActivity extends BaseNewActivity {
    private int lineid;
    /**
     * The stops shown by DataAdapter; getLineInfo replaces this list on every reply, so the
     * adapter and the click listener always read the current field.
     */
    private ArrayList<BusSite> busSiteArrayList;
    /**
     * Travel direction, 1 or 2 in practice; it is sent with both the line request and the vehicle
     * status request.
     */
    private int direction;
    private TextView start_site_name, end_site_name, line_remark, qiehuanfangxiang;
    private TextView linestatus, vehicledesc;
    private ListView site_lists;
    private DataAdapter dataAdapter;
    private Timer timer_line_info;
    private TimerTask task_line_info;
    /**
     * Message code that tells the handler a timer tick has arrived.
     */
    private final int HANDLER_line_info = 9999;
    /**
     * Line from the last successful reply, null until then; polling and the map menu item check it
     * before use.
     */
    private BusLine busLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_info);
        initTopBar("线路详情");
        // Defaults are direction 1 and line id 0 when the extras are absent.
        direction = getIntent().getIntExtra("direction", 1);
        lineid = getIntent().getIntExtra("lineid", 0);
        start_site_name = findViewById(R.id.start_site_name);
        end_site_name = findViewById(R.id.end_site_name);
        line_remark = findViewById(R.id.line_remark);
        qiehuanfangxiang = findViewById(R.id.qiehuanfangxiang);
        linestatus = findViewById(R.id.linestatus);
        vehicledesc = findViewById(R.id.vehicledesc);
        // Flips 1 to 2 and anything else to 1, then reloads the whole line for the new direction.
        qiehuanfangxiang.setOnClickListener(view -> {
            if (direction == 1) {
                direction = 2;
            } else direction = 1;
            getLineInfo();
        });
        busSiteArrayList = new ArrayList<>();
        dataAdapter = new DataAdapter();
        site_lists = findViewById(R.id.site_lists);
        site_lists.setAdapter(dataAdapter);
        // Position i indexes busSiteArrayList directly, the same list the adapter renders.
        site_lists.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(BusLineInfoActivity.this, BusSiteInfoActivity.class);
            intent.putExtra("siteid", busSiteArrayList.get(i).getId());
            startActivity(intent);
        });
        getLineInfo();
    }

    private void getLineInfo() {
        // Both callbacks dismiss this dialog, so it closes on success and on failure.
        WaitDialog.show(this, getString(R.string.loading));
        // Latitude and longitude come from the application's stored location at the moment of each
        // reload.
        NetworkController.getLineInfo(this, lineid, direction,
                BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(),
                BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WaitDialog.dismiss();
                        LogUtil.e("getUserListData", e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        WaitDialog.dismiss();
                        // The list is replaced before parsing and the adapter told at once, so a
                        // failed or empty reply shows an empty list.
                        busSiteArrayList = new ArrayList<>();
                        dataAdapter.notifyDataSetChanged();
                        BaseResponse<BusLine> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<BusLine>>() {
                        }.getType());
                        if (baseResponse != null && baseResponse.isResult()) {
                            busLine = baseResponse.getData();
                            // The top bar title changes from the fixed text to the line name once
                            // data arrives.
                            initTopBar(String.format("%s", busLine.getLinename()));
                            // get(0) and get(size - 1) need at least one site.
                            if (busLine.getSites() != null && busLine.getSites().size() > 0) {
                                start_site_name.setText(busLine.getSites().get(0).getSitename());
                                end_site_name.setText(busLine.getSites().get(busLine.getSites().size() - 1).getSitename());
                                busSiteArrayList.addAll(busLine.getSites());
                                dataAdapter.notifyDataSetChanged();
                            }
                            // Start time, end time and remark are written even when the line has
                            // no sites.
                            line_remark.setText(String.format("首 %s 末 %s %s", busLine.getStarttime(), busLine.getEndtime(), busLine.getRemark()));
                            // Polling starts only after busLine is set, since getLineVehicleInfo
                            // does nothing while busLine is null; a reply after onPause leaves it
                            // to onResume.
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) start_timer();
                            // scroll so the nearest site is shown with a few following sites below it
                            for (int i = 0; i < busSiteArrayList.size(); i++) {
                                // The loop has no break, so when several sites are flagged, the
                                // scroll for the last flagged site is the last one issued. For
                                // example, with 20 sites and the nearest at 3, 3 + 5 < 20, so it
                                // scrolls to 7. With the nearest at 16, 21 is not below 20 but 19
                                // is, so it scrolls to 18. With the nearest at 18, it scrolls to
                                // 18.
                                if (busSiteArrayList.get(i).getIsnearest() == 1) {
                                    if (i + 5 < busSiteArrayList.size()) {
                                        site_lists.smoothScrollToPosition(i + 4);
                                    } else if (i + 3 < busSiteArrayList.size()) {
                                        site_lists.smoothScrollToPosition(i + 2);
                                    } else site_lists.smoothScrollToPosition(i);
                                }
                            }
                        }
                    }
                });
    }

    private void getLineVehicleInfo() {
        // Exceptions raised while building or sending the request are swallowed, so a failing tick
        // simply does nothing.
        try {
            if (busLine != null && busLine.getSites() != null && busLine.getSites().size() > 0) {
                // Falls back to the first site when no site is flagged as nearest.
                String sitename = busLine.getSites().get(0).getSitename();
                for (BusSite busSite : busLine.getSites()) {
                    if (busSite.getIsnearest() == 1) sitename = busSite.getSitename();
                }
                NetworkController.getLineVehicleInfo(this, String.format("%d||%d", busLine.getLineid(), direction), sitename, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<ArrayList<BusLineVehicleInfo>> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<BusLineVehicleInfo>>>() {
                        }.getType());
                        if (baseResponse != null && baseResponse.isResult()) {
                            try {
                                if (baseResponse.getData() != null && baseResponse.getData().size() > 0) {
                                    // Only the first status entry is shown; an empty list leaves
                                    // the previous texts in place.
                                    BusLineVehicleInfo busLineVehicleInfo = baseResponse.getData().get(0);
                                    linestatus.setText(busLineVehicleInfo.getLinestatus());
                                    vehicledesc.setText(busLineVehicleInfo.getVehicledesc());
                                    // An empty status is replaced by a grey placeholder. The two
                                    // service-over statuses are greyed, and every other status is
                                    // shown in green.
                                    if (busLineVehicleInfo.getLinestatus().equals("")) {
                                        linestatus.setTextColor(Color.parseColor("#999999"));
                                        linestatus.setText("暂无实时信息");
                                    } else if (busLineVehicleInfo.getLinestatus().equals("首班未发") || busLineVehicleInfo.getLinestatus().equals("已过末班"))
                                        linestatus.setTextColor(Color.parseColor("#999999"));
                                    else linestatus.setTextColor(Color.parseColor("#00a827"));
                                    // The vehicle description is hidden when it is empty and shown
                                    // again when a later reply has text.
                                    if (busLineVehicleInfo.getVehicledesc().equals(""))
                                        vehicledesc.setVisibility(View.GONE);
                                    else vehicledesc.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels any earlier task and timer first, so calls from both onResume and the line reply
     * leave a single running timer. The first tick fires at once, then one tick every 5000 ms.
     */
    private void start_timer() {
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
        task_line_info = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so it only posts a message and
                // the views are touched on the handler's thread.
                Message message = new Message();
                message.what = HANDLER_line_info;
                handler_line_info.sendMessage(message);
            }
        };
        timer_line_info = new Timer();
        timer_line_info.schedule(task_line_info, 0, 5000);
    }

    /**
     * Each step guards against null, so stopping is harmless when no timer was started.
     */
    private void stop_timer() {
        if (task_line_info != null) {
            task_line_info.cancel();
        }
        if (timer_line_info != null) {
            timer_line_info.cancel();
            timer_line_info = null;
        }
    }

    /**
     * Created without an explicit Looper, this handler binds to the thread that builds the
     * activity, the main thread, so getLineVehicleInfo can update views.
     */
    Handler handler_line_info = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_line_info) {
                getLineVehicleInfo();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bus_line_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_line_map) {
            // The tap is ignored until a line has loaded. The map screen gets the line id from the
            // reply, not the intent extra, plus the current direction.
            if (busLine != null) {
                Intent intent = new Intent(BusLineInfoActivity.this, BusLineInfoMapActivity.class);
                intent.putExtra("lineid", busLine.getLineid());
                intent.putExtra("direction", direction);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 站列表 DataAdapter
     */
    private class DataAdapter extends BaseAdapter {

        private class ViewHolder {
            private TextView sitename, isnearest_desc;
            private ImageView isnearest;
        }

        @Override
        public int getCount() {
            // Reports zero while the list is null.
            return busSiteArrayList != null ? busSiteArrayList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return busSiteArrayList != null ? busSiteArrayList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled; a holder is created only when a row is first inflated and is then
            // fetched through the tag.
            BusSite busSite = busSiteArrayList.get(i);
            if (view == null) {
                view = LayoutInflater.from(BusLineInfoActivity.this).inflate(R.layout.view_item_bus_line_site, null);
                ViewHolder holder = new ViewHolder();
                holder.isnearest = view.findViewById(R.id.isnearest);
                holder.sitename = view.findViewById(R.id.sitename);
                holder.isnearest_desc = view.findViewById(R.id.isnearest_desc);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.sitename.setText(String.format("%s", busSite.getSitename()));
            // Both branches set colour, typeface, size and both visibilities, so a recycled row
            // never keeps the nearest-stop styling of its previous stop.
            if (busSite.getIsnearest() == 1) {
                holder.sitename.setTextColor(Color.parseColor("#3397f9"));
                holder.sitename.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.sitename.setTextSize(16);
                holder.isnearest_desc.setVisibility(View.VISIBLE);
                holder.isnearest.setVisibility(View.VISIBLE);
            } else {
                holder.sitename.setTextColor(Color.parseColor("#333333"));
                holder.sitename.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.sitename.setTextSize(14);
                holder.isnearest_desc.setVisibility(View.GONE);
                holder.isnearest.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first reply arrives, ticks do nothing because busLine is still null.
        start_timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling when the activity is destroyed as well as on pause.
        stop_timer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is not in the foreground; onResume restarts it.
        stop_timer();
    }
}
