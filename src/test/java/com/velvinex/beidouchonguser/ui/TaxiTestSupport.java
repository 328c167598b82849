package com.velvinex.beidouchonguser.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.velvinex.beidouchonguser.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the taxi tests: the home screen as the splash opens it, taps, picks. */
abstract class TaxiTestSupport extends AppTest {

    /** Opens MainActivity as the splash does, waits for the pick-up address and puts off the update. */
    protected void home() {
        // The same flags the splash uses, so MainActivity sits alone on top.
        app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), -1);
        // The update offer appears on every start and must be put off before other taps.
        until("pick-up address and update offer", () -> !text("fromaddress").isEmpty() && shows("以后再说"));
        tapText("以后再说");
    }

    protected void tap(String id) {
        view(id).performClick();
        // 200 ms lets the work posted by the click run.
        app.waitFor(200);
    }

    protected void item(String id, int position) {
        AdapterView<?> av = (AdapterView<?>) view(id);
        // A fresh row view from the adapter is used, so the list need not be laid out.
        av.performItemClick(av.getAdapter().getView(position, null, av), position, av.getAdapter().getItemId(position));
        app.waitFor(200);
    }

    /** Taps the text in a showing dialog. */
    protected void tapText(String text) {
        // The list can hold dialogs already closed, so only showing ones are searched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? app.findText(d.getWindow().getDecorView(), text) : null;
            if (v != null) {
                while (!v.isClickable()) v = (View) v.getParent();
                v.performClick();
                app.waitFor(200);
                return;
            }
        }
        // The screen dump shows what was there instead.
        throw new AssertionError("no dialog text " + text + "\n" + app.screen());
    }

    protected boolean shows(String text) {
        return app.screen().contains(text);
    }

    protected AMap map() {
        return ((MapView) view("map")).getMap();
    }
}
