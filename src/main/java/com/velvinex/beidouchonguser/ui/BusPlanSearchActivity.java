/*
 * Finds public-transit routes between two places with the AMap route and geocoding services and
 * lists them. Two editable address fields, filled from the intent extras, each resolve their text
 * to a point: the words 当前位置 or an empty field take the app's current location, and any other text
 * is geocoded asynchronously. Setting a point from a field, picking a strategy tab or swapping the
 * fields each call searchRouteResult, which sends a bus query only when both points are set and
 * differ. onBusRouteSearched then either keeps only the paths that ride configured bus lines or
 * keeps all of them, and hands them to the list adapter. mStartPoint, mEndPoint and strategy are
 * the state these callbacks share.
 */
package com.velvinex.beidouchonguser.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.BusResultListAdapter;
import com.velvinex.beidouchonguser.utils.AMapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusPlanSearchActivity extends BaseNewActivity implements RouteSearch.OnRouteSearchListener {
    /**
     * Null until assigned: the start is filled from the current location near the end of onCreate,
     * and the end only once a geocode or the end field sets it.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private RouteSearch mRouteSearch;
    private EditText start_address, end_address;
    private ImageView btn_back, btn_qiehuan;
    private ListView bus_search_result_lists;
    /**
     * Address texts from the intent, never null after onCreate, and reused by the swap button as
     * copies of the two field texts.
     */
    private String saddress, eaddress;
    private TextView strategy_0, strategy_1, strategy_2, strategy_3, strategy_5;
    /**
     * Flips between 1 and 2 on each swap and only decides which field is read first in the swap
     * handler; both branches exchange the texts. For example, with mode 2, start A and end B,
     * saddress becomes B and eaddress becomes A, leaving start B and end A.
     */
    private int mode = 1;
    /**
     * Bus strategy constant from RouteSearch sent with every query; only the five strategy tabs
     * change it.
     */
    private int strategy = RouteSearch.BUS_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_plan_search);
        initTopBar("线路搜索");
        saddress = getIntent().getStringExtra("saddress");
        eaddress = getIntent().getStringExtra("eaddress");
        // Null extras become empty strings so the equals check on eaddress later in onCreate
        // cannot throw.
        if (saddress == null)
            saddress = "";
        if (eaddress == null)
            eaddress = "";
        start_address = findViewById(R.id.start_address);
        end_address = findViewById(R.id.end_address);
        // The texts are set before the watchers are attached, so these calls start no geocoding.
        start_address.setText(saddress);
        end_address.setText(eaddress);

        strategy = RouteSearch.BUS_DEFAULT;
        strategy_0 = findViewById(R.id.strategy_0);
        strategy_1 = findViewById(R.id.strategy_1);
        strategy_2 = findViewById(R.id.strategy_2);
        strategy_3 = findViewById(R.id.strategy_3);
        strategy_5 = findViewById(R.id.strategy_5);
        strategy_0.setOnClickListener((View v) -> {
            strategy = RouteSearch.BUS_DEFAULT;
            setStrategy();
        });
        strategy_1.setOnClickListener((View v) -> {
            strategy = RouteSearch.BUS_SAVE_MONEY;
            setStrategy();
        });
        strategy_2.setOnClickListener((View v) -> {
            strategy = RouteSearch.BUS_LEASE_CHANGE;
            setStrategy();
        });
        strategy_3.setOnClickListener((View v) -> {
            strategy = RouteSearch.BUS_LEASE_WALK;
            setStrategy();
        });
        strategy_5.setOnClickListener((View v) -> {
            strategy = RouteSearch.BUS_NO_SUBWAY;
            setStrategy();
        });
        // Bolds the default tab; its search returns at once because both points are still null
        // here, which matters since mRouteSearch is only created further down.
        setStrategy();
        start_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so typing an address sends one geocode request per
                // keystroke; 当前位置 or an emptied field takes the app's current location and
                // searches straight away.
                if (s.toString().equals("当前位置") || s.toString().equals("")) {
                    mStartPoint = new LatLonPoint(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng());
                    searchRouteResult();
                } else
                    getAddressLatLng(s.toString(), "mStartPoint");
            }
        });
        end_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the start field, writing into mEndPoint instead.
                if (s.toString().equals("当前位置") || s.toString().equals("")) {
                    mEndPoint = new LatLonPoint(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng());
                    searchRouteResult();
                } else
                    getAddressLatLng(s.toString(), "mEndPoint");
            }
        });
        bus_search_result_lists = findViewById(R.id.bus_search_result_lists);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener((View v) -> {
            finish();
        });
        btn_qiehuan = findViewById(R.id.btn_qiehuan);
        // Swap start and end addresses
        btn_qiehuan.setOnClickListener((View v) -> {
            // The addresses are first taken from the fields, in the order before any swap, so the
            // user's edits are swapped too.
            saddress = (mode == 1 ? start_address : end_address).getText().toString();
            eaddress = (mode == 1 ? end_address : start_address).getText().toString();
            // Each setText fires the field watchers, which set the points again from the new
            // texts, the geocoded ones asynchronously; the search below uses whatever points are
            // set at that moment.
            if (mode == 1) {
                mode = 2;
                start_address.setText(eaddress);
                end_address.setText(saddress);
            } else {
                mode = 1;
                start_address.setText(saddress);
                end_address.setText(eaddress);
            }
            searchRouteResult();
        });
        // The start point is taken from the current location here, while only a non-empty end
        // address is geocoded.
        mStartPoint = new LatLonPoint(BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), BeidouchonguserApplication.getInstance().getmAmapLocation().getLng());
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        if (!eaddress.equals("")) {
            getAddressLatLng(eaddress, "mEndPoint");
        }
    }

    /**
     * Bolds the tab matching strategy and sets the other four to normal, then searches again; a
     * value matching no tab changes no typeface but still searches.
     */
    private void setStrategy() {
        if (strategy == RouteSearch.BUS_DEFAULT) {
            strategy_0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            strategy_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (strategy == RouteSearch.BUS_SAVE_MONEY) {
            strategy_0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            strategy_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (strategy == RouteSearch.BUS_LEASE_CHANGE) {
            strategy_0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            strategy_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (strategy == RouteSearch.BUS_LEASE_WALK) {
            strategy_0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            strategy_5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (strategy == RouteSearch.BUS_NO_SUBWAY) {
            strategy_0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            strategy_5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        searchRouteResult();
    }

    /**
     * Geocodes the address within the city of the app's current location, using a new
     * GeocodeSearch for each call. The flag "mStartPoint" fills the start point, any other flag
     * fills the end point, and only the first hit is used.
     */
    private void getAddressLatLng(String address, String flag) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // On failure or no hits the previous point is kept and no search runs.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress geocodeAddress = result.getGeocodeAddressList().get(0);
                        if (geocodeAddress != null) {
                            if (flag.equals("mStartPoint")) {
                                mStartPoint = geocodeAddress.getLatLonPoint();
                            } else
                                mEndPoint = geocodeAddress.getLatLonPoint();
                            searchRouteResult();
                        }
                    }
                }
            }
        });
        GeocodeQuery query = new GeocodeQuery(address, BeidouchonguserApplication.getInstance().getmAmapLocation().getCity());
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    public void searchRouteResult() {
        // Skips the query when a point is missing or both are the same, so no route is requested
        // from a place to itself.
        if (mStartPoint == null || mEndPoint == null || mStartPoint.equals(mEndPoint)) {
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        // The query carries the current strategy and the city of the current location.
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, strategy, BeidouchonguserApplication.getInstance().getmAmapLocation().getCity(), 0);
        mRouteSearch.calculateBusRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
        // A failure code or an empty result leaves the list showing its previous adapter.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (busRouteResult != null && busRouteResult.getPaths() != null && busRouteResult.getPaths().size() > 0) {
                List<BusPath> lists = new ArrayList<>();
                // When the user config lists bus lines, only paths riding one of them are shown;
                // otherwise every path is shown.
                if (BeidouchonguserApplication.UserChuxingConfig != null && !BeidouchonguserApplication.UserChuxingConfig.getBuslines().equals("")) {
                    List<Integer> linelists = new ArrayList<>();
                    for (int i1 = 0; i1 < busRouteResult.getPaths().size(); i1++) {
                        BusPath busPath = busRouteResult.getPaths().get(i1);
                        for (int j = 0; j < busPath.getSteps().size(); j++) {
                            BusStep busStep = busPath.getSteps().get(j);
                            if (busStep.getBusLines() != null && busStep.getBusLines().size() > 0) {
                                for (RouteBusLineItem lineItem : busStep.getBusLines()) {
                                    // Line names are simplified by AMapUtil and stripped of 路 and
                                    // 线 before matching, and subway lines are skipped. For
                                    // example, with the config 12,35, a line that reduces to 12
                                    // adds its path index. The config is split on commas without
                                    // trimming, so 12, 35 would not match 35.
                                    String line = AMapUtil.getSimpleBusLineName(lineItem.getBusLineName()).replace("路", "").replace("线", "");
                                    if (!line.contains("地铁")) {
                                        if (Arrays.asList(BeidouchonguserApplication.UserChuxingConfig.getBuslines().split(",")).contains(line)) {
                                            // An index can be added several times, once for each
                                            // matching line in the path.
                                            linelists.add(i1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Walking the path indexes in order keeps the service's path order and adds
                    // each matching path once despite duplicate indexes; if nothing matched, an
                    // empty list goes to the adapter.
                    if (linelists.size() > 0) {
                        for (int m = 0; m < busRouteResult.getPaths().size(); m++) {
                            if (linelists.contains(m))
                                lists.add(busRouteResult.getPaths().get(m));
                        }
                    }
                } else
                    lists.addAll(busRouteResult.getPaths());
                // The full result is passed along with the filtered paths.
                BusResultListAdapter adapter = new BusResultListAdapter(this, lists, busRouteResult);
                bus_search_result_lists.setAdapter(adapter);
            }
        }
    }

    /**
     * Only bus queries are sent from this activity, so these listener callbacks stay empty.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
