/*
 * Binds one stop's lines to compact rows showing line name, destination, live status and vehicle
 * text. getView reuses a row's holder, writes the text, then colours the status and vehicle text
 * by the status value. Because those two fields are read at each bind, changing them on the list's
 * objects and refreshing redraws the rows. A null list shows no rows.
 */
package com.velvinex.beidouchonguser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.BusLineInfo;

import java.util.ArrayList;

/**
 * The lines serving one stop, shown inside a row of the nearby-stops list. Status and vehicle text
 * are read at bind time, so in-place updates show after notifyDataSetChanged.
 */
public class BusLineItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the caller's own list rather than a copy, so changes to it show once the adapter is
     * notified.
     */
    private ArrayList<BusLineInfo> lists;

    public BusLineItemAdapter(Context context, ArrayList<BusLineInfo> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which also keeps getView, which indexes lists directly,
        // from being called.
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
        BusLineInfo busLineInfo = lists.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bus_line, null);
            viewHolder = new ViewHolder();
            viewHolder.linename = convertView.findViewById(R.id.linename);
            viewHolder.linestatus = convertView.findViewById(R.id.linestatus);
            viewHolder.endsitename = convertView.findViewById(R.id.endsitename);
            viewHolder.vehicledesc = convertView.findViewById(R.id.vehicledesc);
            convertView.setTag(viewHolder);
        }
        // Read back from the tag on both paths, so a recycled row and a new row are bound the same
        // way.
        viewHolder = (ViewHolder) convertView.getTag();
        // Formatting with %s turns a null name into the text "null" instead of throwing.
        viewHolder.linename.setText(String.format("%s", busLineInfo.getLinename()));
        viewHolder.endsitename.setText(String.format("开往 %s", busLineInfo.getEndsitename()));
        viewHolder.vehicledesc.setText(String.format("%s", busLineInfo.getVehicledesc()));

        // Same colours as the site screen: no status shows "--" in grey, the two "not running"
        // statuses are grey, any other status is green.
        String linestatus = busLineInfo.getLinestatus();
        if (linestatus == null || linestatus.equals("")) {
            viewHolder.linestatus.setTextColor(Color.parseColor("#999999"));
            viewHolder.linestatus.setText("--");
            // Colours are set on every branch because a recycled row may still carry the green or
            // dark colour of the line it showed before.
            viewHolder.vehicledesc.setTextColor(Color.parseColor("#999999"));
        } else {
            // Example: "已过末班" gives grey status and grey vehicle text; any other non-empty status
            // gives green status and darker grey vehicle text.
            if (linestatus.equals("首班未发") || linestatus.equals("已过末班")) {
                viewHolder.linestatus.setTextColor(Color.parseColor("#999999"));
                viewHolder.vehicledesc.setTextColor(Color.parseColor("#999999"));
            } else {
                viewHolder.linestatus.setTextColor(Color.parseColor("#00a827"));
                viewHolder.vehicledesc.setTextColor(Color.parseColor("#666666"));
            }
            viewHolder.linestatus.setText(linestatus);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView linename;
        private TextView linestatus;
        private TextView endsitename;
        private TextView vehicledesc;
    }
}
