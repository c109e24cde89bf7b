/*
 * Shows the electronic sales slip for one transaction. init() sets up the header and calls
 * getSignInfo(). getSignInfo() posts the "order" intent extra as mercSysNo inside a JSON
 * requestData parameter with OkGo, and the shared tip dialog stays up until one of the callbacks
 * runs. On a "0000" code the response fields are written into the slip views and the signature
 * image is loaded with Glide. Any other code, or a network error, hides the slip root and shows a
 * toast.
 */
package com.dallavan.kayou.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.Bean.SignOrderBean
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.HideNumberUtil
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import es.dmoral.toasty.Toasty

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class SignOrderActivity : BaseActivity() {
    public override fun initLayout(): Int {
        return R.layout.activity_singn_order
    }

    public override fun init() {
        (findViewById<View>(R.id.top_back) as ImageView).visibility = View.VISIBLE
        (findViewById<View>(R.id.top_back) as ImageView).setOnClickListener { finish() }
        (findViewById<View>(R.id.top_title) as TextView).text = "电子签购单"
        // The request is made once per init() and is never retried, so a failed lookup leaves the
        // slip hidden until the screen is opened again.
        getSignInfo()
    }

    /**
     * 获取电子签购单
     */
    private fun getSignInfo() {
        // The dialog is dismissed in onSuccess and in onError, whichever of them runs.
        mTipDialog.show()
        val hashMap = HashMap<String, String?>()
        // If the extra is missing, getStringExtra returns null and Kotlin's toString() turns it
        // into the text "null", which is then sent as the order number.
        val order = intent.getStringExtra("order").toString()
        LogUtils.i("流水号$order")
        hashMap["mercSysNo"] = order
        // Gson turns the one-entry map into a JSON object such as {"mercSysNo":"123"}, which is
        // sent as the requestData form field.
        val str = Gson().toJson(hashMap)
        LogUtils.d("签购单参数：$str")
        OkGo.post("https://app.example/posptransinfo/electronicPurchaseOrderMp.action")
            .params("requestData", str)
            .execute(object : StringCallback() {
                // The dialog is dismissed before any parsing, so it closes even if the body cannot
                // be read.
                public override fun onSuccess(s: String, call: Call?, response: Response?) {
                    /**
                     * 1、显示签名
                     */
                    mTipDialog.dismiss()
                    // The body is parsed twice: the outer JSON yields responseData as a string,
                    // and Gson then maps that string onto SignOrderBean.
                    val responseData = JSONObject(s).getString("responseData")
                    val signOrderResp = Gson().fromJson<SignOrderBean>(
                        responseData,
                        SignOrderBean::class.java
                    )
                    // Only "0000" counts as success, and only this branch makes the slip root
                    // visible; every other code hides it and shows the server's msg.
                    if (signOrderResp.code == "0000") {
                        (findViewById<View>(R.id.ll_root) as LinearLayout).visibility =
                            View.VISIBLE
                        // Each field below is set inside its own try, so a failure on one field
                        // falls back to "无" or leaves that view as it was, and the rest still get
                        // filled. The card number goes through HideNumberUtil.hideCardNo with 6
                        // and 4, and the raw cardNo is shown if that call throws.
                        val response = signOrderResp.response
                        /**
                         * 分割 商户信息
                         */
                        //商户编号 + "|" + 终端号 + "|" + 商户名称
                        val outMerchant = response.outMerchant
                        // split is assigned only in the non-empty branch, which is also the only
                        // branch that reads it.
                        val split: List<String>
                        // A non-empty outMerchant takes precedence over the separate merchant
                        // fields. With "M01|T09|Shop", split gives merc_num M01, terminal_num T09
                        // and merc_name Shop, so at least three fields are needed. Kotlin's split
                        // on a String delimiter is literal, so the pipe needs no escaping.
                        if (outMerchant.length > 0) {
                            split = outMerchant.split("|")
                            (findViewById<View>(R.id.merc_name) as TextView).text = split[2]
                            (findViewById<View>(R.id.merc_num) as TextView).text = split[0]
                            (findViewById<View>(R.id.terminal_num) as TextView).text =
                                split[1]
                        } else {
                            (findViewById<View>(R.id.merc_name) as TextView).text =
                                response.mercName
                            (findViewById<View>(R.id.merc_num) as TextView).text =
                                response.mercNum
                            (findViewById<View>(R.id.terminal_num) as TextView).text =
                                response.posNum
                        }
                        //卡号
                        try {
                            (findViewById<View>(R.id.card_num) as TextView).text =
                                HideNumberUtil.hideCardNo(
                                    6,
                                    4,
                                    response.cardNo
                                )
                        } catch (e: Exception) {
                            (findViewById<View>(R.id.card_num) as TextView).text =
                                response.cardNo
                        }
                        //发卡行代码
                        try {
                            (findViewById<View>(R.id.iss_num) as TextView).text =
                                response.bnkNum
                        } catch (e: Exception) {
                            (findViewById<View>(R.id.iss_num) as TextView).text = "无"
                        }
                        //操作员
                        try {
                            (findViewById<View>(R.id.operator) as TextView).text =
                                response.operator
                        } catch (e: Exception) {
                            (findViewById<View>(R.id.operator) as TextView).text = "无"
                        }
                        //收单行代码
                        try {
                            (findViewById<View>(R.id.acq_num) as TextView).text =
                                response.bnkCd
                        } catch (e: Exception) {
                            // Only this fallback and the voucher one print a trace; the other
                            // fallbacks give no log.
                            e.printStackTrace()
                            (findViewById<View>(R.id.acq_num) as TextView).text = "无"
                        }
                        //交易类型
                        try {
                            (findViewById<View>(R.id.trans_type) as TextView).text =
                                response.transType
                        } catch (e: Exception) {
                            (findViewById<View>(R.id.trans_type) as TextView).text = "无"
                        }
                        //检索参考号
                        try {
                            (findViewById<View>(R.id.ref_num) as TextView).text =
                                response.mercSysNo
                        } catch (e: Exception) {
                        }
                        //凭证号
                        try {
                            (findViewById<View>(R.id.pzh_num) as TextView).text =
                                response.seqNo
                        } catch (e: Exception) {
                            // The voucher number has no fallback text, so after the trace the view
                            // keeps its layout text. The reference, batch and amount views, whose
                            // catches are empty, behave the same way.
                            e.printStackTrace()
                        }
                        //批次号
                        try {
                            (findViewById<View>(R.id.batch_num) as TextView).text =
                                response.batNo
                        } catch (e: Exception) {
                        }
                        //金额
                        try {
                            (findViewById<View>(R.id.amount) as TextView).text =
                                "RMB " + response.transamt
                        } catch (e: Exception) {
                        }
                        //交易日期时间
                        try {
                            (findViewById<View>(R.id.date_time) as TextView).text =
                                response.senddate
                        } catch (e: Exception) {
                            (findViewById<View>(R.id.date_time) as TextView).text =
                                response.senddate
                        }
                        //签名地址
                        try {
                            // tv_no_sign works as a label here: it is shown with the
                            // cardholder-signature text whether or not an image path exists.
                            val signImagePath = response.signImagePath
                            (findViewById<View>(R.id.tv_no_sign) as TextView).visibility =
                                View.VISIBLE
                            (findViewById<View>(R.id.tv_no_sign) as TextView).text = "持卡人签名"
                            // Glide is asked to load only when the path is non-empty, so an empty
                            // or null path leaves sign_img as the layout set it.
                            if (!TextUtils.isEmpty(signImagePath)) {
                                Glide.with(this@SignOrderActivity).load(signImagePath)
                                    .into(findViewById<View>(R.id.sign_img) as ImageView)
                            }
                        } catch (e: Exception) {
                            // If anything in the signature block throws, the same label switches
                            // to a failure message instead.
                            e.printStackTrace()
                            (findViewById<View>(R.id.tv_no_sign) as TextView).visibility =
                                View.VISIBLE
                            (findViewById<View>(R.id.tv_no_sign) as TextView).text = "获取签名失败"
                        }
                    } else {
                        (findViewById<View>(R.id.ll_root) as LinearLayout).visibility =
                            View.GONE
                        // Hiding the root here also covers a screen that had been showing the
                        // slip, so a failed lookup shows only the toast.
                        ToastUtil.ToastShort(context, signOrderResp.msg)
                    }
                }

                // Network failures end the same way as a non-"0000" code: the dialog is dismissed
                // and the slip root hidden, but the toast is a fixed network-error text rather
                // than a server message.
                public override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    (findViewById<View>(R.id.ll_root) as LinearLayout).visibility = View.GONE
                    Toasty.error(context, "网络异常").show()
                }
            })
    }
}
