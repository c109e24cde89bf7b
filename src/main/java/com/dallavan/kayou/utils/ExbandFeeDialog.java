/*
 * Shows a two-level pick list in the shared pick layout: the flat list is hidden and an expandable
 * tree is driven by the inner adapter, which reads the dialog's own data list. Title and data may
 * be set before or after the dialog is shown. Until onCreate runs they are only stored; onCreate
 * then applies the title and creates the adapter, and later setData calls refresh it through
 * notifyDataSetChanged. A child tap first closes the dialog and then reports its two positions.
 */
package com.dallavan.kayou.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallavan.kayou.Bean.ExbandBean;
import com.dallavan.kayou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an activity and one of its sub-activities (two levels: event, child event). A tap on a
 * child reports (parent, child) positions and closes the dialog; "取消" or back cancels it.
 */
public class ExbandFeeDialog extends Dialog {

    /**
     * Both positions index the list last passed to setData: parentPos picks the ResponseBean,
     * childPos an entry of its event child list.
     */
    public interface MessageListener {
        void onItemChoiced(int parentPos, int childPos);
    }

    /**
     * The adapter reads this list directly, so any change to it must be followed by a notify on
     * the adapter, as setData does.
     */
    private final List<ExbandBean.ResponseBean> data = new ArrayList<>();
    private MessageListener listener;
    /**
     * Stored so that setTitle works before onCreate has found titleView.
     */
    private CharSequence title = "";
    private TextView titleView;
    private Adapter adapter;

    public ExbandFeeDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick);
        titleView = findViewById(R.id.pick_title);
        titleView.setText(title);
        // The layout holds both a flat list and a tree; this dialog uses only the tree.
        findViewById(R.id.pick_list).setVisibility(View.GONE);
        ExpandableListView tree = findViewById(R.id.pick_tree);
        tree.setVisibility(View.VISIBLE);
        adapter = new Adapter();
        tree.setAdapter(adapter);
        tree.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The dialog is closed before the listener runs, and returning true tells the list
                // the click was handled.
                dismiss();
                if (listener != null) {
                    listener.onItemChoiced(groupPosition, childPosition);
                }
                return true;
            }
        });
        findViewById(R.id.pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, like the back key, runs any cancel listener and then dismisses.
                cancel();
            }
        });
    }

    /**
     * Sends the text to the layout's own title view rather than the window title; before onCreate
     * it is only stored.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not show here; a null list
     * empties the dialog.
     */
    public void setData(List<ExbandBean.ResponseBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A group whose child list is null counts as having no children, so getChildrenCount gives 0
     * instead of throwing.
     */
    private List<ExbandBean.ResponseBean.EventChildListBean> children(int group) {
        List<ExbandBean.ResponseBean.EventChildListBean> c = data.get(group).getEventChildList();
        return c == null ? new ArrayList<ExbandBean.ResponseBean.EventChildListBean>() : c;
    }

    private class Adapter extends BaseExpandableListAdapter {

        /**
         * Groups and children share the pick_item row, so a recycled row of either kind can be
         * reused; padding and text are set again on each call.
         */
        private TextView row(View convertView, ViewGroup parent) {
            if (convertView instanceof TextView) {
                return (TextView) convertView;
            }
            return (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_item, parent, false);
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and not stable, so they only identify rows within the
            // current data.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView tv = row(convertView, parent);
            tv.setPadding(dp(tv, 36), 0, dp(tv, 12), 0);
            // The arrow shows whether the group is open: an expanded group named X reads "▾ X", a
            // closed one "▸ X".
            tv.setText((isExpanded ? "▾ " : "▸ ") + data.get(groupPosition).getEventName());
            return tv;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView tv = row(convertView, parent);
            // Children are indented 56 dp against 36 dp for groups, which marks the second level.
            tv.setPadding(dp(tv, 56), 0, dp(tv, 12), 0);
            tv.setText(children(groupPosition).get(childPosition).getChildEventName());
            return tv;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The tree only reports child clicks for selectable children, so this must stay true
            // for the click listener to fire.
            return true;
        }

        private int dp(View v, int dp) {
            // Converts dp to pixels, rounding to the nearest pixel: 36 dp at density 1.33 gives
            // 47.88, and adding 0.5 before truncating yields 48.
            return (int) (dp * v.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
