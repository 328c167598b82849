/*
 * Binds stops that share a name to rows giving the stop name and the lines it serves. Each bind
 * rebuilds the line text from the stop's line list, joining names with "、", and hides that text
 * when there are none. A null list shows no rows.
 */
package com.velvinex.beidouchonguser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.BusLineInfo;
import com.velvinex.beidouchonguser.model.BusSite;

import java.util.ArrayList;

/**
 * The other stops sharing the current stop's name. Each row names the lines that stop serves, so
 * the user can tell the platforms apart.
 */
public class SameNameSitesItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusSite> lists;

    public SameNameSitesItemAdapter(Context context, ArrayList<BusSite> lists) {
        this.context = context;
        this.lists = lists;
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
        BusSite busSite = lists.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_same_name_site, null);
            viewHolder = new ViewHolder();
            viewHolder.sitename = convertView.findViewById(R.id.same_site_name);
            viewHolder.sitelines = convertView.findViewById(R.id.same_site_lines);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        // Formatting with %s shows a null stop name as "null".
        viewHolder.sitename.setText(String.format("%s", busSite.getSitename()));

        // Rebuilt on each bind from the current data, so the text follows any change to the stop's
        // line list.
        ArrayList<String> names = new ArrayList<>();
        if (busSite.getLineinfolists() != null) {
            for (BusLineInfo lineInfo : busSite.getLineinfolists()) {
                names.add(lineInfo.getLinename());
            }
        }
        // Visibility is set in both branches because a recycled row may have been shown or hidden
        // for a different stop.
        if (names.size() > 0) {
            viewHolder.sitelines.setText(TextUtils.join("、", names));
            viewHolder.sitelines.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sitelines.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView sitename;
        private TextView sitelines;
    }
}
