/*
 * Binds ChangeCardActivity's layout views into its fields, wires eight clickable views to the
 * activity's onViewClicked, and undoes both in unbind. The constructor looks up each id under a
 * root view and stores the result on the target. For each clickable view it also keeps its own
 * reference, so unbind can later detach the listener. unbind may run only once after construction:
 * it clears the target's fields, then removes each listener and drops the saved views.
 */
package com.dallavan.kayou.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class ChangeCardActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private ChangeCardActivity target;

  /**
   * These view fields exist only so unbind can remove the click listeners set in the constructor.
   * Each one is non-null from construction until unbind.
   */
  private View view7f0802e5;

  private View view7f0801c0;

  private View view7f0800fa;

  private View view7f080099;

  private View view7f0801d4;

  private View view7f0801d3;

  private View view7f08038c;

  private View view7f0803d1;

  public ChangeCardActivity_ViewBinding(ChangeCardActivity target) {
    // The window's decor view is used as the lookup root, so the activity's content view must
    // already be set when this runs, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public ChangeCardActivity_ViewBinding(final ChangeCardActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has a different type. A layout change here therefore breaks construction instead of leaving
    // a null field.
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCardName = Utils.findRequiredViewAsType(source, R.id.card_name, "field 'mCardName'", TextView.class);
    target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'mPhone'", EditText.class);
    // When a view is both a field and a click target, one lookup serves both. The view is cast
    // into the field, saved for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.province_city, "field 'mProvinceCity' and method 'onViewClicked'");
    target.mProvinceCity = Utils.castView(view, R.id.province_city, "field 'mProvinceCity'", TextView.class);
    view7f0802e5 = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Every listener here forwards the
    // clicked view to the same target method, which must tell the sources apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.head, "field 'mHead' and method 'onViewClicked'");
    target.mHead = Utils.castView(view, R.id.head, "field 'mHead'", TextView.class);
    view7f0801c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.code, "field 'mCode' and method 'onViewClicked'");
    target.mCode = Utils.castView(view, R.id.code, "field 'mCode'", TextView.class);
    view7f0800fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vertity_code = Utils.findRequiredViewAsType(source, R.id.vertity_code, "field 'vertity_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.branch, "field 'mBranch' and method 'onViewClicked'");
    target.mBranch = Utils.castView(view, R.id.branch, "field 'mBranch'", TextView.class);
    view7f080099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_front, "field 'img_front' and method 'onViewClicked'");
    target.img_front = Utils.castView(view, R.id.img_front, "field 'img_front'", ImageView.class);
    view7f0801d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'onViewClicked'");
    target.img_back = Utils.castView(view, R.id.img_back, "field 'img_back'", ImageView.class);
    view7f0801d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // submit and back have no field on the activity. Only the click listener is attached, and the
    // view is saved so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.submit, "method 'onViewClicked'");
    view7f08038c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    ChangeCardActivity target = this.target;
    // Clearing target before anything else makes a repeated call fail here instead of touching the
    // views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitle = null;
    target.mToolbar = null;
    target.mCardName = null;
    target.mCard = null;
    target.mPhone = null;
    target.mProvinceCity = null;
    target.mHead = null;
    target.mCode = null;
    target.vertity_code = null;
    target.mBranch = null;
    target.img_front = null;
    target.img_back = null;

    // Each listener captures the activity as its target, so detaching them stops these views from
    // referencing the activity after unbind.
    view7f0802e5.setOnClickListener(null);
    view7f0802e5 = null;
    view7f0801c0.setOnClickListener(null);
    view7f0801c0 = null;
    view7f0800fa.setOnClickListener(null);
    view7f0800fa = null;
    view7f080099.setOnClickListener(null);
    view7f080099 = null;
    view7f0801d4.setOnClickListener(null);
    view7f0801d4 = null;
    view7f0801d3.setOnClickListener(null);
    view7f0801d3 = null;
    view7f08038c.setOnClickListener(null);
    view7f08038c = null;
    view7f0803d1.setOnClickListener(null);
    view7f0803d1 = null;
  }
}
