/*
 * Binds the four views of a wallet card row into WalletAdapter.MyHolder's fields and clears them
 * on unbind. Each lookup throws if the id is missing or the view has another type. A second unbind
 * throws because the target is nulled before the fields.
 */
package com.dallavan.kayou.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class WalletAdapter$MyHolder_ViewBinding implements Unbinder {
  private WalletAdapter.MyHolder target;

  public WalletAdapter$MyHolder_ViewBinding(WalletAdapter.MyHolder target, View source) {
    this.target = target;

    target.mBankCard = Utils.findRequiredViewAsType(source, R.id.bank_card, "field 'mBankCard'", TextView.class);
    target.mBellDay = Utils.findRequiredViewAsType(source, R.id.bell_day, "field 'mBellDay'", TextView.class);
    target.mBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'mBuy'", TextView.class);
    target.ll_card = Utils.findRequiredViewAsType(source, R.id.ll_card, "field 'll_card'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WalletAdapter.MyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBankCard = null;
    target.mBellDay = null;
    target.mBuy = null;
    target.ll_card = null;
  }
}
