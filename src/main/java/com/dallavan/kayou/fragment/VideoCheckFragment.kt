/*
 * Loads the merchant's D0 limit and remaining amount into two labels. init sets inViewCreated, and
 * the first visible hint after that clears it and posts the merchant number, so the request runs
 * once per creation. A "0000" reply fills the labels, any other code shows an info toast, and a
 * malformed body, a missing field or a network error shows a connection toast.
 */
package com.dallavan.kayou.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseFragment
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import es.dmoral.toasty.Toasty
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import android.widget.TextView

class VideoCheckFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set by init and cleared by the first visible hint; a hint that comes before init loads
     * nothing.
     */
    private var inViewCreated = false

    /**
     * The when matches no ids, so clicks routed here do nothing.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
        }
    }

    override fun init() {
        inViewCreated = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (inViewCreated) {
                inViewCreated = false
                getDoLimit()
            }
        }
    }

    override fun initLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.video_fragment, null)
    }

    private fun getDoLimit() {
        // telephone is sent as the literal "android" together with the stored merchant number.
        OkGo.post("https://merchant-api.example/posptransinfo/selectMercPosition.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .params("telephone", "android")
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    LogUtils.d(s)
                    try {
                        val jsonObj = JSONObject(s)
                        // Any other code shows an info toast and leaves the labels untouched.
                        if (jsonObj.getString("code") == "0000") {
                            // The cast throws unless response is a JSON object; a malformed reply
                            // ends in the catch below.
                            val jsonObject = jsonObj.get("response") as JSONObject
                            requireView().findViewById<TextView>(R.id.d0_limit)
                                .text = jsonObject.getString("D0limit")
                            requireView().findViewById<TextView>(R.id.d0_limit_rest)
                                .text = jsonObject.getString("surplusAmount")
                        } else {
                            Toasty.info(activity as Context, "未获取到D0额度").show()
                        }
                    } catch (e: Exception) {
                        // Any failure in parsing or binding ends here, including requireView
                        // throwing once the view is gone.
                        e.printStackTrace()
                        ToastUtil.ToastCenter(activity, "服务器连接异常，请稍后再试！")
                    }
                }

                // An HTTP or network failure shows the same toast as a parse failure.
                override fun onError(call: Call?, response: Response?, e: Exception) {
                    super.onError(call, response, e)
                    ToastUtil.ToastCenter(activity, "服务器连接异常，请稍后再试！")
                }
            })
    }
}
