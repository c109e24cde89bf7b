/*
 * Shows the details of one transaction whose order number, amount and merchant name arrive as
 * intent extras. The name and amount appear at once; then the order number is posted to a
 * single-detail endpoint, and each reply field is written to its label, with fallbacks for some
 * fields. The top-right icon opens SignOrderActivity with the same order number, and the reply's
 * isPop value decides whether that icon is visible.
 */
package com.dallavan.kayou.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.HideNumberUtil
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_trans_detail.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class TransDetailActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_trans_detail
    }

    override fun init() {

        top_back.setOnClickListener { finish() }

        top_title.text = "交易详情"

        // getStringExtra gives null for an absent extra; order is reused both for the request and
        // for the SignOrderActivity launch.
        val order = intent.getStringExtra("order")
        val money = intent.getStringExtra("money")
        val business = intent.getStringExtra("name")

        business_name.text = business
        // For example, a money extra of "12.00" is shown as "+12.00".
        trans_money.text = "+$money"
        top_right.setImageResource(R.drawable.paper)

        // This local intent shadows the activity's intent and forwards the order under the same
        // "order" key.
        top_right.setOnClickListener {
            val intent = Intent(context, SignOrderActivity::class.java)
            intent.putExtra("order", order)
            startActivity(intent)
        }

        mTipDialog.show()
        OkGo.post<String>("https://api.payments.example/posptransinfo/selectTransSingleDetails.action")
                .params("mercSysNo", order)
                .execute(object : StringCallback() {
                    override fun onSuccess(body: String, call: Call, response: Response) {
                        LogUtils.d(body)
                        mTipDialog.dismiss()
                        try {
                            val respJson = JSONObject(body)
                            // Kotlin == calls equals, so only a string value "0000" counts as
                            // success; otherwise the server's msg is shown.
                            if (respJson["code"] == "0000") {
                                val jSONObject = respJson["response"] as JSONObject
                                val date = jSONObject.getString("SENDDATE")
                                // Each insert index counts the characters already added, so a
                                // "yyyyMMddHHmmss" value becomes "yyyy年MM月dd日 HH:mm:ss".
                                time.text = StringBuilder(date)
                                        .insert(4, "年")
                                        .insert(7, "月")
                                        .insert(10, "日")
                                        .insert(11, " ")
                                        .insert(14, ":")
                                        .insert(17, ":")

                                // A missing BNK_NM shows "空" instead of stopping the remaining
                                // fields.
                                try {
                                    bank_name.text = jSONObject.getString("BNK_NM")
                                } catch (e: Exception) {
                                    bank_name.text = "空"
                                }

                                try {
                                    // If decoding or masking throws, the raw CARD_NO is shown; if
                                    // CARD_NO itself is missing, the fallback getString throws to
                                    // the outer catch and the remaining fields stay unfilled.
                                    val cardNum = jSONObject.getString("CARD_NO")
                                    card_number.text = HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(cardNum))
                                } catch (e: Exception) {
                                    card_number.text = jSONObject.getString("CARD_NO")
                                }

                                try {
                                    // A missing POUNDAGE shows "无", an empty one "空", and any
                                    // other value gets a "￥" prefix.
                                    val poundage = jSONObject["POUNDAGE"].toString()
                                    fee.text = if (TextUtils.isEmpty(poundage)) "空" else "￥$poundage"
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    fee.text = "无"
                                }
                                try {
                                    tv_order.text = jSONObject["MERC_SYS_NO"].toString()
                                } catch (e: Exception) {
                                    tv_order.text = "空"
                                }
                                // SYSERRCODE, isPop, CRD_TYP and PAYFORANTHOR have no fallbacks,
                                // so a missing one ends processing through the outer JSONException
                                // catch.
                                val status = jSONObject.getString("SYSERRCODE")
                                trans_status.text = status
                                // Status text containing "成功" uses the trans_success color and all
                                // other text uses red; pay_status below follows the same rule.
                                if (status.contains("成功")) {
                                    trans_status.setTextColor(ContextCompat.getColor(context, R.color.trans_success))
                                } else {
                                    trans_status.setTextColor(ContextCompat.getColor(context, R.color.red))
                                }

                                if (jSONObject.getString("isPop") == "true") {
                                    top_right.visibility = View.VISIBLE
                                } else {
                                    top_right.visibility = View.INVISIBLE
                                }

                                val types = arrayOf("借记卡", "贷记卡", "准贷记卡", "预付费卡")
                                // "00" maps to debit, "01" to credit and "02" to quasi-credit;
                                // every other code, unknown ones included, shows as prepaid.
                                val type = when (jSONObject.getString("CRD_TYP")) {
                                    "00" -> types[0]
                                    "01" -> types[1]
                                    "02" -> types[2]
                                    else -> types[3]
                                }
                                card_type.text = type

                                val transStatus = jSONObject.getString("PAYFORANTHOR")
                                pay_status.text = transStatus
                                if (transStatus.contains("成功")) {
                                    pay_status.setTextColor(ContextCompat.getColor(context, R.color.trans_success))
                                } else {
                                    pay_status.setTextColor(ContextCompat.getColor(context, R.color.red))
                                }
                            } else {
                                Toasty.info(context, respJson.getString("msg")).show()
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON or a missing required field is only logged, leaving
                            // later labels unfilled.
                            e.printStackTrace()
                        }
                    }

                    // A request failure closes the dialog and shows a query-failed toast.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context, "查询失败")
                    }
                })
    }
}
