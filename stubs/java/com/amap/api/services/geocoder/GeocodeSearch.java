// Stand-in for Amap's GeocodeSearch (a map-data server): reverse geocoding answers with the nearest place of
// PlaceList (and the places within the query radius as POIs); geocoding answers the places whose name or
// address matches the text. Answers are posted on the main looper with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint pt = query.getPoint();
        PlaceList.Place near = PlaceList.nearest(pt.getLatitude(), pt.getLongitude());
        List<PoiItem> pois = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.PLACES) {
            double d = p.distanceTo(pt.getLatitude(), pt.getLongitude());
            if (d <= query.getRadius()) {
                PoiItem poi = p.toPoiItem();
                poi.setDistance((int) Math.round(d));
                pois.add(poi);
            }
        }
        pois.sort((a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
        RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(near, pois));
        handler.post(() -> {
            if (listener != null) {
                // The code passed here is always success, even for an empty answer; the real
                // search passes an error code instead when its request fails, for example on a
                // network or key error.
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> list = new ArrayList<>();
        String text = query.getLocationName() == null ? "" : query.getLocationName().trim();
        if (!text.isEmpty() && PlaceList.knowsCity(query.getCity())) {
            for (PlaceList.Place p : PlaceList.PLACES) {
                if (p.name.contains(text) || text.contains(p.name)
                        || (!p.number.isEmpty() && text.contains(p.address()))) {
                    list.add(new GeocodeAddress(p));
                }
            }
        }
        GeocodeResult result = new GeocodeResult(query, list);
        handler.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
