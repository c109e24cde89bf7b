/*
 * An activity shell with an empty init, layout id 0, and an onDestroy that only calls the base
 * class.
 */
package com.dallavan.kayou.activity;

import com.dallavan.kayou.base.BaseActivity;

public class ResultActivity extends BaseActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void init() {

    }

    @Override
    public int initLayout() {
        return 0;
    }
}
