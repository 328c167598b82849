// Stand-in for Amap's PoiSearch (a map-data server): keyword search over PlaceList by name or address, in the
// query's city when the list knows it (an empty keyword finds nothing), paged by the query's page size and
// number (first page = 1; 0 is read as 1). The answer is posted on the main looper with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString, category, city;
        private int pageSize = 20, pageNum = 1;
        private boolean cityLimit;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    /**
     * The context is unused, and results come from the local PlaceList rather than a network
     * search.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The category and the city-limit flag are ignored, and code 1000 is always posted, whereas
     * the real search can report errors.
     */
    public void searchPOIAsyn() {
        Query q = query;
        String key = q.getQueryString() == null ? "" : q.getQueryString().trim();
        ArrayList<PoiItem> found = new ArrayList<>();
        if (!key.isEmpty() && PlaceList.knowsCity(q.getCity())) {
            for (PlaceList.Place p : PlaceList.PLACES) {
                if (p.name.contains(key) || (p.district + p.address()).contains(key)) {
                    found.add(p.toPoiItem());
                }
            }
        }
        int size = Math.max(1, q.getPageSize());
        int from = (Math.max(1, q.getPageNum()) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
        PoiResult result = new PoiResult(q, page, (found.size() + size - 1) / size);
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
