/*
 * An activity shell with an empty init and a layout id of 0.
 */
package com.dallavan.kayou.activity;

import com.dallavan.kayou.base.BaseActivity;

public class PictureActivity extends BaseActivity {

    @Override
    public void init() {

    }

    @Override
    public int initLayout() {
        return 0;
    }
}
