/*
 * Lets the user pick a city from a server-provided list and returns its name in the city extra.
 * getCity fetches the data and builds CityLists, keyed by index letter with hot cities under the
 * empty key, and indexs, its sorted keys. The expandable list's groups follow indexs order, and
 * each group's children come from the matching CityLists entry, so both fields must be rebuilt
 * together before notifyDataSetChanged. Releasing a letter on the slide bar jumps to the group
 * with that key.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.king.view.slidebar.SlideBar;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.City;
import com.velvinex.beidouchonguser.model.RegionCity;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;

public class SelectCityActivity extends BaseNewActivity {

    private SlideBar slideBar;
    private TextView sel_letter;
    private ExpandableListView listView;
    private ExPandableListViewAdapter viewAdapter;

    /**
     * Maps a group key to the cities in that group; the key "" holds the hot cities.
     */
    private HashMap<String, ArrayList<City>> CityLists;
    /**
     * Sorted keys of CityLists; group position i maps to key indexs.get(i).
     */
    private ArrayList<String> indexs;
    private RegionCity mRegionCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("选择城市");
        setContentView(R.layout.activity_select_city);

        CityLists = new HashMap<String, ArrayList<City>>();
        indexs = new ArrayList<String>();

        slideBar = findViewById(R.id.slideBar);
        sel_letter = findViewById(R.id.sel_letter);
        listView = findViewById(R.id.listView);
        viewAdapter = new ExPandableListViewAdapter();
        listView.setAdapter(viewAdapter);
        // Looks up the city by group key and then child index, returns its name with RESULT_OK and
        // closes.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            String sindex = indexs.get(groupPosition);
            City region = CityLists.get(sindex).get(childPosition);

            Intent intent = new Intent();
            intent.putExtra("city", region.getName());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return false;
        });

        // The first entry is the hot-cities marker, the only one that is not an uppercase letter;
        // the rest are letters.
        slideBar.setLetters(new String[]{"热", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "O",
                "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"});
        slideBar.setOnTouchLetterChangeListenner((isTouch, letter) -> {
            LogUtil.d("isTouch", isTouch + "");
            LogUtil.d("letter", letter + "");
            // While touching, an uppercase letter is shown large in sel_letter, and the hot-cities
            // marker hides it.
            if (isTouch) {
                if (Character.isUpperCase(letter.charAt(0))) {
                    sel_letter.setText(letter);
                    sel_letter.setVisibility(View.VISIBLE);
                } else {
                    sel_letter.setVisibility(View.GONE);
                }
            } else {
                sel_letter.setVisibility(View.GONE);
                // On release, an uppercase letter selects the group with the same key, and a
                // letter with no group changes nothing. The hot-cities marker selects group 0,
                // which holds the hot cities whenever any were returned, because "" sorts first.
                if (Character.isUpperCase(letter.charAt(0))) {
                    for (int j = 0; j < indexs.size(); j++) {
                        if (indexs.get(j).equals(letter)) {
                            listView.setSelectedGroup(j);
                        }
                    }

                } else {
                    listView.setSelectedGroup(0);
                }

            }
        });

        getCity();
    }

    /**
     * Loads the city data behind a cancelable wait dialog; a network error only shows a toast, and
     * a response whose result flag is false leaves the list as it was.
     */
    private void getCity() {
        WaitDialog.show(SelectCityActivity.this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getCity(this, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                Type type = new TypeToken<BaseResponse<RegionCity>>() {
                }.getType();
                BaseResponse<RegionCity> result = JsonUtils.fromJson(response, type);
                if (result.isResult()) {
                    mRegionCity = result.getData();
                    CityLists = new HashMap<String, ArrayList<City>>();
                    // Hot cities get a group only when the list is non-empty, so the hot-cities
                    // header appears only then.
                    if (mRegionCity.getHot() != null && mRegionCity.getHot().size() > 0) {
                        CityLists.put("", mRegionCity.getHot());
                    }
                    // The letter groups are added from the regions map.
                    CityLists.putAll(mRegionCity.getRegions());
                    indexs = new ArrayList<String>();
                    // The HashMap's key order is unspecified, so the keys are sorted: the hot
                    // group's empty key comes first, then the letters in alphabetical order.
                    indexs.addAll(CityLists.keySet());
                    Collections.sort(indexs);
                    viewAdapter.notifyDataSetChanged();
                    // All groups are expanded so every city is visible without tapping headers.
                    for (int i = 0; i < viewAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Reads CityLists and indexs on each call, so replacing both fields and notifying is enough to
     * refresh; group ids are positions and child ids are child indexes.
     */
    public class ExPandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return CityLists.get(indexs.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A row is inflated and its holder tagged only when convertView is null; recycled rows
            // are rebound with the city name each time.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.view_item_region, null);
                holderView.name = convertView.findViewById(R.id.name);
                convertView.setTag(holderView);
            }
            holderView = (HolderView) convertView.getTag();
            holderView.name.setText(CityLists.get(indexs.get(groupPosition)).get(childPosition).getName());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CityLists.get(indexs.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return indexs.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return indexs.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HodlerViewFather holder = null;
            if (convertView == null) {
                holder = new HodlerViewFather();
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.view_item_region_title, parent, false);
                holder.title = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            holder = (HodlerViewFather) convertView.getTag();
            // The empty key is shown with the hot-cities title; every other group shows its
            // letter.
            holder.title.setText(indexs.get(groupPosition).equals("") ? "热门城市" : indexs.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class HodlerViewFather {
            TextView title;
        }

        private class HolderView {
            TextView name;
        }
    }
}
