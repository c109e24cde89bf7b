/*
 * Shows a merchant's transaction summary and a date-filtered transaction list. The summary request
 * runs once, on the first visible hint after onActivityCreated has built the loading dialog and
 * set isCreateView. The search button sends the stored filters (status, start date, way, card
 * type) to a second endpoint and binds the reply to count and amount labels and a RecyclerView.
 * Both requests show the shared mTipDialog and dismiss it on success or error, so getDialog must
 * run before either request starts. The start date comes from a picker and is held in mStartData
 * until the next search.
 */
package com.dallavan.kayou.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.IncentiveBean
import com.dallavan.kayou.Bean.TransSearchBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.TransAdapter
import com.dallavan.kayou.base.BaseFragment
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class TransFragment : BaseFragment() {
    /**
     * Loading dialog shared by both requests; it is lateinit and built in getDialog from
     * onActivityCreated, so any access before that throws.
     */
    private lateinit var mTipDialog: QMUITipDialog
    /**
     * Filled from the summary reply's incentiveList; starts as an empty list.
     */
    private var incentiveList: List<IncentiveBean> = ArrayList()
    /**
     * One-shot flag: set once the dialog exists and cleared by the first visible hint, so the
     * summary loads only once per creation.
     */
    private var isCreateView = false
    /**
     * Start date as yyyy-MM-dd from the picker, sent as senddate; it stays empty until a date is
     * picked.
     */
    private var mStartData = ""
    /**
     * Sent as transWay on each search; like mCardType, nothing in this class assigns it, so it
     * goes out empty.
     */
    private var mTransWay = ""
    private var mCardType = ""
    /**
     * Sent as transStatus on each search; nothing in this class changes it from "0000".
     */
    private var mTransStatus = "0000"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getDialog()
        isCreateView = true
    }

    /**
     * A visible hint that arrives before onActivityCreated finds the flag false and loads nothing;
     * because the flag is cleared on the first load, later swipes back to this page do not reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isCreateView) {
                isCreateView = false
                getTransData()
            }
        }
    }

    //得到交易汇总数据
    private fun getTransData() {
        // The dialog is dismissed in both onSuccess and onError, so every outcome closes it.
        mTipDialog.show()
        OkGo.post("https://merchant-api.example/merController/findMercTransInfo.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    LogUtils.d("TransFragment---" + s)
                    mTipDialog.dismiss()
                    try {
                        val jsonObj = JSONObject(s)
                        val code = jsonObj.getString("code")
                        // Only code "0000" counts as success; any other code shows the server's
                        // msg as a toast.
                        if (code == "0000") {
                            val jsonObject = jsonObj.getJSONObject("response")
                            // Inner catch: a missing field, or requireView throwing once the view
                            // is destroyed, stops binding midway and leaves the labels already
                            // set.
                            try {
                                //请求服务器成功就进行view绑定
                                requireView().findViewById<TextView>(R.id.today_money)
                                    .text = jsonObject.getString("todayAmount")
                                requireView().findViewById<TextView>(R.id.today_count)
                                    .text = jsonObject.getString("todayNumber")
                                requireView().findViewById<TextView>(R.id.yesterday_count)
                                    .text = jsonObject.getString("yesterdayAmount")
                                requireView().findViewById<TextView>(R.id.month_money)
                                    .text = jsonObject.getString("monthAmount")
                                // fastjson turns the JSON array string into a list of
                                // IncentiveBean.
                                incentiveList = JSON.parseArray(
                                    jsonObject.getString("incentiveList"),
                                    IncentiveBean::class.java
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            ToastUtil.ToastShort(context, jsonObj.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON, or a missing code, response or msg, is only logged; the
                        // user sees no toast.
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

    /**
     * Wires the list and both controls; each search installs a fresh adapter instead of updating
     * the old one.
     */
    override fun init() {
        // 初始化交易详细页面
        requireView().findViewById<RecyclerView>(R.id.trans_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Nested scrolling is off so the list scrolls with its parent container.
        requireView().findViewById<RecyclerView>(R.id.trans_list).isNestedScrollingEnabled = false
        //设置开始时间选择框
        requireView().findViewById<TextView>(R.id.tv_start_date).setOnClickListener {
            // The picker shows year, month and day only; on confirm the date is formatted, shown
            // on the label and stored for the next search.
            val view = TimePickerBuilder(
                context
            ) { date, _ ->
                requireView().findViewById<RecyclerView>(R.id.trans_list).isFocusable = false
                val startTime = getTime(date)
                requireView().findViewById<TextView>(R.id.tv_start_date).text = startTime
                mStartData = startTime
            }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .build()
            // Opens on today's date each time, not on the date picked before.
            view.setDate(Calendar.getInstance())
            view.show()
        }
        //设置查询请求
        requireView().findViewById<Button>(R.id.bt_search).setOnClickListener {
            mTipDialog.show()
            // Filters are read when the button is tapped, so a date picked later only applies to
            // the next tap.
            OkGo.post("https://merchant-api.example/posptransinfo/selectTransactionDetails.action")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("transStatus", mTransStatus)
                .params("senddate", mStartData)
                .params("transWay", mTransWay)
                .params("cardType", mCardType)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d("TransFragment---" + s)
                        mTipDialog.dismiss()
                        // The user may have left the screen before the reply came.
                        if (view == null) return
                        // A parse failure becomes null instead of throwing, so it takes the
                        // server-fault branch below.
                        val bean = try { Gson().fromJson(s, TransSearchBean::class.java) } catch (e: Exception) { null }
                        // A body that is not JSON, or a "0000" without response or its list, is a
                        // server fault.
                        if (bean == null || bean.code == "0000" && bean.response?.list == null) {
                            // && binds tighter than ||, so the list check applies only when code
                            // is "0000"; for example, code "1001" with no response skips this and
                            // shows msg further down.
                            ToastUtil.ToastShort(context, "服务器异常")
                            return
                        }
                        // Past the check above, "0000" means response and its list are non-null,
                        // which the next lines read directly.
                        if (bean.code == "0000") {
                            // Empty result: totals set to zero, list hidden, toast shown; the
                            // previous adapter stays attached but hidden.
                            if (bean.response.list.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.tv_trans_count)
                                    .text = 0.toString() + " 笔"
                                requireView().findViewById<TextView>(R.id.tv_trans_money)
                                    .text = 0.toString() + " 元"
                                requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                    View.GONE
                                ToastUtil.ToastShort(context, "未查询到数据")
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                    View.VISIBLE
                                // Count and amount come from the server's totals, not from the
                                // list size.
                                requireView().findViewById<TextView>(R.id.tv_trans_count).text =
                                    ("" + bean.response.count).toString() + " 笔"
                                requireView().findViewById<TextView>(R.id.tv_trans_money).text =
                                    ("" + bean.response.transamount).toString() + " 元"
                                val list: MutableList<TransSearchBean.ResponseBean.ListBean> =
                                    bean.response.list
                                // A new adapter is built per search and replaces the previous one.
                                val adapter = TransAdapter(context, list)
                                requireView().findViewById<RecyclerView>(R.id.trans_list).adapter =
                                    adapter
                            }
                        } else {
                            // A non-"0000" code clears the totals and hides the list the same way
                            // as an empty result, then shows the server's msg.
                            requireView().findViewById<TextView>(R.id.tv_trans_count).text =
                                0.toString() + " 笔"
                            requireView().findViewById<TextView>(R.id.tv_trans_money).text =
                                0.toString() + " 元"
                            requireView().findViewById<RecyclerView>(R.id.trans_list).visibility =
                                View.GONE
                            ToastUtil.ToastShort(context, bean.msg)
                        }
                    }

                    // A network or HTTP failure leaves the previous results on screen.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "服务器异常")
                    }
                })
        }
    }

    /**
     * Month and day are zero-padded to two digits; the pattern uses the default time zone.
     */
    private fun getTime(`date`: Date): String {
        val transFormat = SimpleDateFormat("yyyy-MM-dd")
        return transFormat.format(date)
    }

    /**
     * Inflated with no parent, so root layout params in the XML are not applied.
     */
    override fun initLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.trans_fragment, null)
    }

    /**
     * Builds and stores the loading dialog; onActivityCreated ignores the returned value.
     */
    private fun getDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在加载")
            .create()
        return mTipDialog
    }
}
