/*
 * Connects ColdActivity's views to its fields and click handler. The constructors look up
 * top_title, top_right_btn, bt_check and toBack in the source view and assign the three fields.
 * Each clickable view gets a debouncing listener that calls onViewClicked. Those views are kept in
 * private fields so that unbind can later detach their listeners.
 */
package com.dallavan.kayou.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class ColdActivity_ViewBinding implements Unbinder {
  private ColdActivity target;

  /**
   * Uses the activity's decor view as the lookup root, so the layout must already be set when this
   * runs.
   */
  public ColdActivity_ViewBinding(ColdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ColdActivity_ViewBinding(final ColdActivity target, View source) {
    this.target = target;

    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.top_right_btn, "field 'mTopRightBtn' and method 'onViewClicked'");
    target.mTopRightBtn = Utils.castView(view, R.id.top_right_btn, "field 'mTopRightBtn'", ImageView.class);
    topRightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_check, "field 'mBtCheck' and method 'onViewClicked'");
    target.mBtCheck = Utils.castView(view, R.id.bt_check, "field 'mBtCheck'", Button.class);
    btCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toBack, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ColdActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners drops the references in both directions, so after unbind
    // neither the activity nor the listeners hold the other.
    target.mTopTitle = null;
    target.mTopRightBtn = null;
    target.mBtCheck = null;

    topRightBtnView.setOnClickListener(null);
    topRightBtnView = null;
    btCheckView.setOnClickListener(null);
    btCheckView = null;
    backView.setOnClickListener(null);
    backView = null;
  }

  private View topRightBtnView;
  private View btCheckView;
  private View backView;
}
