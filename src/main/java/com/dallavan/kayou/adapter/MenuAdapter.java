package com.dallavan.kayou.adapter;

import android.content.Context;

import com.dallavan.kayou.R;

import java.util.List;

/**
 * One text row per menu entry, in list order, for a popup menu.
 */
public class MenuAdapter extends NameListAdapter<String> {

    public MenuAdapter(Context context, List<String> list) {
        super(context, list, R.layout.menu_item, R.id.tv_menu);
    }

    @Override
    protected String name(String entry) {
        return entry;
    }
}
