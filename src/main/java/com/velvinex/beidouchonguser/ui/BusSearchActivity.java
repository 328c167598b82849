/*
 * Searches for bus stops, bus lines and points of interest near the user's stored location, and
 * lets the user open the result they pick. Opening the screen, pressing the keyboard's search key
 * with non-blank text, or typing two or more non-blank characters calls getData. getData sends the
 * keyword with the stored city and coordinates, and on reply replaces the three shared lists and
 * shows or hides their boxes and the empty view. The three adapters and the row click listeners
 * read those list fields directly, so each accepted reply must swap the lists before the adapters
 * are notified. Tapping a row opens a stop detail, a line detail, or a route plan from the current
 * place to the chosen point.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.BusLine;
import com.velvinex.beidouchonguser.model.BusPoi;
import com.velvinex.beidouchonguser.model.BusSearchResult;
import com.velvinex.beidouchonguser.model.BusSite;
import com.velvinex.beidouchonguser.ui.view.MyListView;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;

public class BusSearchActivity extends BaseNewActivity {
    private EditText search;
    private ImageView search_cancel;
    /**
     * The last search term handed to getData; the reply handler compares its captured copy against
     * this field to drop stale replies.
     */
    private String keyword;
    private LinearLayout empty;
    private LinearLayout search_result_box;
    private LinearLayout site_lists_box;
    private LinearLayout line_lists_box;
    private LinearLayout poi_lists_box;
    private MyListView site_lists;
    private MyListView line_lists;
    private MyListView poi_lists;
    /**
     * Replaced with a new list on every accepted reply; the adapter and click listener always read
     * the current field, so row positions match the rows on screen.
     */
    private ArrayList<BusPoi> busPois;
    private BusPoiDataAdapter busPoiDataAdapter;
    private BusSiteDataAdapter busSiteDataAdapter;
    private ArrayList<BusSite> busSites;
    private BusLineDataAdapter busLineDataAdapter;
    private ArrayList<BusLine> busLines;
    private BusSearchResult busSearchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search);
        initTopBar("查询");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            HideKeyboard(search);
            finish();
        });
        // Starts empty, so the request made at the end of onCreate, before any typing, has a
        // non-null keyword to send and compare against.
        keyword = "";
        search = findViewById(R.id.search);
        search_cancel = findViewById(R.id.search_cancel);
        // Only non-blank trimmed text triggers a search here; returning false leaves the default
        // editor-action handling in place.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                HideKeyboard(search);
                if (!search.getText().toString().trim().equals("")) {
                    keyword = search.getText().toString().trim();
                    getData();
                }
            }
            return false;
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks whether the trimmed text is non-empty, so text made only
                // of spaces keeps it hidden.
                if (search.getText().toString().trim().length() > 0) {
                    search_cancel.setVisibility(View.VISIBLE);
                } else {
                    search_cancel.setVisibility(View.GONE);
                }
                // Search-as-you-type needs at least two trimmed characters: typing "a" shows the
                // clear icon but sends nothing, and "ab" sends a request. Each further keystroke
                // sends another request, and older replies are filtered in getData.
                if (!search.getText().toString().trim().equals("") && search.getText().toString().trim().length() > 1) {
                    keyword = search.getText().toString().trim();
                    getData();
                }
            }
        });

        search_result_box = findViewById(R.id.search_result_box);
        // Clearing the text fires afterTextChanged, which hides the icon and sends no request
        // because the length is zero, so the previous results stay on screen.
        search_cancel.setOnClickListener(v -> search.setText(""));

        busSites = new ArrayList<>();
        busLines = new ArrayList<>();
        busPois = new ArrayList<>();
        site_lists_box = findViewById(R.id.site_lists_box);
        line_lists_box = findViewById(R.id.line_lists_box);
        poi_lists_box = findViewById(R.id.poi_lists_box);
        site_lists = findViewById(R.id.site_lists);
        line_lists = findViewById(R.id.line_lists);
        poi_lists = findViewById(R.id.poi_lists);
        empty = findViewById(R.id.empty);
        busSiteDataAdapter = new BusSiteDataAdapter();
        site_lists.setAdapter(busSiteDataAdapter);
        // The position indexes busSites, the same list BusSiteDataAdapter reads, so it points at
        // the row that was tapped.
        site_lists.setOnItemClickListener((parent, view, position, id) -> {
            BusSite busSite = busSites.get(position);
            Intent intent = new Intent(BusSearchActivity.this, BusSiteInfoActivity.class);
            intent.putExtra("siteid", busSite.getId());
            startActivity(intent);
        });
        busLineDataAdapter = new BusLineDataAdapter();
        line_lists.setAdapter(busLineDataAdapter);
        line_lists.setOnItemClickListener((parent, view, position, id) -> {
            BusLine busLine = busLines.get(position);
            Intent intent = new Intent(BusSearchActivity.this, BusLineInfoActivity.class);
            intent.putExtra("lineid", busLine.getId());
            startActivity(intent);
        });
        busPoiDataAdapter = new BusPoiDataAdapter();
        poi_lists.setAdapter(busPoiDataAdapter);
        poi_lists.setOnItemClickListener((parent, view, position, id) -> {
            BusPoi busPoi = busPois.get(position);
            Intent intent = new Intent(BusSearchActivity.this, BusPlanSearchActivity.class);
            // The route starts at the stored location's place name and ends at the tapped point's
            // name.
            intent.putExtra("saddress", BeidouchonguserApplication.getInstance().getmAmapLocation().getPoi_name());
            intent.putExtra("eaddress", busPoi.getName());
            startActivity(intent);
        });
        // Runs one search as soon as the screen opens, before the user has typed anything.
        getData();
    }

    /**
     * @describe:获取搜索结果
     */
    private void getData() {
        // A dialog is shown for each request; both the error and response callbacks dismiss it,
        // even for a reply that is then dropped.
        WaitDialog.show(BusSearchActivity.this, getString(R.string.loading));
        // The city and coordinates come from the application's stored location at call time.
        // A reply for a keyword that is no longer the current one is dropped.
        final String requested = keyword;
        NetworkController.getBusSearch(BusSearchActivity.this, BeidouchonguserApplication.getInstance().getmAmapLocation().getCity(), keyword, BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                if (!requested.equals(keyword)) return;
                // Fresh lists are made before parsing, so a failed or unparsable reply still
                // leaves the adapters with zero rows once they are notified.
                busSites = new ArrayList<>();
                busLines = new ArrayList<>();
                busPois = new ArrayList<>();
                // A null result, for example from an unparsable body, skips every visibility
                // change below.
                BaseResponse<BusSearchResult> baseResponse = JsonUtils.fromJson(response, new TypeToken<BaseResponse<BusSearchResult>>() {
                }.getType());
                if (baseResponse != null) {
                    if (baseResponse.isResult()) {
                        busSearchResult = baseResponse.getData();
                        // Every box is hidden first, and each is shown again only when its section
                        // is non-empty. For example, two sites, zero lines and null pois leave
                        // only the site box visible.
                        site_lists_box.setVisibility(View.GONE);
                        line_lists_box.setVisibility(View.GONE);
                        poi_lists_box.setVisibility(View.GONE);
                        if (busSearchResult.getSites() != null && busSearchResult.getSites().size() > 0) {
                            busSites.addAll(busSearchResult.getSites());
                            site_lists_box.setVisibility(View.VISIBLE);
                        }
                        if (busSearchResult.getLines() != null && busSearchResult.getLines().size() > 0) {
                            busLines.addAll(busSearchResult.getLines());
                            line_lists_box.setVisibility(View.VISIBLE);
                        }
                        if (busSearchResult.getPois() != null && busSearchResult.getPois().size() > 0) {
                            busPois.addAll(busSearchResult.getPois());
                            poi_lists_box.setVisibility(View.VISIBLE);
                        }
                        // The empty view is hidden whenever the server reports success, even if
                        // all three sections came back empty.
                        empty.setVisibility(View.GONE);
                    } else {
                        // A reply the server marks as unsuccessful hides every section and shows
                        // the empty view.
                        site_lists_box.setVisibility(View.GONE);
                        line_lists_box.setVisibility(View.GONE);
                        poi_lists_box.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }
                }
                // Notifying after the lists are swapped makes each ListView call getCount and
                // getView again against the new fields.
                busSiteDataAdapter.notifyDataSetChanged();
                busLineDataAdapter.notifyDataSetChanged();
                busPoiDataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @describe:站点
     */
    private class BusSiteDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero rather than throwing if the list field is null; onCreate and each reply
            // assign a non-null list.
            if (busSites != null)
                return busSites.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (busSites != null)
                return busSites.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself; there is no separate stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's data is looked up before the recycling check, so a recycled view is filled
            // with this position's stop.
            BusSite busSite = busSites.get(position);
            if (convertView == null) {
                // A new row is inflated only when there is no view to reuse, and its TextView is
                // cached in the tag so reused rows skip findViewById.
                convertView = LayoutInflater.from(BusSearchActivity.this).inflate(R.layout.view_item_search_bus_site, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.sitename = convertView.findViewById(R.id.sitename);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The stop name is parsed as HTML, so any markup in the returned text is rendered
            // rather than shown as raw tags.
            viewHolder.sitename.setText(Html.fromHtml(busSite.getSitename()));
            return convertView;
        }

        /**
         * Caches the inflated row's TextView for reuse through the view's tag.
         */
        private class ViewHolder {
            private TextView sitename;
        }

    }

    /**
     * @describe:线路
     */
    private class BusLineDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Mirrors the stop adapter: the count comes from the current busLines field, which
            // each accepted reply replaces.
            if (busLines != null)
                return busLines.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (busLines != null)
                return busLines.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The line is fetched by position from the current list before the view is recycled or
            // inflated.
            BusLine busLine = busLines.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(BusSearchActivity.this).inflate(R.layout.view_item_search_bus_line, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.linename = convertView.findViewById(R.id.linename);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The line name is rendered from HTML, like the stop name.
            viewHolder.linename.setText(Html.fromHtml(busLine.getLinename()));
            return convertView;
        }

        private class ViewHolder {
            private TextView linename;

        }

    }

    /**
     * @describe:兴趣点
     */
    private class BusPoiDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows busPois, which is the same list the point click listener indexes.
            if (busPois != null)
                return busPois.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (busPois != null)
                return busPois.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BusPoi busPoi = busPois.get(position);
            // Point rows cache two views, name and address, in one holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(BusSearchActivity.this).inflate(R.layout.view_item_search_bus_poi, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = convertView.findViewById(R.id.name);
                viewHolder.address = convertView.findViewById(R.id.address);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.name.setText(Html.fromHtml(busPoi.getName()));
            // The address is rendered from HTML as well, so each row shows two parsed fields.
            viewHolder.address.setText(Html.fromHtml(busPoi.getAddress()));
            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView address;

        }

    }
}
