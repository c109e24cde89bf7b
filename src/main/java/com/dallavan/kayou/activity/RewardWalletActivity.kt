/*
 * Shows the merchant's reward-wallet balance and withdraws all of it in one request. On start,
 * getBalanceData() posts the stored business_number, writes the returned balance into tv_balance
 * and remembers needSign. Submit then reads tv_balance as a BigDecimal; when it is above zero, it
 * either calls withdraw() directly or, if needSign is "1", first collects a signature from
 * PaintActivity. onActivityResult turns the saved signature image into Base64 in imageToBase64,
 * which withdraw() sends as signBase64 along with mercNum and the displayed amount. A "0000"
 * withdrawal reply leaves the screen through onBackPressed.
 */
package com.dallavan.kayou.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.signature.PaintActivity
import com.dallavan.kayou.utils.Base64Utils
import com.dallavan.kayou.utils.StatusBarUtil
import com.dallavan.kayou.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.orhanobut.logger.Logger
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_reward_wallet.*

class RewardWalletActivity : BaseActivity() {

    // Set only after a signature comes back; on the no-signature path it stays null, so withdraw()
    // then omits signBase64.
    var imageToBase64: String? = null
    // Holds whatever the balance reply reported and stays null until that reply arrives; only the
    // exact value "1" routes submit through signing.
    private var needSign: String? = null

    override fun init() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on and switches the status-bar icons
        // to dark for a light background; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            //状态栏透明
            StatusBarUtil.setStatusBarColor(this, R.color.transparent)
        }
        top_back.setOnClickListener { finish() }
        top_title.text = "创收业务钱包"
        getBalanceData()
        submit.setOnClickListener {
            // The amount is read back from the screen, so submit acts on the last balance shown.
            // For example, "0.00" compares equal to zero and gives the insufficient-balance toast,
            // while "0.01" proceeds.
            if(!TextUtils.isEmpty(tv_balance.text.toString()) && BigDecimal(tv_balance.text.toString()).compareTo(BigDecimal.ZERO) > 0){
                when(needSign){
                    "1" -> {
                        val intent = Intent(this, PaintActivity::class.java)
                        intent.putExtra("crop", true)
                        intent.putExtra("format", "JPG")
                        // Request code 100 ties this launch to the check in onActivityResult; the
                        // crop and format extras are passed along to PaintActivity.
                        startActivityForResult(intent, 100)
                    }
                    else -> withdraw()
                }

            }else{
                ToastUtil.ToastCenter(this.getContext(),"余额不足!")
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled signature, does nothing, so no
        // withdrawal is sent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val path = data?.getStringExtra("path")
            Logger.e("保存的地址是 $path")
            // The encoded image is kept in the field so that withdraw(), which takes no arguments,
            // can attach it.
            imageToBase64 = Base64Utils.imageToBase64(path)
            withdraw()
        }
    }

    private fun getBalanceData(){
        mTipDialog.show()
        /**  创收业务钱包查询  */
        val mercNum = BaseApplication.getInstance()["business_number", ""]
        // Without a stored merchant number no request is made; the dialog is closed here because
        // it was shown just above.
        if (mercNum.isEmpty()) {
            mTipDialog.dismiss()
            ToastUtil.ToastCenter(getContext(),"商户号为空，请重新登陆！")
            return
        }
        OkGo.post<String>("https://wallet-api.example/merController/rewardBalance.action")
                .params("mercNum", BaseApplication.getInstance()["business_number", ""])
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                        println(s)
                        mTipDialog.dismiss()
                        try {
                            val json = com.alibaba.fastjson.JSONObject.parseObject(s)
                            // A code other than "0000" passes silently: the dialog closes, and
                            // tv_balance and needSign keep their previous values.
                            if (json.getString("code") == "0000") {
                                try {
                                    // The inner try stops a malformed data object from reaching
                                    // the outer handler, so that case only logs and shows no
                                    // server-error toast.
                                    val obj = com.alibaba.fastjson.JSONObject.parseObject(json["data"].toString())
                                    val balance = obj.getString("balance")
                                    needSign = obj.getString("needSign")
                                    tv_balance.text = balance
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastCenter(this@RewardWalletActivity.getContext(),"服务器异常")
                        }
                    }

                    override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(this@RewardWalletActivity.getContext(),"服务器异常")
                    }
                })
    }
    /**  创收业务钱包提现  */
    private fun withdraw() {
        mTipDialog.show()
        val mercNum: String = BaseApplication.getInstance()["business_number", ""]
        // The same guard as in getBalanceData(); mTipDialog was already shown, so it is dismissed
        // before returning.
        if (mercNum.length == 0) {
            mTipDialog.dismiss()
            ToastUtil.ToastCenter(getContext(), "商户号为空，请重新登陆！")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["mercNum"] = BaseApplication.getInstance()["business_number", ""]
        // The full displayed balance is the amount withdrawn; there is no separate input for a
        // smaller sum.
        params["txAmt"] = tv_balance.text.toString()
        // isNullOrBlank skips both the never-signed null and an empty encoding, so the key is sent
        // only with real content.
        if(!(imageToBase64.isNullOrBlank())){
            params["signBase64"] = imageToBase64!!
        }
        OkGo.post<String>("https://wallet-api.example/merController/walletWithdrawal.action")
                .params(params).execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                        println(s)
                        mTipDialog.dismiss()
                        try {
                            val json = com.alibaba.fastjson.JSONObject.parseObject(s)
                            if (json.getString("code") == "0000") {
                                ToastUtil.ToastShort(this@RewardWalletActivity.getContext(),"操作成功!")
                                // After a successful withdrawal this leaves the screen, so the
                                // balance is fetched again only on the next visit.
                                this@RewardWalletActivity.onBackPressed()
                            } else {
                                // Failure text here comes from the message key, unlike the msg key
                                // that the registration screen reads.
                                ToastUtil.ToastShort(this@RewardWalletActivity.getContext(),json.getString("message"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastCenter(this@RewardWalletActivity.getContext(),"服务器异常")
                        }
                    }

                    override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(this@RewardWalletActivity.getContext(),"服务器异常")
                    }
                })

    }

    override fun initLayout(): Int =R.layout.activity_reward_wallet

}
