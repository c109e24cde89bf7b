/*
 * Drives the merchant login screen: it restores the saved phone, password and merchant number,
 * checks for an app update, fetches an image captcha, then logs in over two network steps.
 * clickLogin checks the form and posts the phone, the encoded password, the captcha text and the
 * captcha's uuid. A successful reply fills the merchant list dialog, and picking a row runs
 * onLoginListItemClick, which posts the chosen merchant number and opens MainActivity. Successful
 * captcha and login replies copy the session part of their Set-Cookie header into OkGo's common
 * headers, so later requests carry that session. The "login" preferences file and the
 * businessNumber field carry state between these steps and across launches.
 */
package com.dallavan.kayou.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.baidu.location.LocationClient
import com.google.gson.Gson
import com.king.app.updater.AppUpdater
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.LoginBean
import com.dallavan.kayou.Bean.UpdateBean
import com.dallavan.kayou.MainActivity
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.LoginAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.bugly.Bugly

import java.util.HashMap
import java.util.UUID

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Acts as its own listener for button clicks, phone-field edits and merchant-list taps, so every
 * handler reads its inputs straight from this activity's views through findViewById.
 */
class LoginActivity : BaseActivity(), TextWatcher, LoginAdapter.ItemClickListener,View.OnClickListener {
    /**
     * Merchant rows from the last successful loginUser reply. It is assigned only there, so the
     * list dialog's item handler can only run after such a reply.
     */
    lateinit var responseBean: List<LoginBean.ResponseBean>
    /**
     * Built once in init and reused: clickLogin shows it with the merchant list, and a successful
     * merchant login dismisses it.
     */
    lateinit var listDialog: AlertDialog
    lateinit var mLoginList: RecyclerView
    /**
     * Merchant number restored from preferences or taken from the chosen list row. It is empty
     * until one of those happens, the clear button resets it, and it is passed on to the
     * forgot-password screen.
     */
    private var businessNumber = ""
    /**
     * Name of the chosen merchant; it is emptied whenever the phone field becomes empty.
     */
    private var businessName = ""
    /**
     * Update prompt, replaced each time showDownDialog runs.
     */
    private lateinit var mAlertDialog: AlertDialog
    /**
     * getCaptcha sets a new value on each call. clickLogin sends the same value alongside the
     * captcha text, and the merchant login sends it with a Login suffix.
     */
    lateinit var uuidString: String


    override fun init() {
        QMUIStatusBarHelper.translucent(this)
        // Ticking the agreement box gives the location SDK its privacy consent and starts crash
        // reporting. Unticking undoes neither call, so both stay active for the rest of the
        // process.
        findViewById<CheckBox>(R.id.cb_check).setOnCheckedChangeListener { _, b ->
            if (b) {
                LocationClient.setAgreePrivacy(true)
                Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
                Logger.w("初始化bugly")
            }
        }
        findViewById<Button>(R.id.iv_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_eye).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        findViewById<Button>(R.id.btn_mercjoin).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(this)
        // Values written by earlier logins; clickLogin saves phone and password even before its
        // request succeeds.
        val sf = getSharedPreferences("login", MODE_PRIVATE)
        //读取手机号
        val string = sf.getString("phone", "").toString()
        if (string.isNotEmpty()) {
            findViewById<EditText>(R.id.login_phone).setText(string)
            // Agreement state is kept per phone under a key such as isCheckDone:<phone>. Restoring
            // true fires the listener above, so consent and crash reporting start without a tap.
            val isCheckDone = sf.getBoolean("isCheckDone:$string", false)
            findViewById<CheckBox>(R.id.cb_check).isChecked = isCheckDone
        }
        //读取密码
        val psw = sf.getString("password", "")
        // A blank or missing saved password leaves the field untouched.
        if (!psw.isNullOrBlank()) {
            findViewById<EditText>(R.id.login_password).setText(psw)
        }
        //读取商户号
        val num = sf.getString("business_number", "")
        if (!num.isNullOrBlank()) {
            businessNumber = num
        }


        // The dialog and its RecyclerView are built here but stay empty until clickLogin attaches
        // an adapter holding the server's merchant list.
        listDialog = AlertDialog.Builder(getContext()).create()
        val inflate = LayoutInflater.from(getContext()).inflate(R.layout.login_dialog, null)
        mLoginList = inflate.findViewById(R.id.login_list)
        mLoginList.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        listDialog.setTitle("请选择登录商户")
        listDialog.setView(inflate)
        listDialog.setCancelable(true)
        // Registered only after the saved phone has been filled in, so restoring it does not reach
        // afterTextChanged.
        findViewById<EditText>(R.id.login_phone).addTextChangedListener(this)
        // Both requests start on every launch. uuidString is set synchronously inside getCaptcha,
        // so it already exists by the time clickLogin reads it.
        updateApp()
        getCaptcha()
        // Each refresh makes a new uuid and image, replacing the uuid that clickLogin will send.
        findViewById<ImageView>(R.id.btn_refresh_captcha).setOnClickListener { getCaptcha() }
        //查看服务协议
        findViewById<TextView>(R.id.tv_service).setOnClickListener{
            // Both agreement links open WebActivity, passing a title and a url extra.
            val intent = Intent(getContext(), WebActivity::class.java)
            intent.putExtra("title", "协议")
            intent.putExtra("url", "https://app.example/kayoukuaishua.html")
            startActivity(intent)
        }
        //查看隐私协议
        findViewById<TextView>(R.id.tv_service1).setOnClickListener{
            val intent = Intent(getContext(), WebActivity::class.java)
            intent.putExtra("title", "隐私保护政策")
            intent.putExtra("url", "https://app.example/privacyagree.html")
            startActivity(intent)
        }
    }




