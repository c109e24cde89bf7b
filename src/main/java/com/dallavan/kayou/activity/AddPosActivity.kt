/*
 * Lets a merchant add a card terminal by typing or scanning its SN and posting it with the stored
 * merchant number. The scan icon opens CaptureActivity under SCAN_BACK once camera permission is
 * held, and onActivityResult copies the returned "result" extra into the SN field. The submit
 * button only checks that the trimmed SN is non-empty. submitNewPos then shows mTipDialog and
 * sends the request through OkGo, and every exit path, including the missing-merchant case,
 * dismisses that dialog before showing a toast.
 */
package com.dallavan.kayou.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.StatusBarUtil
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.zxing.activity.CaptureActivity
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * 添加终端
 */

class AddPosActivity : BaseActivity() {

    /**
     * Request code matched in onActivityResult, so only results from the scanner started here fill
     * the SN field.
     */
    private val SCAN_BACK = 1001


    override fun initLayout(): Int {
        return R.layout.activity_add_pos
    }


    override fun init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 23以上 状态栏文字变为深色
            this@AddPosActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            StatusBarUtil.setStatusBarColor(this, R.color.transparent)

        }
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).setText("商户增机")
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            //扫码
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_DENIED
            ) {
                // When permission is missing, only the system prompt is shown with request code 0;
                // the scanner opens on a later tap once the user has granted it.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    0
                )
            } else {
                startActivityForResult(Intent(this, CaptureActivity::class.java), SCAN_BACK)
            }
        }

        findViewById<Button>(R.id.submit).setOnClickListener {
            // Trimming drops every leading and trailing char up to space, so an SN of only
            // whitespace counts as empty; submitNewPos reads and trims the field again rather than
            // receiving this value.
            val sn = findViewById<EditText>(R.id.ed_sn).text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(sn)){
                ToastUtil.ToastShort(this,"请输入SN号")
            }else{
                submitNewPos()
            }
        }
    }
    //结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理扫描结果（在界面上显示）
        if (requestCode == SCAN_BACK && resultCode == Activity.RESULT_OK) {

            try {
                // If data is null the !! throws, the catch prints it and the SN field keeps its
                // old text.
                var bundle = data!!.getStringExtra("result")
                findViewById<EditText>(R.id.ed_sn).setText(bundle)
                LogUtils.d("扫描结果:$bundle")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }



    private fun submitNewPos(){
        // The dialog is shown before the merchant check, so the early return below has to dismiss
        // it itself.
        mTipDialog!!.show()

        /***
         * 获取商户编号
         */
        val business_number: String = BaseApplication.getInstance().get("business_number", "") as String
        // The merchant number comes from the app-wide store with an empty default; an empty value
        // means no login data, so nothing is sent.
        if (business_number.isNullOrEmpty()) {
            mTipDialog!!.dismiss()
            ToastUtil.ToastCenter(context,"商户号为空，请重新登陆！")
            return
        }

        OkGo.post<String>("https://api.example/pmsmerchantpos/posSubmitted.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
            .params("posNum",findViewById<EditText>(R.id.ed_sn).text.toString().trim())
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    LogUtils.d("addPos---"+s)
                    // The dialog is closed before parsing; a JSONException below shows the same
                    // toast as a failed request.
                    mTipDialog!!.dismiss()
                    // 返回数据

                    try {
                        val jsonObject = JSONObject(s)
                        val result = jsonObject.getString("responseData")
                        LogUtils.d(result)
                        val jsonObject1 = JSONObject(result)
                        // responseData is read as a string and parsed again, so a body like
                        // {"responseData":"{\"code\":\"0000\"}"} takes the success branch, while
                        // any other code shows that inner object's msg.
                        if (jsonObject1.getString("code") == "0000") {
                            ToastUtil.ToastShort(context,"操作成功!")
                            // On success the screen is left through the back-press path.
                            onBackPressed()
                        } else {
                            ToastUtil.ToastShort(context,jsonObject1.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtil.ToastCenter(context,"服务器异常")
                    }


                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    // Network or HTTP failures land here; closing the dialog makes the screen
                    // usable again.
                    mTipDialog!!.dismiss()
                    ToastUtil.ToastCenter(context,"服务器异常")
                }

            })

    }





}
