/*
 * Shows a merchant's transaction summary and lets them search transactions by date range. init
 * sets both search dates to today, wires two year-month-day pickers that overwrite mStartDate and
 * mEndDate, and wires a search button that posts the filters and fills the count, amount and list
 * from the reply. Before returning, init calls getTransData, which fetches the summary figures in
 * a separate request. Both requests show the shared mTipDialog before posting and dismiss it in
 * each success and error callback.
 */
package com.dallavan.kayou.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.dallavan.kayou.Bean.TransSearchBean
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.TransAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.trans_fragment.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class TransActivity : BaseActivity() {

    private var isCreateView = false
    /**
     * Search filters, read only when bt_search is clicked, so each search uses the latest picker
     * choices; dates are yyyy-MM-dd strings.
     */
    private var mStartDate = ""
    private var mEndDate = ""
    private var mTransWay = ""
    private var mCardType = ""
    private var mTransStatus = "0000"

    override fun initLayout(): Int {
        return R.layout.trans_fragment
    }

    override fun init() {

        val time = SimpleDateFormat("yyyy-MM-dd")
        val todayBuilder = time.format(Date())
        // The labels and the dates a search sends both start on today.
        tv_start_date.text = todayBuilder
        tv_end_date.text = todayBuilder
        mStartDate = todayBuilder
        mEndDate = todayBuilder

        isCreateView = true
        iv_back.setOnClickListener { finish() }
        // Nested scrolling is off so the list moves with its scrolling parent instead of scrolling
        // on its own.
        trans_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        trans_list.isNestedScrollingEnabled = false

        tv_start_date.setOnClickListener {
            // The first three type flags limit the picker to year, month and day; on confirm the
            // chosen date becomes both the start label and mStartDate.
            val pvTime = TimePickerBuilder(context) { date, _ ->
                trans_list.isFocusable = false
                val str = getTime(date)
                tv_start_date.text = str
                mStartDate = str
            }
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setLabel("年", "月", "日", "", "", "")
                    .isCenterLabel(false)
                    .build()
            // Each opening starts at the current date, not at the date chosen before.
            pvTime.setDate(Calendar.getInstance())
            pvTime.show()
        }
        tv_end_date.setOnClickListener {
            // Same picker as for the start date, but it writes tv_end_date and mEndDate.
            val pvTime = TimePickerBuilder(context) { date, _ ->
                trans_list.isFocusable = false
                val str = getTime(date)
                tv_end_date.text = str
                mEndDate = str
            }
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setLabel("年", "月", "日", "", "", "")
                    .isCenterLabel(false)
                    .build()
            pvTime.setDate(Calendar.getInstance())
            pvTime.show()
        }

        bt_search.setOnClickListener {
            mTipDialog.show()
            // The merchant number comes from BaseApplication under the "business_number" key and
            // is sent as mercNum.
            val businessNumber = BaseApplication.getInstance()["business_number", ""]
            OkGo.post<String>("https://api.payments.example/posptransinfo/selectTransactionDetails.action")
                    .params("mercNum", businessNumber)
                    .params("transStatus", mTransStatus)
                    .params("startDate", mStartDate)
                    .params("endDate", mEndDate)
                    .params("transWay", mTransWay)
                    .params("cardType", mCardType)
                    .execute(object : StringCallback() {
                        override fun onSuccess(body: String, call: Call, response: Response) {
                            LogUtils.d("TransFragment---" + body)
                            // The dialog is dismissed before parsing, so it closes even if the
                            // parsing below throws.
                            mTipDialog.dismiss()
                            try {
                                val bean = Gson().fromJson(body, TransSearchBean::class.java)
                                // Only code "0000" fills results; any other code zeroes the
                                // totals, hides the list and shows the server's msg.
                                if (bean.code == "0000") {
                                    // An empty list resets the totals to zero and hides the list
                                    // rather than showing an empty adapter.
                                    if (bean.response.list.isEmpty()) {
                                        tv_trans_count.text = "0 笔"
                                        tv_trans_money.text = "0 元"
                                        trans_list.visibility = View.GONE
                                        ToastUtil.ToastShort(context, "未查询到数据")
                                    } else {
                                        trans_list.visibility = View.VISIBLE
                                        tv_trans_count.text = "${bean.response.count} 笔"
                                        tv_trans_money.text = "${bean.response.transamount} 元"
                                        val list = bean.response.list
                                        // A new adapter is built for each search, replacing the
                                        // previous results.
                                        trans_list.adapter = TransAdapter(context, list)
                                    }
                                } else {
                                    tv_trans_count.text = "0 笔"
                                    tv_trans_money.text = "0 元"
                                    trans_list.visibility = View.GONE
                                    ToastUtil.ToastShort(context, bean.msg)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtil.ToastShort(context, "服务器异常")
                            }
                        }

                        // On a network or HTTP failure the old results stay on screen.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            mTipDialog.dismiss()
                            ToastUtil.ToastShort(context, "服务器异常")
                        }
                    })
        }

        // Summary figures load once when the screen opens, independent of any search.
        getTransData()
    }

    /**
     * Uses the same pattern as the initial today value, so labels and request values share one
     * format.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Posts only the merchant number and writes four summary labels from the response object.
     */
    private fun getTransData() {
        mTipDialog.show()
        val businessNumber = BaseApplication.getInstance()["business_number", ""]
        OkGo.post<String>("https://api.payments.example/merController/findMercTransInfo.action")
                .params("mercNum", businessNumber)
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call, response: Response) {
                        LogUtils.d("TransFragment---" + body)
                        mTipDialog.dismiss()
                        try {
                            val jsonArray = JSONObject(body)
                            if (jsonArray.getString("code") == "0000") {
                                val jsonObject1 = jsonArray.getJSONObject("response")
                                // Labels are set in order; if a field is missing, getString
                                // throws, the labels already set keep their new values and the
                                // rest stay unchanged.
                                try {
                                    today_money.text = jsonObject1.getString("todayAmount")
                                    today_count.text = jsonObject1.getString("todayNumber")
                                    yesterday_count.text = jsonObject1.getString("yesterdayAmount")
                                    month_money.text = jsonObject1.getString("monthAmount")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                // A non-success code shows the server's msg and leaves the summary
                                // untouched.
                                ToastUtil.ToastShort(context, jsonArray.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON, or a missing code or response, is only logged and no
                            // toast appears.
                            e.printStackTrace()
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "查询交易出错")
                    }
                })
    }
}
