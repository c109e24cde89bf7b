/*
 * Connects CardDetailActivity's annotated view fields and its onViewClicked handler to views in
 * the layout, and later undoes that. The constructor looks up each view by id under a root view,
 * which defaults to the window's decor view, and casts it into the activity field. It also wires
 * the five clickable views to onViewClicked through debouncing listeners, keeping each view in its
 * own field. unbind clears every field and listener and may run only once.
 */
package com.dallavan.kayou.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.kayou.R;

public class CardDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings have already been
     * released.
     */
    private CardDetailActivity target;

    /**
     * Clickable views kept so unbind can detach their listeners.
     */
    private View view2131231704;
    private View view2131230888;
    private View view2131231615;
    private View view2131231067;
    private View view2131231697;

    /**
     * Uses the activity's decor view as the root, so every id is searched for across the whole
     * window.
     */
    public CardDetailActivity_ViewBinding(CardDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CardDetailActivity_ViewBinding(final CardDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the given description if the id is missing or has the
        // wrong type, so a layout mismatch fails at bind time rather than as a later null.
        target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        // top_right is both a field and a click target, so it is found, cast into the field, kept
        // for unbind and given a listener as separate steps.
        view = Utils.findRequiredView(source, R.id.top_right, "field 'top_right' and method 'onViewClicked'");
        target.top_right = Utils.castView(view, R.id.top_right, "field 'top_right'", ImageView.class);
        view2131231704 = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so quick repeated taps reach onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mPhone'", TextView.class);
        target.mCardBank = Utils.findRequiredViewAsType(source, R.id.card_bank, "field 'mCardBank'", TextView.class);
        target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_search, "field 'mBtSearch' and method 'onViewClicked'");
        target.mBtSearch = Utils.castView(view, R.id.bt_search, "field 'mBtSearch'", TextView.class);
        view2131230888 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mTopAccount = Utils.findRequiredViewAsType(source, R.id.top_account, "field 'mTopAccount'", TextView.class);
        target.mTopNum = Utils.findRequiredViewAsType(source, R.id.top_num, "field 'mTopNum'", TextView.class);
        target.mBankName = Utils.findRequiredViewAsType(source, R.id.bank_name, "field 'mBankName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.start, "field 'mStart' and method 'onViewClicked'");
        target.mStart = Utils.castView(view, R.id.start, "field 'mStart'", TextView.class);
        view2131231615 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.end, "field 'mEnd' and method 'onViewClicked'");
        target.mEnd = Utils.castView(view, R.id.end, "field 'mEnd'", TextView.class);
        view2131231067 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
        target.mSearchTop = Utils.findRequiredViewAsType(source, R.id.search_top, "field 'mSearchTop'", LinearLayout.class);
        target.mExpandablelistview = Utils.findRequiredViewAsType(source, R.id.expandablelistview, "field 'mExpandablelistview'", ExpandableListView.class);
        // left_back has no field in the activity; only its click is bound.
        view = Utils.findRequiredView(source, R.id.left_back, "method 'onViewClicked'");
        view2131231697 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CardDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopTitle = null;
        target.mName = null;
        target.top_right = null;
        target.mPhone = null;
        target.mCardBank = null;
        target.mType = null;
        target.mBtSearch = null;
        target.mTopAccount = null;
        target.mTopNum = null;
        target.mBankName = null;
        target.mStart = null;
        target.mEnd = null;
        target.scroll = null;
        target.mSearchTop = null;
        target.mExpandablelistview = null;

        view2131231704.setOnClickListener(null);
        view2131231704 = null;
        view2131230888.setOnClickListener(null);
        view2131230888 = null;
        view2131231615.setOnClickListener(null);
        view2131231615 = null;
        view2131231067.setOnClickListener(null);
        view2131231067 = null;
        view2131231697.setOnClickListener(null);
        view2131231697 = null;
    }
}
