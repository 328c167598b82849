/*
 * Connects the MainActivity view routecost_text_box to the activity's routecost_text_box_click
 * method through a debouncing click listener. It keeps the view so unbind can detach it. The
 * one-argument constructor searches from the window's decor view.
 */
package com.velvinex.beidouchonguser.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvinex.beidouchonguser.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View routecostTextBox;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.routecost_text_box, "method 'routecost_text_box_click'");
    routecostTextBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.routecost_text_box_click();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; the first drops the target and removes the click listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    routecostTextBox.setOnClickListener(null);
    routecostTextBox = null;
  }
}
