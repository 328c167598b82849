/*
 * Binds ChuxingOrderPayActivity's view fields to layout views by id and routes clicks on five of
 * those views to the activity's handler methods. The one-argument constructor binds against the
 * window's decor view. Each required lookup throws when the id is missing from the layout, and the
 * error names the field. unbind reverses the work by nulling the activity's fields and removing
 * the listeners. A second call to unbind throws IllegalStateException.
 */
package com.velvinex.beidouchonguser.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.view.LoaderTextView;

public class ChuxingOrderPayActivity_ViewBinding implements Unbinder {
  private ChuxingOrderPayActivity target;

  /**
   * These views are kept only so that unbind can remove their click listeners.
   */
  private View lijizhifuView;
  private View wxpayView;
  private View alipayView;
  private View yunshanfuView;
  private View couponsView;

  public ChuxingOrderPayActivity_ViewBinding(ChuxingOrderPayActivity target) {
    // Using the decor view as the root lets the lookups find any view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public ChuxingOrderPayActivity_ViewBinding(final ChuxingOrderPayActivity target, View source) {
    this.target = target;

    target.sn = Utils.findRequiredViewAsType(source, R.id.sn, "field 'sn'", LoaderTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", LoaderTextView.class);
    target.goods_amount = Utils.findRequiredViewAsType(source, R.id.goods_amount, "field 'goods_amount'", LoaderTextView.class);
    target.discount = Utils.findRequiredViewAsType(source, R.id.discount, "field 'discount'", LoaderTextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", LoaderTextView.class);
    View view;
    // The same view is stored in the field and given the click listener. castView fails with a
    // message naming the field if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.lijizhifu, "field 'lijizhifu' and method 'lijizhifu_click'");
    target.lijizhifu = Utils.castView(view, R.id.lijizhifu, "field 'lijizhifu'", Button.class);
    lijizhifuView = view;
    // The debouncing listener drops further clicks until its re-enable step runs on the main
    // thread, so a quick double tap calls lijizhifu_click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lijizhifu_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.wxpay_btn, "field 'wxpay_btn' and method 'wxpay_btn_click'");
    target.wxpay_btn = Utils.castView(view, R.id.wxpay_btn, "field 'wxpay_btn'", TextView.class);
    wxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxpay_btn_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.alipay_btn, "field 'alipay_btn' and method 'alipay_btn_click'");
    target.alipay_btn = Utils.castView(view, R.id.alipay_btn, "field 'alipay_btn'", TextView.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alipay_btn_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.yunshanfu, "field 'yunshanfu' and method 'yunshanfu_click'");
    target.yunshanfu = Utils.castView(view, R.id.yunshanfu, "field 'yunshanfu'", TextView.class);
    yunshanfuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yunshanfu_click();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupons, "field 'coupons' and method 'coupons_click'");
    target.coupons = Utils.castView(view, R.id.coupons, "field 'coupons'", LinearLayout.class);
    couponsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.coupons_click();
      }
    });
    // This view is bound to a field only and gets no click listener.
    target.coupons_txt = Utils.findRequiredViewAsType(source, R.id.coupons_txt, "field 'coupons_txt'", TextView.class);
  }

  @Override
  public void unbind() {
    ChuxingOrderPayActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call to unbind fails at the check
    // above.
    this.target = null;

    target.sn = null;
    target.title = null;
    target.goods_amount = null;
    target.discount = null;
    target.amount = null;
    target.lijizhifu = null;
    target.wxpay_btn = null;
    target.alipay_btn = null;
    target.yunshanfu = null;
    target.coupons = null;
    target.coupons_txt = null;

    // Removing the listeners drops their references to the activity through the captured target.
    lijizhifuView.setOnClickListener(null);
    lijizhifuView = null;
    wxpayView.setOnClickListener(null);
    wxpayView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    yunshanfuView.setOnClickListener(null);
    yunshanfuView = null;
    couponsView.setOnClickListener(null);
    couponsView = null;
  }
}
