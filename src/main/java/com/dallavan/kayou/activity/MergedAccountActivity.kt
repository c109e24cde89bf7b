/*
 * Lets a merchant view the amount not yet settled, switch merged settlement on or off, and request
 * a withdrawal. Each of these is a POST whose requestData form field holds a JSON object built
 * from the stored business_number. The stored isMerge flag ("1" or "0") is read in init, drives
 * the switch and the yes/no label, and gates the withdraw button. It is written back only after
 * the server answers a change. Every reply is a JSON object whose responseData string holds a
 * second JSON object, where code "0000" means success and msg carries the error text otherwise.
 */
package com.dallavan.kayou.activity

import android.annotation.SuppressLint

import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_account.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class MergedAccountActivity : BaseActivity(){
    override fun initLayout(): Int = R.layout.activity_account
    @SuppressLint("SetTextI18n")
    override fun init() {
        top_back.setOnClickListener { finish() }
        top_title.text = "合并到账"
        // The stored flag is read with an empty default, and only "1" counts as on, so a merchant
        // with nothing saved is treated as not merged.
        isMerge = BaseApplication.getInstance()["isMerge", ""]
        // The initial checked state is set before the listener is attached below, so restoring it
        // here does not send a settleMode request.
        switcher.isChecked = isMerge == "1"
        if (isMerge == "1") {
            tv_settle_status.text = "是"
        } else {
            tv_settle_status.text = "否"
        }
        // Fetches the unsettled balance once per init; the result only fills tv_settle_money and
        // never touches isMerge.
        searchNoSettle()
        // Each user toggle sends the new state, but isMerge changes only when the server answers
        // with code 0000.
        switcher.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Logger.e("TAG", "onCheckedChanged: 打开了-做业务处理")
                changeMergeAccountStatus("1")
            } else {
                Logger.e("TAG", "onCheckedChanged: 关闭了-做业务处理")
                changeMergeAccountStatus("0")
            }
        }
        bt_settle_apply.setOnClickListener {
            // Checks isMerge rather than switcher.isChecked, so a withdrawal stays blocked after a
            // toggle that the server has not yet confirmed or has refused.
            if (isMerge == "1") {
                settleApply()
            } else {
                ToastUtil.ToastShort(context, "请开启合并到账、交易后提现!")
            }
        }
    }

    private fun searchNoSettle() {
        // The dialog is dismissed in both onSuccess and onError, so it closes whether the query
        // succeeds or fails at the network level.
        mTipDialog.show()
        //开始查询
        val da = HashMap<String,String>()
        val business_number: String = BaseApplication.getInstance()["business_number", ""]
        da["mercNum"] = business_number
        val json = Gson().toJson(da)
        OkGo.post("https://api.example/pmsmerchantinfo/noSettleQry.action")
                .params("requestData", json)
                .execute(object : StringCallback() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d("TransFragment---$s")
                        mTipDialog.dismiss()
                        try {
                            // The outer JSON carries responseData as a string, which has to be
                            // parsed a second time to reach code, msg and response.
                            var bd: String = JSONObject(s).getString("responseData")
                            LogUtils.d(bd)
                            var responses = JSONObject(bd)
                            var code: String = responses.getString("code")

                            if (code == "0000") {
                                var da: JSONObject? =  responses.getJSONObject("response")
                                if (da != null) {
                                    try {
                                        // A missing balamt is caught here on its own, so the
                                        // balance text keeps its layout value while the rest of
                                        // the reply is still handled.
                                        var balamt = da.getString("balamt")
                                        tv_settle_money.text = balamt
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } else {
                                ToastUtil.ToastShort(context,responses.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            // A malformed reply at either JSON level is only logged, with no
                            // toast, and the balance stays unchanged.
                            e.printStackTrace()
                        }
                    }
                    override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "服务器异常")
                    }
                })
    }

    /**
     * Holds "1" for merged and "0" otherwise; the initial "0" is replaced from the stored value in
     * init before anything reads it.
     */
    private var isMerge: String = "0"
    /**
     * 改变合并到账状态
     * @param mergeAccountStatus：1-合并 0-不合并
     */
    private fun changeMergeAccountStatus(mergeAccountStatus: String) {
        // For status "1" the request carries mercNum set to the stored business_number and isMerge
        // set to "1", sent together as one JSON string in the requestData form field.
        val da = HashMap<String,String>()
        val business_number: String = BaseApplication.getInstance()["business_number", ""]
        da["mercNum"] = business_number
        da["isMerge"] = mergeAccountStatus
        val json = Gson().toJson(da)

        OkGo.post("https://api.example/pmsmerchantinfo/settleMode.action")
                .params("requestData",json)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d("MergedAccountActivity---$s")
                        mTipDialog.dismiss()
                        try {
                            val bd = JSONObject(s).getString("responseData")
                            LogUtils.d(bd)
                            val responses = JSONObject(bd)
                            val code = responses.getString("code")
                            if (code == "0000") {
                                // Only a 0000 reply adopts the requested status; any other code
                                // keeps the previous value.
                                isMerge = mergeAccountStatus
                            } else {
                                ToastUtil.ToastShort(context,responses.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // This runs after the try, so even when parsing fails the label and the
                        // stored flag are refreshed from whatever isMerge now holds, which after a
                        // failure is the previous value.
                        if (isMerge == "1") {
                            tv_settle_status.text = "是"
                        } else {
                            tv_settle_status.text = "否"
                        }
                        // Persisting the confirmed value lets the next init restore the switch and
                        // label from it.
                        BaseApplication.getInstance()["isMerge"] = isMerge
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "查询交易出错")
                    }
                })
    }

    /**
     * 提现
     */
    private fun settleApply() {
        mTipDialog.show()
        val da = HashMap<String,String>()
        val business_number: String = BaseApplication.getInstance()["business_number", ""]
        da["mercNum"] = business_number
        val json = Gson().toJson(da)
        LogUtils.d("MergedAccountActivity---$json")
        OkGo.post("https://api.example/pmsmerchantinfo/settleApply.action")
                .params("requestData", json)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d("MergedAccountActivity---$s")
                        mTipDialog.dismiss()
                        try {
                            val bd = JSONObject(s).getString("responseData")
                            LogUtils.d(bd)
                            val responses = JSONObject(bd)
                            val code = responses.getString("code")
                            // On 0000 a long toast is shown and onBackPressed leaves this screen;
                            // any other code keeps the user here and shows the server's msg.
                            if (code == "0000") {
                                ToastUtil.ToastLong(context,"提现成功!")
                                onBackPressed()
                            } else {
                                ToastUtil.ToastShort(context,responses.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Unlike the other two requests in this screen, a parse failure here
                            // also shows a toast.
                            ToastUtil.ToastShort(context, "查询出错")
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "查询出错")
                    }
                })
    }
}
