/*
 * Binds the recycler view field of OrdersActivity for ButterKnife. The one-argument constructor
 * searches the activity's decor view, and the two-argument one searches a given view. Either fails
 * if R.id.recyclerView is missing or is not a RecyclerViewEmptySupport.
 */
package com.velvinex.beidouchonguser.ui;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.view.RecyclerViewEmptySupport;

public class OrdersActivity_ViewBinding implements Unbinder {
  private OrdersActivity target;

  @UiThread
  public OrdersActivity_ViewBinding(OrdersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrdersActivity_ViewBinding(OrdersActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerViewEmptySupport.class);
  }

  @Override
  public void unbind() {
    // unbind works once: it clears both the target and the field, and a second call throws.
    OrdersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
