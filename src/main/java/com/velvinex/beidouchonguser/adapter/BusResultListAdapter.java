/*
 * Lists the transit plans from one route search as rows. Each row's title joins the shortened name
 * of the first line in each riding step. Its detail line gives total time, distance and walking
 * distance through AMapUtil formatters. Every row opens the same walking navigation, because the
 * coordinates come from the whole search result rather than from the tapped plan.
 */
package com.velvinex.beidouchonguser.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.BusRouteWalkNavActivity;
import com.velvinex.beidouchonguser.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus transit plans: the lines taken in order, then time, distance and walking distance. A tap
 * starts walking navigation from the search's start to its target.
 */
public class BusResultListAdapter extends BaseAdapter {

    private Context context;
    private List<BusPath> lists;
    /**
     * Supplies the start and target for every row's tap, so it must be non-null by the time a row
     * is tapped.
     */
    private BusRouteResult busRouteResult;

    public BusResultListAdapter(Context context, List<BusPath> lists, BusRouteResult busRouteResult) {
        this.context = context;
        this.lists = lists;
        this.busRouteResult = busRouteResult;
    }

    @Override
    public int getCount() {
        if (lists != null) {
            return lists.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (lists != null) {
            return lists.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reached when getCount is positive, so lists is non-null here.
        BusPath busPath = lists.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bus_result, null);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.bus_path_title);
            viewHolder.des = convertView.findViewById(R.id.bus_path_des);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.title.setText(getBusPathTitle(busPath));
        // Duration and the two lengths are cast to int before formatting, which drops any
        // fractional part.
        viewHolder.des.setText(String.format("%s | %s | 步行%s",
                AMapUtil.getFriendlyTime((int) busPath.getDuration()),
                AMapUtil.getFriendlyLength((int) busPath.getDistance()),
                AMapUtil.getFriendlyLength((int) busPath.getWalkDistance())));

        // Set on each bind so a recycled row never keeps a listener from its previous position;
        // the plan at this position is not used.
        convertView.setOnClickListener(v -> {
            LatLonPoint start = busRouteResult.getStartPos();
            LatLonPoint target = busRouteResult.getTargetPos();
            Intent intent = new Intent(context, BusRouteWalkNavActivity.class);
            // The start goes under slat/slng and the target under elat/elng, as doubles.
            intent.putExtra("slat", start.getLatitude());
            intent.putExtra("slng", start.getLongitude());
            intent.putExtra("elat", target.getLatitude());
            intent.putExtra("elng", target.getLongitude());
            context.startActivity(intent);
        });
        return convertView;
    }

    /**
     * The first line of each riding step, shortened, joined in riding order; a plan with no
     * riding step is a walk.
     */
    private String getBusPathTitle(BusPath busPath) {
        List<String> names = new ArrayList<>();
        if (busPath.getSteps() != null) {
            for (BusStep busStep : busPath.getSteps()) {
                // Walk-only steps have no bus lines and are skipped; when a step offers several
                // lines, only the first is named.
                if (busStep.getBusLines() != null && busStep.getBusLines().size() > 0) {
                    names.add(AMapUtil.getSimpleBusLineName(busStep.getBusLines().get(0).getBusLineName()));
                }
            }
        }
        // Example: steps walk, ride A or B, walk, ride C give "A > C" after shortening; a plan
        // that only walks gives "步行".
        if (names.size() == 0) {
            return "步行";
        }
        return TextUtils.join(" > ", names);
    }

    private class ViewHolder {
        private TextView title;
        private TextView des;
    }
}
