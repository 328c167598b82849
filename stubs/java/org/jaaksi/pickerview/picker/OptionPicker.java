// Replacement for jaaksi pickerview (org.jaaksi.pickerview, not served by any registry here): a
// dialog with one column per level (a scrolling list of TextViews; tapping one selects it and refills
// the following columns from its getSubs()), and 取消/确定; 确定 reports the selection.
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.Collections;
import java.util.List;

public class OptionPicker {

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    public static class Builder {
        private final Context context;
        private final int hierarchy;
        private final OnOptionSelectListener listener;

        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            this.context = context;
            this.hierarchy = hierarchy;
            this.listener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(this);
        }
    }

    private final Context context;
    private final OnOptionSelectListener listener;
    private final int[] selected;
    private final List<? extends OptionDataSet>[] columns;
    private boolean cascade;
    private LinearLayout[] columnViews;

    @SuppressWarnings("unchecked")
    private OptionPicker(Builder b) {
        context = b.context;
        listener = b.listener;
        selected = new int[b.hierarchy];
        columns = new List[b.hierarchy];
    }

    /** One list: cascading columns driven by getSubs(); one list per column: independent columns. */
    @SafeVarargs
    public final void setData(List<? extends OptionDataSet>... options) {
        cascade = options.length == 1;
        for (int i = 0; i < columns.length; i++) {
            columns[i] = cascade ? (i == 0 ? options[0] : null) : options[i];
            selected[i] = 0;
        }
        if (cascade) refill(1);
    }

    private void refill(int from) {
        for (int i = from; i < columns.length; i++) {
            OptionDataSet parent = option(i - 1);
            columns[i] = parent == null ? null : parent.getSubs();
            selected[i] = 0;
        }
    }

    private OptionDataSet option(int column) {
        List<? extends OptionDataSet> list = columns[column];
        return list == null || selected[column] >= list.size() ? null : list.get(selected[column]);
    }

    public OptionDataSet[] getSelectedOptions() {
        OptionDataSet[] result = new OptionDataSet[columns.length];
        for (int i = 0; i < columns.length; i++) result[i] = option(i);
        return result;
    }

    /**
     * Each column here is a ScrollView of TextViews where a tap selects a row and redraws that
     * column and the ones after it, unlike the library's OptionPicker, whose columns are scrolling
     * wheels that select the row scrolled to the centre.
     */
    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = cell("取消");
        TextView ok = cell("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(ok, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        int height = (int) (200 * context.getResources().getDisplayMetrics().density);
        columnViews = new LinearLayout[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ScrollView scroll = new ScrollView(context);
            columnViews[i] = new LinearLayout(context);
            columnViews[i].setOrientation(LinearLayout.VERTICAL);
            scroll.addView(columnViews[i]);
            wheels.addView(scroll, new LinearLayout.LayoutParams(0, height, 1f));
        }
        root.addView(wheels);
        render(0);
        cancel.setOnClickListener(v -> dialog.dismiss());
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onOptionSelect(this, selected.clone(), getSelectedOptions());
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private TextView cell(CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8, 24, 8, 24);
        return tv;
    }

    private void render(int from) {
        for (int c = from; c < columns.length; c++) {
            final int column = c;
            columnViews[c].removeAllViews();
            List<? extends OptionDataSet> list = columns[c] == null ? Collections.emptyList() : columns[c];
            for (int i = 0; i < list.size(); i++) {
                final int index = i;
                TextView tv = cell(list.get(i).getCharSequence());
                tv.setBackgroundColor(i == selected[c] ? Color.LTGRAY : Color.TRANSPARENT);
                tv.setOnClickListener(v -> select(column, index));
                columnViews[c].addView(tv);
            }
        }
    }

    private void select(int column, int index) {
        selected[column] = index;
        if (cascade) refill(column + 1);
        render(column);
    }
}
