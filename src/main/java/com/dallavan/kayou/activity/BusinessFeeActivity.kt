/*
 * This screen shows the merchant's currently chosen optimized fee rate and a list of available
 * rates, loads both from a remote endpoint, and lets the user cancel the current choice. Each
 * request sends a JSON map of stored values, encoded with Des3Util, as the "requestData" form
 * field. Each reply carries an encoded "responseData" that is decoded and parsed, with "0000" as
 * the success code. getFeeList is the only loader: init, onClick, the swipe refresh and a
 * successful cancel all call it. The isShowDialog flag decides whether a call shows the blocking
 * tip dialog.
 */
package com.dallavan.kayou.activity

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.BusinessFeeBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.FeeAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import kotlinx.android.synthetic.main.activity_business_fee.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class BusinessFeeActivity : BaseActivity(), FeeAdapter.OnUpdateListener {
    /**
     * Holds the selectNum of the first selected rate from the latest successful load; the cancel
     * request sends it back to the server.
     */
    lateinit var selectNum: String
    /**
     * When true, the next getFeeList call shows mTipDialog. getFeeList sets it back to true at its
     * end, so a false value only affects the one call that follows it.
     */
    var isShowDialog: Boolean = true
    override fun initLayout(): Int {
        return R.layout.activity_business_fee
    }

    /**
     * Reloads the list without the dialog by clearing isShowDialog before calling getFeeList.
     */
    override fun onClick() {

        isShowDialog = false
        getFeeList()
    }

    override fun init() {

        top_title.text = "优选费率"
        top_back.visibility = View.VISIBLE
        top_back.setOnClickListener {
            finish()
        }

        // Cancel asks the server to drop the current choice. It sends selectNum together with the
        // agent and merchant numbers, which are read from BaseApplication storage with
        // empty-string defaults.
        tv_cancel.setOnClickListener {
            mTipDialog.show()
            val map = HashMap<String, String>()
            map["selectNum"] = selectNum
            map["agentNum"] = BaseApplication.getInstance().get("agentNum", "")
            map["mercNum"] = BaseApplication.getInstance().get("business_number", "")

            val json = Gson().toJson(map)
            LogUtils.d(json)
            OkGo.post("https://pay-api.example/pmsOptimizationFee/cancelChooseFee.action")
                    .params("requestData", Des3Util.encode(json))
                    .execute(object : StringCallback() {
                        override fun onSuccess(t: String?, call: Call?, response: Response?) {
                            mTipDialog.dismiss()
                            try {
                                // The raw body is a JSON object whose responseData field holds the
                                // encoded payload. Any decode or parse failure goes to the catch
                                // below and is only printed, so the dialog closes without a toast.
                                val aesString = Des3Util.decode(JSONObject(t.toString()).getString("responseData"))
                                LogUtils.d(aesString)
                                val json = JSONObject(aesString)
                                // Only code 0000 reloads the list, and it does so silently because
                                // the dialog was just dismissed; any other code only shows the
                                // server's msg.
                                if (json.getString("code") == "0000") {
                                    ToastUtil.ToastCenter(getContext(), json.getString("msg"))
                                    isShowDialog = false
                                    getFeeList()
                                } else {
                                    ToastUtil.ToastCenter(getContext(), json.getString("msg"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                            super.onError(call, response, e)
                            mTipDialog.dismiss()
                            ToastUtil.ToastCenter(getContext(), "服务器异常")
                        }
                    })
        }

        // Nested scrolling is turned off, and up to 100 off-screen row views are kept cached
        // before they are recycled.
        fee_list.isNestedScrollingEnabled = false
        fee_list.setItemViewCacheSize(100)
        getFeeList()

        srl_refresh.setColorSchemeResources(R.color.title)
        srl_refresh.setOnRefreshListener {
            //显示刷新图标时加载数据
            isShowDialog = false
            getFeeList()
        }
    }

    /**
     * Posts the merchant number and fills both the selected-rate section and the rate list from
     * the decoded reply. The request is asynchronous, so the flag reset at the end runs as soon as
     * the call is queued, not when the reply arrives.
     */
    fun getFeeList() {
        if (isShowDialog) {
            mTipDialog.show()
        }

        val map = HashMap<String, String>()
        map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        val json = Gson().toJson(map)
        LogUtils.d(json)
        OkGo.post("https://pay-api.example/pmsOptimizationFee/getOptimizationFeeList.action")
                .params("requestData", Des3Util.encode(json))
                .execute(object : StringCallback() {
                    override fun onSuccess(t: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        // The dialog and spinner are stopped before parsing, so they end even when
                        // the body is malformed.
                        srl_refresh.isRefreshing = false
                        LogUtils.d(t)
                        try {
                            val aesString = Des3Util.decode(JSONObject(t).getString("responseData"))
                            LogUtils.d(aesString)
                            val json = JSONObject(aesString)

                            // A code other than 0000 leaves every view as it was and shows only
                            // the server's msg.
                            if (json.getString("code") != "0000") {
                                ToastUtil.ToastCenter(getContext(), json.getString("msg"))
                            } else {
                                val businessFeeBean = Gson().fromJson<BusinessFeeBean>(aesString, BusinessFeeBean::class.java)
                                val selectBeanList = businessFeeBean.response.optimizationFeeLSelected
                                val feeList = businessFeeBean.response.optimizationFeeList
                                // A null or empty selected list shows tv_none and hides
                                // ll_focused; otherwise only the first entry is displayed.
                                if (selectBeanList != null) {
                                    if (selectBeanList.isEmpty()) {
                                        tv_none.visibility = View.VISIBLE
                                        ll_focused.visibility = View.GONE
                                    } else {
                                        //设置费率和标题logo
                                        tv_none.visibility = View.GONE
                                        ll_focused.visibility = View.VISIBLE
                                        val selectBean = selectBeanList[0]
                                        fee_title.text = selectBean.selectName
                                        Glide.with(getContext() as Activity).load(selectBean.logoUrl).placeholder(R.mipmap.ic_launcher).into(iv_icon)
                                        selectNum = selectBean.selectNum
                                        // Each rate is shown as a grey label followed by the value
                                        // and a percent sign in a second colour. For example, a
                                        // t0DebitCardFee of 0.55 renders as "T0 借记卡费率 0.55%".
                                        t0DebitCardFee.text =
                                                Html.fromHtml("<font color=\"#363636\">T0 借记卡费率 </font>" +
                                                        "<font color=\"#6f7cff\">${selectBean.t0DebitCardFee}%</font>")
                                        t0CreditCardFee.text =
                                                Html.fromHtml("<font color=\"#363636\">T0 贷记卡费率 </font>" +
                                                        "<font color=\"#6f7cff\">${selectBean.t0CreditCardFee}%</font>")
                                    }
                                } else {
                                    tv_none.visibility = View.VISIBLE
                                    ll_focused.visibility = View.GONE
                                }

                                //费率列表数据
                                if (feeList.isEmpty()) {
                                    ll_none.visibility = View.VISIBLE
                                } else {
                                    ll_none.visibility = View.GONE
                                    // A new layout manager and adapter are set on every non-empty
                                    // load, and the activity registers itself as the adapter's
                                    // update listener.
                                    fee_list.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
                                    val adapter = FeeAdapter(getContext(), feeList)
                                    adapter.setOnUpdateListener(this@BusinessFeeActivity)
                                    fee_list.adapter = adapter
                                }

                            }
                        } catch (e: Exception) {
                            // Any exception from decoding, JSON or Gson parsing, or view updates
                            // shows a short toast and is printed.
                            ToastUtil.ToastShort(getContext(), "数据异常")
                            e.printStackTrace()
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                        super.onError(call, response, e)
                        // On a network failure the spinner stops, and showErrorInfo receives e and
                        // mTipDialog; any exception raised there, including one from e being null,
                        // is swallowed.
                        srl_refresh.isRefreshing = false
                        try {
                            showErrorInfo(e!!, mTipDialog)
                        } catch (e: Exception) {
                        }
                    }
                })
        // Restores the default right after queuing the request, so only a caller that clears the
        // flag again gets a silent load.
        isShowDialog = true
    }


}
