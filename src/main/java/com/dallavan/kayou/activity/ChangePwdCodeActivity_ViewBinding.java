/*
 * Binds ChangePwdCodeActivity's seven views into its fields and routes clicks on bt_submit,
 * yanzhengma and back to its onViewClicked; unbind reverses both. Views with listeners are also
 * saved in this object, so unbind can detach them after clearing the activity's fields.
 */
package com.dallavan.kayou.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class ChangePwdCodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws instead of clearing everything again.
   */
  private ChangePwdCodeActivity target;

  private View view7f0800aa;

  private View view7f0804cd;

  private View view7f0803d1;

  public ChangePwdCodeActivity_ViewBinding(ChangePwdCodeActivity target) {
    // The decor view is the lookup root, so the activity's content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePwdCodeActivity_ViewBinding(final ChangePwdCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mNewPwb = Utils.findRequiredViewAsType(source, R.id.new_pwb, "field 'mNewPwb'", EditText.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mConfirm'", EditText.class);
    // bt_submit and yanzhengma are each looked up once and used as both field and click target.
    // back is only a click target.
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'mBtSubmit' and method 'onViewClicked'");
    target.mBtSubmit = Utils.castView(view, R.id.bt_submit, "field 'mBtSubmit'", Button.class);
    view7f0800aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mPhoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'mPhoneText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.yanzhengma, "field 'mYanzhengma' and method 'onViewClicked'");
    target.mYanzhengma = Utils.castView(view, R.id.yanzhengma, "field 'mYanzhengma'", TextView.class);
    view7f0804cd = view;
    // Repeat code requests during the countdown are blocked by the activity's TimeCount calling
    // setClickable on this view, not by anything in this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mCaptcha = Utils.findRequiredViewAsType(source, R.id.captcha, "field 'mCaptcha'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    view7f0803d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePwdCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitle = null;
    target.mNewPwb = null;
    target.mConfirm = null;
    target.mBtSubmit = null;
    target.mPhoneText = null;
    target.mYanzhengma = null;
    target.mCaptcha = null;

    // Removing the listeners stops the views from holding the activity through the captured
    // target.
    view7f0800aa.setOnClickListener(null);
    view7f0800aa = null;
    view7f0804cd.setOnClickListener(null);
    view7f0804cd = null;
    view7f0803d1.setOnClickListener(null);
    view7f0803d1 = null;
  }
}
