/*
 * Lets a merchant change their login password. init sets up a visibility toggle for the three
 * password fields and a submit button whose handler checks the inputs in order. Only after every
 * check passes does it show mTipDialog, encode the old and new passwords with Des3Util, and post
 * them as JSON together with the stored merchant number. A "0000" reply closes the screen shortly
 * afterwards, and any other reply or a network error shows a toast.
 */
package com.dallavan.kayou.activity

import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.BaseRequestBean
import com.dallavan.kayou.Bean.PassWorldDTO
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ChangePwbActivity : BaseActivity() {
    override fun init() {
        findViewById<TextView>(R.id.top_title).setText("修改密码")
        findViewById<ImageView>(R.id.top_back).setOnClickListener {
            finish()
        }

        // Switching the input type of all three fields at once keeps them in step: checked shows
        // the text, unchecked masks it.
        findViewById<CheckBox>(R.id.cb_visible).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked){
                findViewById<EditText>(R.id.et_old).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.et_new).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<EditText>(R.id.et_confirm).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }else{
                findViewById<EditText>(R.id.et_old).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.et_new).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                findViewById<EditText>(R.id.et_confirm).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        }

        findViewById<Button>(R.id.bt_change).setOnClickListener {
            // The checks run in a fixed order and each one returns early with its own toast, so
            // the dialog and the request are reached only when all pass.
            if (findViewById<EditText>(R.id.et_old).text.isEmpty()){
                ToastUtil.ToastCenter(getContext(),"请输入旧密码！")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.et_new).text.isEmpty()){
                ToastUtil.ToastCenter(getContext(),"请输入新密码！")
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.et_confirm).text.isEmpty()){
                ToastUtil.ToastCenter(getContext(),"请确认密码！")
                return@setOnClickListener
            }

            // The comparison uses the untrimmed text, while the values sent below are trimmed.
            if (findViewById<EditText>(R.id.et_confirm).text.toString() != findViewById<EditText>(R.id.et_new).text.toString()){
                ToastUtil.ToastCenter(getContext(),"密码不一致！")
                return@setOnClickListener
            }

            // The confirmed value is equal to the new one at this point, so this check rejects a
            // new password of exactly "123456".
            if (findViewById<EditText>(R.id.et_confirm).text.toString() == "123456"){
                ToastUtil.ToastShort(getContext(),"密码不能为123456")
                return@setOnClickListener
            }
            mTipDialog.show()
            val sendData = PassWorldDTO()
            // If encoding throws, the exception is swallowed and oPassWord stays unset, but the
            // request is still built and sent.
            try {
                sendData.setoPassWord(Des3Util.encode(findViewById<EditText>(R.id.et_old).text.toString().trim()))
            } catch (e: Exception) {
            }
            try {
                sendData.setnPassWord(Des3Util.encode(findViewById<EditText>(R.id.et_new).text.toString().trim()))
            } catch (e: Exception) {
            }
            sendData.setMercNum(BaseApplication.getInstance().get("business_number" ,""))
            // The DTO is wrapped in BaseRequestBean and serialised with Gson, and the resulting
            // string is sent as the multipart field "requestData".
            val sendReq = BaseRequestBean(sendData)
            val jsonReq = Gson().toJson(sendReq)
            OkGo.post<String>("https://pay-server.example/merController/changeMercPassword.action")
                    .params("requestData", jsonReq)
                    .isMultipart(true)
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            LogUtils.d(s)
                            mTipDialog.dismiss()
                            try {
                                val jsonObject = JSONObject(s)
                                val code = jsonObject.getString("code")
                                if (code == "0000") {
                                    ToastUtil.ToastCenter(getContext(),"修改成功")
                                    val mHandler = Handler()
                                    // The screen finishes 600 ms after the success toast instead
                                    // of at once.
                                    mHandler.postDelayed(Runnable { finish() }, 600)
                                } else {
                                    // getString throws JSONException when "msg" is absent, which
                                    // the catch turns into the generic failure toast.
                                    val msg = jsonObject.getString("msg")
                                    if (TextUtils.isEmpty(msg.toString())) {
                                        ToastUtil.ToastCenter(getContext(),"修改失败")
                                    } else {
                                        ToastUtil.ToastCenter(getContext(),msg)
                                    }
                                }
                            } catch (e: JSONException) {
                                ToastUtil.ToastCenter(getContext(),"修改失败")
                            }
                        }

                        // Network or HTTP failures end here and dismiss the dialog that was shown
                        // before the request.
                        override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                            super.onError(call, response, e)
                            ToastUtil.ToastCenter(getContext(),"服务器连接异常，请稍候再试")
                            mTipDialog.dismiss()
                        }
                    })

        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_change_pwb
    }
}
