/*
 * Fills the view fields of a MyBankCardAdapter.MyBankCardViewHolder from its row layout and later
 * clears them. The constructor is reached through ButterKnife.bind in the holder's constructor. It
 * looks up seven views by id under the given row view and casts each to its field's type. unbind
 * nulls the same seven fields.
 */
package com.quatatec.creditwhitecard.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatatec.creditwhitecard.R;

public class MyBankCardAdapter$MyBankCardViewHolder_ViewBinding implements Unbinder {
  private MyBankCardAdapter.MyBankCardViewHolder target;

  @UiThread
  public MyBankCardAdapter$MyBankCardViewHolder_ViewBinding(
      MyBankCardAdapter.MyBankCardViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or has another type, so
    // the row layout must contain all seven views.
    target.tvCardType = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'tvCardType'", TextView.class);
    target.ivBankLog = Utils.findRequiredViewAsType(source, R.id.iv_bank_log, "field 'ivBankLog'", ImageView.class);
    target.tvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tvBankName'", TextView.class);
    target.tvDebitCard = Utils.findRequiredViewAsType(source, R.id.tv_debit_card, "field 'tvDebitCard'", TextView.class);
    target.tvCardNum = Utils.findRequiredViewAsType(source, R.id.tv_card_num, "field 'tvCardNum'", TextView.class);
    target.tvSetDefault = Utils.findRequiredViewAsType(source, R.id.tv_set_default, "field 'tvSetDefault'", TextView.class);
    target.llBgBankCard = Utils.findRequiredViewAsType(source, R.id.ll_bg_bank_card, "field 'llBgBankCard'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBankCardAdapter.MyBankCardViewHolder target = this.target;
    // Unbinding works once: the target reference is cleared first, so a second call throws instead
    // of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCardType = null;
    target.ivBankLog = null;
    target.tvBankName = null;
    target.tvDebitCard = null;
    target.tvCardNum = null;
    target.tvSetDefault = null;
    target.llBgBankCard = null;
  }
}
