/*
 * Shows the magnetic-stripe card authentication form as a single CreditCardAuthFragment inside a
 * ViewPager, reusing the activity_d0_limit layout, with one QMUITabSegment tab linked to the
 * pager. The tab is added by hand before setupWithViewPager, and tab clicks scroll the pager to
 * the matching index.
 */
package com.dallavan.kayou.activity

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.MainAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.fragment.CreditCardAuthFragment
import com.qmuiteam.qmui.widget.QMUITabSegment

class AuthCardActivity : BaseActivity() {

    private lateinit var mList:ArrayList<Fragment>
    override fun initLayout(): Int {
        return R.layout.activity_d0_limit
    }


    override fun init() {

        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).setText("磁条卡认证")

        mList = ArrayList()
        // Only one page, so the pager and the tab list each have a single entry at index 0.
        mList.add(CreditCardAuthFragment())

        val homePageAdapter = MainAdapter(supportFragmentManager, mList)
        findViewById<ViewPager>(R.id.limit_pager).adapter = homePageAdapter
        findViewById<ViewPager>(R.id.limit_pager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.limit_pager).adapter = homePageAdapter

        var builder = QMUITabSegment.Tab("磁条卡认证")
        // Gray text when unselected, white when selected.
        builder.setTextColor(application.resources.getColor(R.color.gray_text), Color.WHITE)
        this.findViewById<QMUITabSegment>(R.id.tabs).addTab(builder)

        // false keeps the hand-added tab rather than building tabs from adapter titles.
        this.findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.limit_pager), false)
        findViewById<QMUITabSegment>(R.id.tabs).setIndicatorWidthAdjustContent(true)
        findViewById<QMUITabSegment>(R.id.tabs).setIndicatorPosition(false)
        findViewById<QMUITabSegment>(R.id.tabs).setHasIndicator(true)

        findViewById<QMUITabSegment>(R.id.tabs).setOnTabClickListener { index -> findViewById<ViewPager>(R.id.limit_pager).setCurrentItem(index, true) }

    }
}
