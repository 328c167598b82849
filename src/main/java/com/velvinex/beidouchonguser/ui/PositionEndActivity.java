/*
 * Lets the user pick a place and returns it to the caller as intent extras. On open, a category
 * search in the located city fills the list with up to 30 places. Typing in the box replaces these
 * with a keyword search of 10 results per page, and load-more appends further pages. Both searches
 * share poiquery, _PoiItemLists and the adapter: each new request replaces poiquery, and a reply
 * is shown only when its query equals that latest one, so replies to older requests are dropped.
 * Choosing a city in SelectCityActivity changes city and reruns the category search.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.view.xlistview.XListView;
import com.velvinex.beidouchonguser.utils.TimeUtils;

import java.util.ArrayList;

public class PositionEndActivity extends BaseNewActivity implements
        PoiSearch.OnPoiSearchListener, XListView.IXListViewListener {

    /**
     * Backing data for the adapter, which reads this field on every call; code replaces or clears
     * it and then calls notifyDataSetChanged so the list redraws.
     */
    private ArrayList<PoiItem> _PoiItemLists;

    /**
     * Query of the most recent request; both search listeners compare each reply's query against
     * it to drop stale replies.
     */
    private PoiSearch.Query poiquery;
    private PoiSearch poiSearch;
    /**
     * Page to request in keyword mode, counted from 1 here: text edits and refresh set it to 1,
     * and load-more adds one.
     */
    private int page;

    private EditText chazhaoweizhi;
    private TextView sel_city;
    private RelativeLayout top_bar_back_btn;
    private XListView listView1;
    private DataAdapterPoi adapterpoi;

    /**
     * City name used by both searches; it starts as the located city and is replaced by the city
     * picked in SelectCityActivity.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_end);
        initTopBar("选择地址");
        page = 1;
        _PoiItemLists = new ArrayList<PoiItem>();
        top_bar_back_btn = findViewById(R.id.top_bar_back_btn);
        sel_city = findViewById(R.id.sel_city);

        listView1 = findViewById(R.id.listView1);
        // Pull-refresh and load-more stay off until the search box is tapped, so the initial
        // category list cannot page.
        listView1.setPullRefreshEnable(false);
        listView1.setPullLoadEnable(false);
        listView1.setAutoLoadEnable(false);
        listView1.setXListViewListener(this);

        // Shown whenever the adapter count is 0, for example after the list is cleared and before
        // a reply arrives.
        listView1.setEmptyView(findViewById(R.id.nodata0));

        adapterpoi = new DataAdapterPoi();
        listView1.setAdapter(adapterpoi);

        listView1.setOnItemClickListener((parent, view, position, id) -> {
            if (_PoiItemLists != null && _PoiItemLists.size() > 0) {
                // The list's header row takes position 0, so the first place arrives as position 1
                // and maps to index 0.
                PoiItem poi = _PoiItemLists.get(position - 1); // 页头

                // Coordinates go in as strings, and the activity then finishes with RESULT_OK so
                // the caller's onActivityResult receives these extras.
                Intent intent = new Intent();
                intent.putExtra("pos_lat", String
                        .valueOf(poi.getLatLonPoint().getLatitude()));// 纬度
                intent.putExtra("pos_lng", String
                        .valueOf(poi.getLatLonPoint().getLongitude()));// 经度
                intent.putExtra("pos_province", poi.getProvinceName());
                intent.putExtra("pos_city", poi.getCityName());
                intent.putExtra("pos_district", poi.getAdName());
                intent.putExtra("pos_address", poi.getSnippet());
                intent.putExtra("pos_name", poi.getTitle());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        chazhaoweizhi = findViewById(R.id.chazhaoweizhi);
        chazhaoweizhi.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Whitespace-only input starts no search and leaves the current list shown. Any
                // other edit resets to page 1 and clears the list before searching, so results
                // from an older query are not mixed in.
                if (!chazhaoweizhi.getText().toString().trim().equals("")) {
                    page = 1;
                    _PoiItemLists = new ArrayList<PoiItem>();
                    adapterpoi.notifyDataSetChanged();
                    doPoiSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the box switches to keyword mode: load-more is turned on and the category
        // results are cleared, leaving the empty view until text is typed.
        chazhaoweizhi.setOnClickListener(v -> {
            listView1.setPullRefreshEnable(false);
            listView1.setPullLoadEnable(true);
            listView1.setAutoLoadEnable(true);
            _PoiItemLists = new ArrayList<PoiItem>();
            adapterpoi.notifyDataSetChanged();
        });

        // 10095 is the request code that onActivityResult checks to recognise the city picker's
        // reply.
        sel_city.setOnClickListener(v -> startActivityForResult(new Intent(PositionEndActivity.this, SelectCityActivity.class), 10095));

        // Read once here from the location held by the application; later changes to that location
        // are not picked up by this screen.
        city = BeidouchonguserApplication.getInstance().getmAmapLocation()
                .getCity();
        top_bar_back_btn.setOnClickListener(v -> finish());
        // Starts the category search right away so the list is filled before the user types.
        loadinitdata();
    }

    /**
     * Shows the selected city and runs a category search with an empty keyword and a fixed type
     * list, 30 results on page 1, behind a cancelable wait dialog. Its own listener replaces
     * _PoiItemLists instead of appending, so calling it again after a city change leaves only the
     * new city's places.
     */
    private void loadinitdata() {
        sel_city.setText(city);
        // Types are separated by '|' so one request covers all six categories.
        String queryString = "风景名胜|政府机构及社会团体|交通设施服务|住宿服务|商务住宅|科教文化服务";
        String cityString = city;

        poiquery = new PoiSearch.Query("", queryString, cityString);
        poiquery.setPageSize(30);
        poiquery.setPageNum(1);
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        poiSearch = new PoiSearch(this, poiquery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // The dialog is dismissed before the result code is checked, so a failed search
                // also hides it and leaves the list unchanged.
                WaitDialog.dismiss();
                if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getQuery() != null) {
                        // Once the user types, poiquery points at the keyword query, so a late
                        // category reply fails this check and cannot overwrite keyword results.
                        if (result.getQuery().equals(poiquery)) {
                            _PoiItemLists = new ArrayList<PoiItem>();
                            _PoiItemLists.addAll(result.getPois());
                            adapterpoi.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rcode) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Runs a keyword search for the box text in the current city, 10 results per page. It takes
     * the page number from the page field, which starts at 1 and grows by one on each load-more.
     */
    private void doPoiSearch() {
        String queryString = chazhaoweizhi.getText().toString().trim();
        String filterString = "";
        String cityString = city;

        poiquery = new PoiSearch.Query(queryString, filterString, cityString);
        poiquery.setPageSize(10);
        poiquery.setPageNum(page);
        // A new PoiSearch is made per call with this activity as listener, so replies land in
        // onPoiSearched below, which appends.
        poiSearch = new PoiSearch(this, poiquery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // The loading indicators are stopped for every reply, including failures, so a failed
        // load-more still ends the loading state.
        listView1.stopRefresh();
        listView1.stopLoadMore();
        listView1.setRefreshTime(TimeUtils.getShowTime(System
                .currentTimeMillis()));
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // This listener appends, so the caller must clear _PoiItemLists before requesting
                // page 1. onRefresh does not clear it, so a refresh appends page 1 again.
                if (result.getQuery().equals(poiquery)) {
                    _PoiItemLists.addAll(result.getPois());
                    adapterpoi.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with the same box text.
        page = 1;
        doPoiSearch();
    }

    @Override
    public void onLoadMore() {
        // Example: after the first 10 results, page becomes 2 and that page's places are appended
        // after them when the reply arrives.
        page += 1;
        doPoiSearch();
    }

    /**
     * Adapter over _PoiItemLists; because it reads the field on each call, a replaced list is seen
     * after notifyDataSetChanged.
     */
    private class DataAdapterPoi extends BaseAdapter {

        @Override
        public int getCount() {
            if (_PoiItemLists != null) {
                return _PoiItemLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (_PoiItemLists != null) {
                return _PoiItemLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // Rows are recycled: a row is inflated and its holder stored in the tag only when
            // convertView is null, and every call rebinds both text views.
            PoiItem poi = _PoiItemLists.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(PositionEndActivity.this)
                        .inflate(R.layout.view_item_poiitem, null);
                viewholder = new ViewHolder();
                viewholder.title = convertView
                        .findViewById(R.id.title);
                viewholder.address = convertView
                        .findViewById(R.id.address);

                convertView.setTag(viewholder);
            }
            viewholder = (ViewHolder) convertView.getTag();
            viewholder.title.setText(poi.getTitle());
            // The address line joins province, city, district and snippet with no separator
            // between them.
            viewholder.address.setText(String.format("%s%s%s%s", poi.getProvinceName(), poi.getCityName(), poi.getAdName(), poi.getSnippet()));

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView address;
        }
    }

    /**
     * Only the city picker's OK reply is handled; a cancel leaves city and the list as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10095) {
                city = data.getStringExtra("city");
                // Reruns the category search for the new city, replacing the list; text already in
                // the search box is not searched again until it is edited.
                loadinitdata();
            }
        }
    }
}
