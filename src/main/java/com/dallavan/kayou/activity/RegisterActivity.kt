/*
 * Registers a new account in two network steps, each driven by a button tap. The verification-code
 * button posts the phone number to request an SMS code; once a reply parses, it starts a 60-second
 * TimeCount that locks the button. The register button runs filter() first, then posts the phone
 * number, the code and the encoded password. Both requests share the url field and the mTipDialog
 * progress dialog, which is shown before each post and dismissed in every callback. A register
 * reply with code "0000" closes the activity; any other code shows the server's msg text.
 */
package com.dallavan.kayou.activity

import android.app.Dialog
import android.os.CountDownTimer
import android.text.TextUtils
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : BaseActivity() {

    /**
     * Holds whichever endpoint was posted last; each click handler overwrites it just before its
     * request.
     */
    private var url: String? = null
    private var jsondata :String? =null
    /**
     * Created lazily on the first valid code request and reused after that, so a later tap
     * restarts the same countdown rather than stacking a second timer.
     */
    var timer: TimeCount? = null
    private var dialog: Dialog? = null
    private var GET_VER_CODE:Int =0
    override fun init() {
        top_title.text = "注册"
        top_back.setOnClickListener { this.finish() }

        yanzhengma.setOnClickListener {
            // Only emptiness is checked here; any non-empty text, of any length, is sent as the
            // mobile number.
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtil.ToastCenter(this, "请输入正确的手机号")
            } else {
                if (timer == null) {
                    // 60000 ms in total with a tick every 1000 ms, so the button counts down about
                    // sixty steps before it becomes clickable again.
                    timer = TimeCount(60000, 1000)// 构造CountDownTimer对象
                }
                mTipDialog.show()
                url = "https://wallet-api.example/commsmscaptcha/sms/send.action"
                val params: MutableMap<String, String> = HashMap()
                params["mobile"] = et_phone.text.toString()
                params["type"] = "1"
                OkGo.post<String>(url).params(params).execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                        mTipDialog.dismiss()
                        LogUtils.d(s)
                        try {
                            // The countdown starts for any reply that parses as JSON with string
                            // code and msg fields, and the server's msg is shown as is; a JSON
                            // parse failure only logs, leaves the button clickable and shows no
                            // toast.
                            val code: String = JSONObject(s).get("code") as String
                            val msg: String = JSONObject(s).get("msg") as String
                            ToastUtil.ToastCenter(this@RegisterActivity, msg)
                            timer!!.start()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(this@RegisterActivity, "服务器异常")
                    }
                })

            }
        }

        btn_register.setOnClickListener  {
            // filter() toasts the first rule that fails and returns false, so in that case no
            // dialog is shown and no request is sent.
            if (filter()) {
                mTipDialog.show()
                url = "https://wallet-api.example/merController/register.action"
                val params: MutableMap<String, String> = HashMap()
                params["mobile"] = et_phone.text.toString()
                // The code is trimmed here, while filter() only rejected the exact empty string.
                params["captcha"] = et_code.text.toString().trim()
                try {
                    // If encoding throws, the error is only logged and the request still goes out
                    // without a passWord entry.
                    params["passWord"] = Des3Util.encode(et_new_pass.text.toString().trim())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                OkGo.post<String>(url).params(params).execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                        mTipDialog.dismiss()
                        try {
                            val jsonObject = JSONObject(s)
                            val code= jsonObject["code"] as String
                            // Only the exact string "0000" counts as success and closes the
                            // screen; any other code keeps the form open and shows the server's
                            // msg.
                            if (code == "0000") {
                                ToastUtil.ToastCenter(this@RegisterActivity, "注册成功")
                                this@RegisterActivity.finish()
                            } else {
                                ToastUtil.ToastCenter(this@RegisterActivity, jsonObject.getString("msg"))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            ToastUtil.ToastCenter(this@RegisterActivity, "服务器异常")
                        }
                    }
                    override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(this@RegisterActivity, "服务器异常")
                    }
                })
            }
        }

    }

    /**
     * Checks its rules in a fixed order and stops at the first failure, toasting that rule's
     * message. The rules are: agreement box ticked, code non-empty, password and confirmation
     * non-empty after trimming, the two equal after trimming, and confirmation not "123456". For
     * example, "abc" and "abc " count as equal, since both are trimmed before they are compared.
     */
    private fun filter(): Boolean {
        return when{
            !cb_check.isChecked -> {
                ToastUtil.ToastCenter(applicationContext, "请勾选协议")
                false
            }
            et_code.text.toString() ==""-> {
                ToastUtil.ToastCenter(this, "请输入验证码")
                false
            }
            et_new_pass.text.toString().trim() =="" -> {
                ToastUtil.ToastCenter(this, "请输入新密码")
                false
            }
            et_new_pass_confirm.text.toString().trim() =="" -> {
                ToastUtil.ToastCenter(this, "请确认")
                false
            }
            et_new_pass.text.toString().trim()!= et_new_pass_confirm.text.toString().trim() -> {
                ToastUtil.ToastCenter(this, "两次输入密码不一致")
                false
            }
            et_new_pass_confirm.text.toString()=="123456"-> {
                ToastUtil.ToastShort(this, "密码不能为123456")
                false
            }
            else -> true
        }
    }


    /**
     * Drives the locked state of the verification-code button. Each tick disables it and shows the
     * whole seconds left; finishing restores the label, clickability and gold background.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {// 计时完毕时触发
            yanzhengma.text = "重新获取"
            yanzhengma.isClickable = true
            yanzhengma.setBackgroundResource(R.drawable.round_gold_bg)
        }

        override fun onTick(millisUntilFinished: Long) {// 计时过程显示
            // Integer division truncates, so 59999 ms left shows "59秒".
            yanzhengma.text = (millisUntilFinished / 1000).toString() + "秒"
            yanzhengma.isClickable = false
            yanzhengma.setBackgroundResource(R.drawable.register_get_ver_code_bg)
        }
    }


    override fun initLayout(): Int =R.layout.activity_register

}
