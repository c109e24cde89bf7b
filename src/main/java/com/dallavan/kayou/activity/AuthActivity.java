/*
 * Activity subclass that returns 0 as its layout id and whose init does nothing, so it adds no
 * behaviour of its own to BaseActivity.
 */
package com.dallavan.kayou.activity;

import com.dallavan.kayou.base.BaseActivity;

public class AuthActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return 0;
    }

    @Override
    public void init() {
    }
}
