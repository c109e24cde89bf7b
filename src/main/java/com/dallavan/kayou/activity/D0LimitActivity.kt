/*
 * Shows the credit-card limit increase screen as a ViewPager holding one CreditCardAddFragment,
 * with a QMUITabSegment carrying a single tab built by hand. init builds the fragment list and
 * attaches it through MainAdapter using the activity's fragment manager. It then links the tab bar
 * to the pager and maps tab clicks to pager pages.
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
import com.dallavan.kayou.fragment.CreditCardAddFragment
import com.qmuiteam.qmui.widget.QMUITabSegment

class D0LimitActivity : BaseActivity() {
    /**
     * Pages for the pager, filled in init; being lateinit, it must not be read before init runs.
     */
    private lateinit var mList: ArrayList<Fragment>
    override fun initLayout(): Int {
        return R.layout.activity_d0_limit
    }

    override fun init() {
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).text = "信用卡提额"

        mList = ArrayList<Fragment>()
        mList.add(CreditCardAddFragment())
        val mAdapter = MainAdapter(supportFragmentManager, mList)
        findViewById<ViewPager>(R.id.limit_pager).adapter = mAdapter

        findViewById<ViewPager>(R.id.limit_pager).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.limit_pager).adapter = mAdapter
        // The tab is added by hand: with false below, the pager's (absent) page titles are not used.
        val tab = QMUITabSegment.Tab("信用卡提额")
        // Tab text is gray when the tab is unselected and white when it is selected.
        tab.setTextColor(application.resources.getColor(R.color.gray_text), Color.WHITE)
        findViewById<QMUITabSegment>(R.id.tabs).addTab(tab)
        findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.limit_pager), false)
        findViewById<QMUITabSegment>(R.id.tabs).setIndicatorWidthAdjustContent(true)
        // false keeps the indicator below the tab text rather than above it.
        findViewById<QMUITabSegment>(R.id.tabs).setIndicatorPosition(false)
        findViewById<QMUITabSegment>(R.id.tabs).setHasIndicator(true)
        // A tab index maps directly to the pager page of the same index, and the pager moves there
        // with smooth scrolling.
        findViewById<QMUITabSegment>(R.id.tabs).setOnTabClickListener { index -> findViewById<ViewPager>(R.id.limit_pager).setCurrentItem(index, true) }
    }
}
