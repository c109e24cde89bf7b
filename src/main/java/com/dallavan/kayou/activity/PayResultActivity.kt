/*
 * Sends a payment whose fields arrive from the launching screen, then shows the server's outcome.
 * The map is turned into JSON, encrypted with Des3Util and posted as requestData. The reply's
 * responseData is decrypted back into JSON holding code, response and msg. A progress dialog
 * covers the request and is closed in both callbacks, and any failure, whether in the network or
 * in parsing, falls back to the fixed failure strings.
 */
package com.dallavan.kayou.activity

import com.google.gson.Gson
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.SerializableHashMap
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import kotlinx.android.synthetic.main.activity_pay_result.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class PayResultActivity : BaseActivity() {
    private var dataMap = HashMap<String, String>()

    override fun initLayout(): Int = R.layout.activity_pay_result

    override fun init() {
        top_title.text = getLabel(R.string.pay_result)
        initProgress()
        showProgressDialog("正在上传加密信息", false)
        val bundle = intent.extras
        // The intent must carry a SerializableHashMap under "data"; without it the cast fails and
        // init throws before any request is sent.
        val serializable = bundle?.getSerializable("data") as SerializableHashMap
        dataMap = serializable.map
        val json = Gson().toJson(dataMap)
        // Spaces are removed from the encrypted text both in the log and in the sent parameter, so
        // the two match.
        val enc = Des3Util.encode(json.trim())
        LogUtils.d(TAG + " 加密信息：" + enc.replace(" ", ""))
        OkGo.post("https://api.example/mPosController/consum.action")
            .params("requestData", enc.replace(" ", ""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String?, call: Call?, response: Response?) {
                    closeProgressDialog()
                    LogUtils.d(s)
                    //code=0000 结果是成功
                    try {
                        val b = JSONObject(s)
                        val depj = b.getString("responseData")
                        val jsonStr = Des3Util.decode(depj)
                        LogUtils.d(jsonStr)
                        val j = JSONObject(jsonStr)
                        val code = j.getString("code")
                        // The code is shown whatever its value; only the image changes on failure,
                        // so a 0000 reply keeps the image set in the layout.
                        pay_code.text = code
                        /**
                         * 如果返回码不是0000表示失败
                         */
                        if (code != "0000") {
                            pay_img.setImageResource(R.mipmap.pay_fail)
                        }
                        pay_info.text = j.getString("response")
                        pay_status.text = j.getString("msg")
                    } catch (e: Exception) {
                        // A missing field after the code has been shown leaves that code on
                        // screen, while the info and status are replaced with the failure strings.
                        e.printStackTrace()
                        pay_info.text = resource.getString(R.string.pay_fail_info)
                        pay_status.text = resource.getString(R.string.pay_fail_status)
                    }
                }

                override fun onError(
                    call: Call?,
                    response: Response?,
                    e: java.lang.Exception?
                ) {
                    super.onError(call, response, e)
                    e!!.printStackTrace()
                    closeProgressDialog()
                    pay_info.text = resource.getString(R.string.pay_fail_info)
                    pay_status.text = resource.getString(R.string.pay_fail_status)
                }
            })

    }
}
