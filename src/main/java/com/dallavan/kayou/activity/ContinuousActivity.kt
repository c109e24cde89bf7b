/*
 * Loads a merchant's continuous-activity rewards and lets the merchant withdraw them per terminal.
 * On start, getEventData posts the stored merchant number, parses the returned entries into
 * activeResult and fills up to two panels. Each panel has a terminal SN, a horizontal list of
 * incentive periods, a reward amount, rule text and a withdraw button that is enabled only when
 * the entry's canDraw is 1. A button click checks activeResult again and passes that entry's
 * posbNum to mercSubmit, which asks for confirmation, posts the withdrawal and disables that
 * button on code 0000. Both requests show mTipDialog while in flight and dismiss it in both of
 * their callbacks.
 */
package com.dallavan.kayou.activity

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.IncentiveBean
import com.dallavan.kayou.Bean.IncentiveResult
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.IncentiveAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.StatusBarUtil
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.view.colordialog.ColorDialog
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class ContinuousActivity :BaseActivity(){
    /**
     * Backing lists for the two RecyclerView adapters, which hold these same instances. Entries
     * are appended with addAll and never cleared, so the data is loaded once, from init.
     */
    private val incentiveList = mutableListOf<IncentiveBean>()
    private val incentiveList2 = mutableListOf<IncentiveBean>()
    /**
     * Starts empty, so a withdraw click before the load finishes or after a failed load does
     * nothing. It is replaced whole by the parsed list: index 0 feeds the first panel and index 1
     * the second.
     */
    private var activeResult: List<IncentiveResult> = ArrayList()

    override fun initLayout(): Int {
        return R.layout.activity_continuous
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // Dark status bar icons are only available from API 23, so the white status bar is set
        // only there; below that, neither call is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            StatusBarUtil.setStatusBarColor(this@ContinuousActivity, R.color.white)
        }
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).text = "连续活动奖励"

        getEventData()
        findViewById<Button>(R.id.btn_submi).setOnClickListener {
            // Checks canDraw in the loaded data, not just the button's state. With two entries
            // where only the second has canDraw 1, only the second button reaches mercSubmit.
            if (activeResult.isNotEmpty() && activeResult[0].canDraw == 1) {
                val posbNum = activeResult[0].posbNum
                mercSubmit(posbNum,0)
            }
        }
        findViewById<Button>(R.id.btn_submi2).setOnClickListener {
            if (activeResult.isNotEmpty() && activeResult.size>1 && activeResult[1].canDraw == 1) {
                val posbNum = activeResult[1].posbNum
                mercSubmit(posbNum,1)
            }
        }

    }

    /**
     * type only picks which button is disabled after success: 0 means btn_submi, and any other
     * value means btn_submi2. The request is sent only after the user confirms; cancelling just
     * closes the dialog.
     */
    private fun mercSubmit(posbNum: String,type:Int) {
        val dialog = ColorDialog(this@ContinuousActivity)
        dialog.setTitle("提现")
        dialog.setContentText("确定要提现吗")
                .setAnimationEnable(true)
                .setColor(ContextCompat.getColor(context!!, R.color.white))
                .setCancelable(true)
        dialog.setPositiveListener("确定") { dialog1 ->
            dialog1.dismiss()
            mTipDialog.show()
            val map = HashMap<String,String>()
            // The merchant number is read from the application store under business_number and
            // sent as mercNum, together with the chosen terminal's posbNum.
            val mercNumber = BaseApplication.getInstance().get("business_number","")
            map["mercNum"] = mercNumber
            map["posbNum"]=posbNum
            LogUtils.d(map.toString())
            OkGo.post<String>("https://pay-service.example/merController/mercContinuousWithdraw.action")
                    .params(map)
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            mTipDialog.dismiss()
                            LogUtils.d(s)
                            try {
                                val result = JSONObject(s)
                                // msg is read and shown before code is checked, so the server's
                                // message appears on success and failure alike. A body that is not
                                // JSON, or that lacks either key, ends in the catch with the
                                // generic server-error toast.
                                val msg = result.getString("msg")
                                ToastUtil.ToastCenter(context, msg)
                                val code = result.getString("code")
                                // the withdrawn terminal's button is disabled after a successful withdrawal
                                if(code=="0000"){
                                    findViewById<Button>(if (type == 0) R.id.btn_submi else R.id.btn_submi2).isEnabled = false
                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                                ToastUtil.ToastShort(context, "服务器异常")
                            }

                        }

                        // On a failed request the loading dialog is dismissed here as well, so it
                        // does not stay over the screen.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            mTipDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器异常")
                        }
                    })
        }.setNegativeListener("取消") { dialog12 -> dialog12.dismiss() }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun getEventData() {
        // Shown before the request and dismissed first in both callbacks, before any parsing that
        // could throw.
        mTipDialog.show()
        val mercNumber = BaseApplication.getInstance().get("business_number","")
        OkGo.post<String>("https://pay-service.example/merController/mercContinuousActive.action")
                .params("mercNum", mercNumber)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d("TransFragment---$s")
                        mTipDialog.dismiss()
                        try {
                            val result = JSONObject(s)
                            val code = result.getString("code")
                            // Only code 0000 leads to the rewards view. Any other code swaps in
                            // the empty layout and shows the server's msg both as a toast and as
                            // the tip text.
                            if(code=="0000"){
                                // The entries sit two levels deep: the outer response object holds
                                // a response value, which is read as text and parsed by fastjson
                                // into IncentiveResult items.
                                val response = result.getJSONObject("response")
                                try {
                                    val resultString = response.getString("response")
                                    val resultList =  JSON.parseArray(resultString,IncentiveResult::class.java)
                                    activeResult = resultList
                                    // Only the first two entries are shown, and any beyond index 1
                                    // are ignored. An empty list falls to the empty layout below.
                                    if(resultList.size>0){
                                        incentiveList.addAll(resultList[0].incentiveList)
                                        findViewById<TextView>(R.id.tv_sn1).text = "终端SN: ${resultList[0].posNum}"
                                        val linearLayoutManager = LinearLayoutManager(this@ContinuousActivity)
                                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                                        findViewById<RecyclerView>(R.id.incentive_list1).layoutManager =linearLayoutManager
                                        // If context is null, the adapter is set to null and the
                                        // list shows nothing.
                                        findViewById<RecyclerView>(R.id.incentive_list1).adapter =context?.let {
                                            IncentiveAdapter(it, incentiveList)
                                        }
                                        // canDraw 1 is the only value that enables withdrawal. The
                                        // blue or gray background is set alongside, so the
                                        // button's look matches its enabled state.
                                        if(resultList[0].canDraw == 1){
                                            findViewById<Button>(R.id.btn_submi).isEnabled =true
                                            findViewById<Button>(R.id.btn_submi).setBackgroundResource(R.drawable.corner_blue_bg)
                                        }else{
                                            findViewById<Button>(R.id.btn_submi).isEnabled = false
                                            findViewById<Button>(R.id.btn_submi).setBackgroundResource(R.drawable.corner_gray_bg)
                                        }
                                        findViewById<TextView>(R.id.tv_amount).text = "达标奖励${resultList[0].amount}元"
                                        // Reading incentiveList[0] throws when the first entry has
                                        // no incentives; the inner catch then skips the rest and
                                        // shows the load failure toast. For incentiveMoney 3000
                                        // with 3 items, the text reads "...超3000元..." and
                                        // "奖励3期...".
                                        findViewById<TextView>(R.id.tv_active_info).text = "1.活动激活后开始计算达标;\n2.进行月贷记卡交易超${incentiveList[0].incentiveMoney}元为有效达标;\n3.奖励${incentiveList.size}期均达标方可提取奖励${resultList[0].amount}元;"

                                        // The second panel's views are made visible only here, so
                                        // with a single entry this code never shows them.
                                        if(resultList.size>1){
                                            findViewById<TextView>(R.id.tv_active_info2).visibility = View.VISIBLE
                                            findViewById<LinearLayout>(R.id.ll_submit).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tv_sn2).visibility = View.VISIBLE
                                            findViewById<RecyclerView>(R.id.incentive_list2).visibility =View.VISIBLE

                                            incentiveList2.addAll(resultList[1].incentiveList)
                                            findViewById<TextView>(R.id.tv_sn2).text = "终端SN: ${resultList[1].posNum}"
                                            val linearLayoutManager = LinearLayoutManager(this@ContinuousActivity)
                                            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                                            findViewById<RecyclerView>(R.id.incentive_list2).layoutManager =linearLayoutManager
                                            findViewById<RecyclerView>(R.id.incentive_list2).adapter =context?.let {
                                                IncentiveAdapter(it, incentiveList2)
                                            }
                                            if(resultList[1].canDraw == 1){
                                                findViewById<Button>(R.id.btn_submi2).isEnabled = true
                                                findViewById<Button>(R.id.btn_submi2).setBackgroundResource(R.drawable.corner_blue_bg)
                                            }else{
                                                findViewById<Button>(R.id.btn_submi2).isEnabled = false
                                                findViewById<Button>(R.id.btn_submi2).setBackgroundResource(R.drawable.corner_gray_bg)
                                            }
                                            findViewById<TextView>(R.id.tv_amount2).text = "达标奖励${resultList[1].amount}元"
                                            // Uses the same rule text as the first panel. If the
                                            // second entry's incentive list is empty, this throws
                                            // after the panel is already visible and partly
                                            // filled, and the inner catch shows the load-failure
                                            // toast.
                                            findViewById<TextView>(R.id.tv_active_info2).text = "1.活动激活后开始计算达标;\n2.进行月贷记卡交易超${incentiveList2[0].incentiveMoney}元为有效达标;\n3.奖励${incentiveList2.size}期均达标方可提取奖励${resultList[1].amount}元;"
                                        }
                                    }else{
                                        findViewById<NestedScrollView>(R.id.ll_active).visibility = View.GONE
                                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                                        ToastUtil.ToastShort(context, result.getString("msg"))
                                        findViewById<TextView>(R.id.tv_tips).text = result.getString("msg")
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ToastUtil.ToastShort(context, "查询交易出错")
                                }
                            }else{
                                findViewById<NestedScrollView>(R.id.ll_active).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                                ToastUtil.ToastShort(context, result.getString("msg"))
                                findViewById<TextView>(R.id.tv_tips).text = result.getString("msg")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            ToastUtil.ToastShort(context, "查询交易出错")
                        }
                    }

                    // On a failed request the loading dialog is dismissed and the load-failure
                    // toast is shown; the panels are left untouched.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "查询交易出错")
                    }
                })
    }
}