    /**
     * Asks the server for the latest app record and prompts only when that record's versionCode is
     * greater than the installed one. Equal or lower versions show nothing.
     */
    private fun updateApp() {
        val map = HashMap<String, String>()
        map["type"] = "1"
        map["telephone"] = "android"
        OkGo.post<String>("https://app.example/appstore/info.action")
            .params(map)
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    LogUtils.d(s)
                    try {
                        val bean = Gson().fromJson(s, UpdateBean::class.java)
                        // Any code other than 0000 is ignored without a message.
                        if (bean.code == "0000") {
                            val appBean = bean.response.app
                            // getVersionCode returns text. An empty result makes toInt throw,
                            // which lands in the catch below with no prompt. Example: a server
                            // value of 12 against an installed 11 opens the dialog.
                            if (appBean.versionCode > getVersionCode(getContext()).toInt()) {
                                showDownDialog(appBean)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        getMTipDialog().dismiss()
                    }

                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    getMTipDialog().dismiss()
                    ToastUtil.ToastCenter(getContext(), "服务器异常")
                }
            })
    }
    //获取验证码
    private fun getCaptcha() {
        // Overwrites any earlier value, so only the uuid of the newest image is sent at login.
        uuidString = UUID.randomUUID().toString()
        val map = HashMap<String, String>()
        map["uuid"] = uuidString
        OkGo.post<String>("https://app.example/merController/captcha.action")
                .params(map)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        LogUtils.d(s)
                        try {
                            // Keeps only the first cookie pair: from a header like SESSION=ab12;
                            // Path=/ the substring up to the first semicolon is SESSION=ab12,
                            // which OkGo then adds to later requests. If the header is absent or
                            // has no semicolon, the exception is caught below and no image is
                            // shown.
                            val headers = HttpHeaders(HttpHeaders.HEAD_KEY_SET_COOKIE, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.substring(0, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.indexOf(";")))
                            OkGo.getInstance().addCommonHeaders(headers)
                            val json = JSONObject(s)
                            if (json.getString("code") == "0000") {
                                // The data field is itself JSON text, and its captchaString holds
                                // the Base64-encoded image bytes.
                                val jsonObject = JSON.parseObject(json.getString("data"))
                                val captchaString = jsonObject.get("captchaString").toString()
                                val base64: ByteArray = Base64.decode(captchaString, Base64.DEFAULT)
                                val decodeByteArray: Bitmap = BitmapFactory.decodeByteArray(base64, 0, base64.size)
                                // post queues the bitmap update on the view's message queue, so it
                                // is applied on the UI thread.
                                findViewById<ImageView>(R.id.iv_captcha).post { findViewById<ImageView>(R.id.iv_captcha).setImageBitmap(decodeByteArray) }

                            } else {
                                // On a non-0000 code, this endpoint's error text is read from
                                // message.
                                ToastUtil.ToastLong(applicationContext, json.getString("message"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            getMTipDialog().dismiss()
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        getMTipDialog().dismiss()
                        ToastUtil.ToastCenter(getContext(), "服务器异常")
                    }
                })
    }
    /**
     * Reads the installed versionCode through PackageManager and returns it as text, or an empty
     * string if the package lookup fails.
     */
    fun getVersionCode(context: Context): String {
        var versionCode = ""
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionCode = pi.versionCode.toString() + ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }
    //弹出下载窗口
    private fun showDownDialog(appBean: UpdateBean.ResponseBean.AppBean) {
        // The dialog cannot be dismissed with back or an outside touch. A flag of 0 adds a Later
        // button; any other flag leaves Update as the only way out.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("更新")
        builder.setCancelable(false)
        // The message shows versionName, a note about mobile data use, and the release content.
        builder.setMessage("发现新版本 v${appBean.versionName}（使用移动网络升级将产生数据流量）\n\n*${appBean.content}")
        if (appBean.flag == "0") {
            builder.setNegativeButton("下次再说") { dialog, _ -> dialog.dismiss() }
        }

        builder.setPositiveButton("立即更新") { dialog, _ ->
            val url = appBean.url
            LogUtils.d(url)
            dialog.dismiss()
            // The dialog closes first, then AppUpdater downloads from the record's url.
            AppUpdater(getContext(), url).start()

        }
        mAlertDialog = builder.create()

        // The dialog was just created and has not been shown, so this check passes on every call.
        if (!mAlertDialog.isShowing) {
            mAlertDialog.show()
        }
    }

    //切换账号，刷新
    override fun afterTextChanged(s: Editable) {
        // Only an emptied phone field matters: it drops the merchant name and the password so
        // another account starts blank. Unlike the clear button, it keeps businessNumber.
        if (s.toString().isEmpty()) {
            businessName = ""
            findViewById<EditText>(R.id.login_password).setText("")
        }
    }

    /**
     * Nothing needs doing before or during an edit; afterTextChanged handles the phone field.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * BaseActivity inflates this layout before init looks up any views.
     */
    override fun initLayout(): Int {
        return R.layout.activity_login
    }
    //登陆列表监听
    override fun onLoginListItemClick(position: Int) {
        // Returns early on an empty list; positions come from LoginAdapter rows built from this
        // same list.
        if (responseBean.isEmpty()) {
            return
        }
        businessName = responseBean[position].mercName
        // Both fields are set before the request, so they keep this row even if it fails. The
        // request sends mercNum and uuidLogin, which is the captcha uuid with Login appended, so
        // abc becomes abcLogin.
        businessNumber = responseBean[position].mercNum
        //多商户登陆
        OkGo.post<String>("https://app.example/merController/merchantLogin.action")
                .params("mercNum", businessNumber)
                .isMultipart(true)
                .params("uuidLogin", "${uuidString}Login")
                .execute(object : StringCallback() {
                    // On 0000 it saves phone, the per-phone agreement flag, password and merchant
                    // number. It then sets the shared cookie header from this reply, opens
                    // MainActivity and finishes, so back does not return here.
                    override fun onSuccess(s: String, call: Call?, response: Response) {
                        LogUtils.d(s)
                        getMTipDialog().dismiss()
                        val json = JSONObject(s)
                        if (json.getString("code") == "0000") {
                            if (listDialog!!.isShowing)
                                listDialog!!.dismiss()
                            val sf = getSharedPreferences("login", Context.MODE_PRIVATE)
                            val edit = sf.edit()
                            edit.putString("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
                            edit.putBoolean("isCheckDone:" + findViewById<EditText>(R.id.login_phone).text.toString().trim(), true)
                            try {
                                edit.putString("password", findViewById<EditText>(R.id.login_password).text.toString().trim())
                            } catch (e: Exception) {
                            }
                            edit.putString("business_number", businessNumber)
                            edit.apply()
                            val headers = HttpHeaders(HttpHeaders.HEAD_KEY_SET_COOKIE, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.substring(0, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.indexOf(";")))
                            OkGo.getInstance().addCommonHeaders(headers)
                            startActivity(Intent(getContext(), MainActivity::class.java))
                            // Stores the choice in the application object: the merchant number
                            // under both business_number and num, and the row's name under
                            // business_name.
                            BaseApplication.getInstance().set("business_number", businessNumber)
                            BaseApplication.getInstance().set("num", businessNumber)
                            BaseApplication.getInstance().set("business_name", responseBean[position].mercName)
                            finish()
                        } else {
                            // Failure leaves the list dialog open, so another merchant can be
                            // picked.
                            ToastUtil.ToastLong(applicationContext, json.getString("message"))
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        getMTipDialog().dismiss()
                        ToastUtil.ToastCenter(getContext(), "服务器异常")
                    }
                })
    }
    /**
     * Checks run in this order: agreement ticked, phone present, captcha present, phone exactly 11
     * characters, password present. The first failing check shows a toast and stops, so a 10-digit
     * phone is rejected only after a captcha has been entered.
     */
    private fun clickLogin(){
        if (!findViewById<CheckBox>(R.id.cb_check).isChecked) {
            ToastUtil.ToastCenter(this, "请勾选协议")
            return
        }
        if (findViewById<EditText>(R.id.login_phone).text.isEmpty()) {
            ToastUtil.ToastCenter(getContext(), "请输入手机号")
            return
        }

        if (findViewById<EditText>(R.id.edt_captcha).text.isEmpty()) {
            ToastUtil.ToastCenter(getContext(), "请输入验证码")
            return
        }

        if (findViewById<EditText>(R.id.login_phone).length() != 11) {
            ToastUtil.ToastCenter(getContext(), "请输入完整的手机号")
            return
        }

        if (findViewById<EditText>(R.id.login_password).text.isEmpty()) {
            ToastUtil.ToastCenter(getContext(), "请输入密码")
            return
        }
        //缓存
        val sf = getSharedPreferences("login", Context.MODE_PRIVATE)
        val edit = sf.edit()
        edit.putString("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
        try {
            edit.putString("password", findViewById<EditText>(R.id.login_password).text.toString().trim())
        } catch (e: Exception) {
        }
        edit.apply()

        // The tip dialog stays up until one of the callbacks dismisses it.
        getMTipDialog().show()
        // The password goes out encoded by Des3Util, and the captcha text is sent together with
        // the uuid from the last getCaptcha.
        OkGo.post<String>("https://app.example/merController/loginUser.action")
                .params("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
                .isMultipart(true)
                .params("passWord",  Des3Util.encode(findViewById<EditText>(R.id.login_password).text.toString().trim()))
                .params("telephone", "android")
                .params("captcha", findViewById<EditText>(R.id.edt_captcha).text.toString().trim())
                .params("uuid", uuidString)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call?, response: Response) {
                        LogUtils.d(s)
                        getMTipDialog().dismiss()
                        //分配请求头
                        val headers = HttpHeaders(HttpHeaders.HEAD_KEY_SET_COOKIE, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.substring(0, response.header(HttpHeaders.HEAD_KEY_SET_COOKIE)!!.indexOf(";")))
                        OkGo.getInstance().addCommonHeaders(headers)
                        val bean = Gson().fromJson(s, LoginBean::class.java)

                        // On 0000, the reply's merchant list feeds a new LoginAdapter whose row
                        // clicks come back to onLoginListItemClick. The dialog is shown only if it
                        // is not already up.
                        if (bean.code == "0000") {
                            responseBean = bean.response
                            val adapter = LoginAdapter(getContext(), responseBean)
                            adapter.mItemClickListener = this@LoginActivity
                            mLoginList.adapter = adapter
                            if (!listDialog!!.isShowing)
                                listDialog!!.show()
                        } else {
                            // This endpoint's error text is read from msg through the bean, not
                            // from message as the captcha and merchant replies do.
                            ToastUtil.ToastCenter(getContext(), bean.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        getMTipDialog().dismiss()
                        ToastUtil.ToastCenter(getContext(), "服务器异常")
                    }
                })
    }
    //根据手机号登陆
    private fun chosenPhoneLogin() {
        getMTipDialog().show()
        OkGo.post<String>("https://app.example/merController/phoneLogin.action")
                .params("mobile", findViewById<EditText>(R.id.login_phone).text.toString().trim())
                .isMultipart(true)
                .params("passWord",  Des3Util.encode(findViewById<EditText>(R.id.login_password).text.toString().trim()))
                .params("telephone", "android")
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call?, response: Response) {
                        LogUtils.d(s)
                        getMTipDialog().dismiss()
                        val json = JSONObject(s)
                        if (json.getString("code") == "0000") {
                            startActivity(Intent(getContext(), MainActivity::class.java))
                            BaseApplication.getInstance().set("business_number", businessNumber)
                            BaseApplication.getInstance().set("num", businessNumber)
                            BaseApplication.getInstance().set("business_name", businessName)
                            val sf = getSharedPreferences("login", Context.MODE_PRIVATE)
                            val edit1 = sf.edit()
                            edit1.putBoolean("isCheckDone:" + findViewById<EditText>(R.id.login_phone).text.toString().trim(), true)
                            edit1.apply()
                        } else {
                            if (json.getString("msg") == "信息错误") {
                                ToastUtil.ToastCenter(getContext(), "请重新选择商户")
                            } else
                                ToastUtil.ToastCenter(getContext(), json.getString("msg"))
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        getMTipDialog().dismiss()
                        ToastUtil.ToastCenter(getContext(), "服务器异常")
                    }
                })
    }
    /**
     * Dispatches every registered click by view id; ids not listed here do nothing.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_login->clickLogin()
            R.id.iv_eye->{
                // An inputType equal to exactly text plus password counts as hidden, so the field
                // becomes visible. Any other value counts as visible and is set back to hidden.
                // The eye icon always follows the new state.
                if (findViewById<EditText>(R.id.login_password).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
                    findViewById<EditText>(R.id.login_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    findViewById<EditText>(R.id.login_password).requestFocus()
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.icon_eye_open)
                } else {
                    findViewById<EditText>(R.id.login_password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    findViewById<EditText>(R.id.login_password).requestFocus()
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.icon_eye_close)
                }
            }
            R.id.tv_register->{
                startActivity(Intent(getContext(), RegisterActivity::class.java))
            }
            R.id.tv_forget->{
                // Runs the same phone checks as login, but needs neither the agreement nor the
                // captcha. It passes the phone along with businessNumber under the buniss_num
                // extra.
                if (findViewById<EditText>(R.id.login_phone).text.isEmpty()) {
                    ToastUtil.ToastCenter(getContext(), "请输入手机号")
                    return
                }
                if (findViewById<EditText>(R.id.login_phone).length() != 11) {
                    ToastUtil.ToastCenter(getContext(), "请输入完整的手机号")
                    return
                }
                val intent = Intent(getContext(), ForgetPwdActivity::class.java)
                intent.putExtra("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
                intent.putExtra("buniss_num", businessNumber)
                startActivity(intent)
            }
            R.id.btn_mercjoin->{
                // Merchant sign-up, like login, is blocked until the agreement box is ticked.
                if (!findViewById<CheckBox>(R.id.cb_check).isChecked) {
                    ToastUtil.ToastCenter(this, "请勾选协议")
                    return
                }
                startActivity(Intent(getContext(), MerchantsJoinActivity::class.java))
            }
            R.id.iv_clear->{
                // Emptying the phone also fires afterTextChanged, which clears businessName.
                // Together with the next two lines this resets the typed account and the chosen
                // merchant.
                findViewById<EditText>(R.id.login_phone).setText("")
                findViewById<EditText>(R.id.login_password).setText("")
                businessNumber = ""
            }
        }
    }
}
