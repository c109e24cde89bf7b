/*
 * Binds the twelve views of an order row into OrderAdapter.Holder and releases them again. The
 * constructor looks each view up by resource id inside the inflated row and stores it straight
 * into the holder's package-visible field. unbind clears those fields and may run only once per
 * binding object.
 */
package com.dallavan.kayou.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class OrderAdapter$Holder_ViewBinding implements Unbinder {
  private OrderAdapter.Holder target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType throws if the id is absent from source
   * or the found view is not of the requested class, and the quoted field name is put into that
   * error message.
   */
  public OrderAdapter$Holder_ViewBinding(OrderAdapter.Holder target, View source) {
    this.target = target;

    target.mIvlock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mIvlock'", ImageView.class);
    target.mLlup = Utils.findRequiredViewAsType(source, R.id.ll_up, "field 'mLlup'", LinearLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mTag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTag'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mGiven = Utils.findRequiredViewAsType(source, R.id.given, "field 'mGiven'", TextView.class);
    target.mStarttime = Utils.findRequiredViewAsType(source, R.id.starttime, "field 'mStarttime'", TextView.class);
    target.mEndtime = Utils.findRequiredViewAsType(source, R.id.endtime, "field 'mEndtime'", TextView.class);
    target.mTarget = Utils.findRequiredViewAsType(source, R.id.target, "field 'mTarget'", TextView.class);
    target.mMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mMoney'", TextView.class);
    target.mSn = Utils.findRequiredViewAsType(source, R.id.sn, "field 'mSn'", TextView.class);
    target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderAdapter.Holder target = this.target;
    // A null target means unbind already ran. The reference is cleared before the views, so a
    // second call is refused instead of quietly nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvlock = null;
    target.mLlup = null;
    target.mName = null;
    target.mTag = null;
    target.mStatus = null;
    target.mGiven = null;
    target.mStarttime = null;
    target.mEndtime = null;
    target.mTarget = null;
    target.mMoney = null;
    target.mSn = null;
    target.tv_submit = null;
  }
}
