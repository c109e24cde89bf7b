/*
 * Lets the user pick one LiquidationTypeResponseDTO from a list and returns that item's key as a
 * string. The dialog keeps its own copy of the items in data, which both the adapter and the click
 * handler read, so setData may be called before or after show(). The title and listener follow the
 * same pattern: they are stored first and pushed to the views once onCreate has run. The back key
 * closes the dialog without calling either listener method.
 */
package com.dallavan.kayou.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.kayou.Bean.LiquidationTypeResponseDTO;
import com.dallavan.kayou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-level choice list under a title. A tap on a row closes the dialog and passes the row's
 * key to Yes; "取消" closes it and calls No.
 */
public class NatureFeeDialog extends Dialog {

    public interface MessageListener {
        void No();

        void Yes(String response);
    }

    /**
     * The dialog's own list, filled by setData. The adapter reads it directly, so any change to it
     * must be followed by notifyDataSetChanged.
     */
    private final List<LiquidationTypeResponseDTO> data = new ArrayList<>();
    private MessageListener listener;
    private CharSequence title = "";
    private TextView titleView;
    /**
     * Null until onCreate runs. setData uses this to know whether a list is on screen that needs
     * refreshing.
     */
    private BaseAdapter adapter;

    public NatureFeeDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick);
        titleView = findViewById(R.id.pick_title);
        titleView.setText(title);
        ListView list = findViewById(R.id.pick_list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list passes one back, and inflates pick_item only
                // otherwise. That layout must have a TextView as its root for the cast to hold.
                TextView tv = convertView instanceof TextView ? (TextView) convertView
                        : (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_item, parent, false);
                tv.setText(data.get(position).getKey());
                return tv;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The row's position indexes data, so Yes receives the same key that getView
                    // showed for the tapped row.
                    listener.Yes(data.get(position).getKey());
                }
            }
        });
        findViewById(R.id.pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.No();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setData(List<LiquidationTypeResponseDTO> list) {
        // Copies the given items instead of keeping the caller's list, so later changes to that
        // list do not reach the dialog. A null list leaves the dialog empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }
}
