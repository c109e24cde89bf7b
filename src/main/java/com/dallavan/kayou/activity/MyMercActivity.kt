/*
 * Shows the stored business name and number as labelled text, both read with an empty default, so
 * an unset value leaves only the label visible.
 */
package com.dallavan.kayou.activity

import android.os.Build
import android.view.View

import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_my_merc.*

class MyMercActivity : BaseActivity(){
    override fun initLayout(): Int = R.layout.activity_my_merc
    override fun init() {
        // Light status bar icons and a white status bar colour are applied only from API 23, where
        // the light flag exists.
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            StatusBarUtil.setStatusBarColor(
                this,
                R.color.white
            )
        }
        top_back.setOnClickListener { finish() }
        top_title.text = "我的商户"
        tv_merc_name.text = "商户名称：" + BaseApplication.getInstance()["business_name", ""]
        tv_merc_num.text = "商户编号：" +BaseApplication.getInstance()["business_number", ""]
    }
}
