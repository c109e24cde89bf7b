/*
 * Shows the D0 limit screen from its layout resource, setting the header title and making the back
 * icon close the activity.
 */
package com.dallavan.kayou.activity

import android.widget.ImageView
import android.widget.TextView

import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity

class D0Activity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_d0
    }

    override fun init() {
        findViewById<TextView>(R.id.top_title).text="D0额度"
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
    }
}
