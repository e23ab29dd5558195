/*
 * Connects the activity's annotated fields to views looked up by id in a given root view. It
 * attaches debounced click listeners that forward rl_bank, bind_or_sell and title_bar_iv1 taps to
 * onViewClicked. unbind reverses this by nulling the target's view fields and detaching the three
 * listeners. The binding holds the target until unbind, and a second unbind call throws.
 */
package com.quatatec.creditwhitecard.lend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;

public class OrderConfirmActivity_ViewBinding implements Unbinder {
  private OrderConfirmActivity target;

  private View rlBankView;
  private View bindOrSellView;
  private View titleBarIv1View;

  @UiThread
  public OrderConfirmActivity_ViewBinding(OrderConfirmActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderConfirmActivity_ViewBinding(final OrderConfirmActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws if no view has this id or the view has another type; the string names the
    // field in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", CustomTitleBar.class);
    target.loadMoney = Utils.findRequiredViewAsType(source, R.id.load_money, "field 'loadMoney'", TextView.class);
    target.orderBank = Utils.findRequiredViewAsType(source, R.id.order_bank, "field 'orderBank'", TextView.class);
    // The view is kept in a field so that unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.rl_bank, "field 'rlBank' and method 'onViewClicked'");
    target.rlBank = Utils.castView(view, R.id.rl_bank, "field 'rlBank'", RelativeLayout.class);
    rlBankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.serviceAmount = Utils.findRequiredViewAsType(source, R.id.service_amount, "field 'serviceAmount'", TextView.class);
    target.arriveAmount = Utils.findRequiredViewAsType(source, R.id.arrive_amount, "field 'arriveAmount'", TextView.class);
    target.arriveAmountRl = Utils.findRequiredViewAsType(source, R.id.arrive_amount_rl, "field 'arriveAmountRl'", RelativeLayout.class);
    target.expireDate = Utils.findRequiredViewAsType(source, R.id.expire_date, "field 'expireDate'", TextView.class);
    target.remainingAmount = Utils.findRequiredViewAsType(source, R.id.remaining_amount, "field 'remainingAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bind_or_sell, "field 'bindOrSell' and method 'onViewClicked'");
    target.bindOrSell = Utils.castView(view, R.id.bind_or_sell, "field 'bindOrSell'", TextView.class);
    bindOrSellView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No field is bound for this id; only the click handler is attached.
    view = Utils.findRequiredView(source, R.id.title_bar_iv1, "method 'onViewClicked'");
    titleBarIv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderConfirmActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that the binding stops referencing the activity.
    this.target = null;

    target.titleBar = null;
    target.loadMoney = null;
    target.orderBank = null;
    target.rlBank = null;
    target.serviceAmount = null;
    target.arriveAmount = null;
    target.arriveAmountRl = null;
    target.expireDate = null;
    target.remainingAmount = null;
    target.bindOrSell = null;

    // Listeners are set to null so that the views no longer reference the activity through
    // onViewClicked.
    rlBankView.setOnClickListener(null);
    rlBankView = null;
    bindOrSellView.setOnClickListener(null);
    bindOrSellView = null;
    titleBarIv1View.setOnClickListener(null);
    titleBarIv1View = null;
  }
}
