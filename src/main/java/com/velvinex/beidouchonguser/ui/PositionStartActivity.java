/*
 * Shows places near the current position for the user to choose, returning the chosen one to the
 * caller as intent extras. On open, a reverse geocode of the application's stored coordinates
 * fills the list with the nearby places it reports, each stamped with the result's province, city
 * and district. Typing switches to a keyword search in the located city code, 10 results per page,
 * with load-more appending further pages. poiquery holds the latest keyword request, and replies
 * for any other query are ignored. _PoiItemLists feeds the adapter; the geocode result and text
 * edits replace it, while keyword replies append to it.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.view.xlistview.XListView;
import com.velvinex.beidouchonguser.utils.TimeUtils;

import java.util.ArrayList;

public class PositionStartActivity extends BaseActivity implements
        PoiSearch.OnPoiSearchListener, XListView.IXListViewListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Backing data for the adapter; it holds either the geocode places or keyword results, never a
     * mix after a text edit, since edits clear it first.
     */
    private ArrayList<PoiItem> _PoiItemLists;

    private EditText chazhaoweizhi;
    private XListView listView1;
    private DataAdapterPoi adapterpoi;
    private PoiSearch.Query poiquery;
    /**
     * Keyword page number, counted from 0 in this activity: edits and refresh set 0, and load-more
     * adds one.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position2);
        initTopBar();
        page = 0;
        _PoiItemLists = new ArrayList<PoiItem>();

        listView1 = findViewById(R.id.listView1);
        // Paging starts off; tapping the search box turns load-more on.
        listView1.setPullRefreshEnable(false);
        listView1.setPullLoadEnable(false);
        listView1.setAutoLoadEnable(false);
        listView1.setXListViewListener(this);

        listView1.setEmptyView(findViewById(R.id.nodata0));

        adapterpoi = new DataAdapterPoi();
        listView1.setAdapter(adapterpoi);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (_PoiItemLists != null && _PoiItemLists.size() > 0) {
                    // With the header row at position 0, a tap on the first place comes in as
                    // position 1 and reads index 0.
                    PoiItem poi = _PoiItemLists.get(position - 1); // 页头

                    Intent intent = new Intent();
                    // For geocode results, the province, city and district put here are the names
                    // stamped onto each place in onRegeocodeSearched.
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
            }
        });
        chazhaoweizhi = findViewById(R.id.chazhaoweizhi);
        chazhaoweizhi.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-blank edits reset page to 0 and clear the list before searching; blank text
                // leaves the current list, whether geocode or keyword results.
                if (!chazhaoweizhi.getText().toString().trim().equals("")) {
                    page = 0;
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
        // Tapping the box enables load-more and clears the nearby places, so only keyword results
        // appear from then on.
        chazhaoweizhi.setOnClickListener(v -> {
            listView1.setPullRefreshEnable(false);
            listView1.setPullLoadEnable(true);
            listView1.setAutoLoadEnable(true);
            _PoiItemLists = new ArrayList<PoiItem>();
            adapterpoi.notifyDataSetChanged();
        });

        // Fills the list from the current position before any typing.
        Jiexidangqianweizhi();
    }

    private void doPoiSearch() {
        String queryString = chazhaoweizhi.getText().toString().trim();
        String filterString = "";
        // The search is limited by the located city code rather than a city name, read fresh on
        // each call.
        String cityString = BeidouchonguserApplication.getInstance()
                .getmAmapLocation().getCitycode();
        poiquery = new PoiSearch.Query(queryString, filterString, cityString);
        poiquery.setPageSize(10);
        // Page 0 is sent for the first request; load-more then asks for 1, 2 and so on.
        poiquery.setPageNum(page);
        // The PoiSearch is local; only poiquery is kept, for matching replies.
        PoiSearch poiSearch = new PoiSearch(this, poiquery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Loading indicators stop on every reply, success or failure.
        listView1.stopRefresh();
        listView1.stopLoadMore();
        listView1.setRefreshTime(TimeUtils.getShowTime(System
                .currentTimeMillis()));
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // Replies whose query is not the latest poiquery are dropped; matching ones are
                // appended, which is why text edits clear the list first.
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
        // Restarts from page 0 with the same box text.
        page = 0;
        doPoiSearch();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 0's ten places, page becomes 1 and the reply's places are added
        // after them.
        page += 1;
        doPoiSearch();
    }

    /**
     * Adapter over _PoiItemLists that reads the field on each call, so replacing the list and
     * notifying is enough to redraw.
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
            // A row is inflated and given its holder only when convertView is null; recycled rows
            // reuse the tagged holder and are rebound each time.
            PoiItem poi = _PoiItemLists.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(PositionStartActivity.this)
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
            // Province, city, district and snippet are joined with no separator.
            viewholder.address.setText(String.format("%s%s%s%s", poi.getProvinceName(), poi.getCityName(), poi.getAdName(), poi.getSnippet()));

            return convertView;
        }

        private class ViewHolder {
            public TextView title;
            public TextView address;
        }

    }

    /**
     * Reverse-geocodes the position stored in the application, asking for places within a
     * 200-metre radius in AMap coordinates; the progress dialog stays up until a geocode callback
     * dismisses it.
     */
    private void Jiexidangqianweizhi() {
        showProgressDialog(getString(R.string.loading));
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        LatLonPoint point = new LatLonPoint(BeidouchonguserApplication
                .getInstance().getmAmapLocation().getLat(),
                BeidouchonguserApplication
                        .getInstance().getmAmapLocation().getLng());
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200,
                GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        dismissProgressDialog();
        // A failed code, a null result or a missing formatted address leaves the list untouched;
        // otherwise the list is replaced even if no places came back, which shows the empty view.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                _PoiItemLists = new ArrayList<PoiItem>();
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                String district = result.getRegeocodeAddress().getDistrict();
                if (result.getRegeocodeAddress().getPois() != null) {
                    for (int j = 0; j < result.getRegeocodeAddress().getPois()
                            .size(); j++) {
                        PoiItem poi = result.getRegeocodeAddress().getPois()
                                .get(j);
                        // Each place gets the region names of the whole result, so the row's
                        // address line and the region extras come from the reverse geocode.
                        poi.setProvinceName(province);
                        poi.setCityName(city);
                        poi.setAdName(district);
                        _PoiItemLists.add(poi);
                    }
                }
                adapterpoi.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        // Only reverse geocoding is requested here, but this callback also clears the dialog.
        dismissProgressDialog();
    }
}
