/*
 * Shows the merchant's settlement bank card and lets the user start a card change. init wires the
 * buttons and calls getBankData, which posts the merchant number kept in BaseApplication and fills
 * the views from the reply's "response" object: masked number, bank name, holder name, icon,
 * status text and a background tint chosen by getBgColor. The reply's CRP_ID_NO is stored in id
 * and passed to ChangeCardActivity, and a RESULT_OK from that screen closes this one. mTipDialog
 * is shown before the request and dismissed on both the success and the error callback.
 */
package com.dallavan.kayou.activity

import am.widget.shapeimageview.ShapeImageView
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.HideNumberUtil
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CardManageActivity : BaseActivity() {
    /**
     * Null until getBankData succeeds, so tapping the change button before the reply arrives sends
     * a null "id" extra.
     */
    var id:String? = null

    override fun initLayout(): Int {
        return R.layout.activity_card_manage
    }


    override fun init() {
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.bt_change).setOnClickListener {
            val intent = Intent(this,ChangeCardActivity::class.java)
            intent.putExtra("id",id)
            // Request code 1001 is the one onActivityResult checks for.
            startActivityForResult(intent,1001)
        }
        findViewById<TextView>(R.id.top_title).setText("我的银行卡")
        getBankData()
    }

    /**
     * Leaves this screen only when the change screen reports RESULT_OK for request 1001; a
     * cancelled or failed change keeps the old card shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode ==1001&& resultCode == RESULT_OK){
            onBackPressed()
        }
    }


    private fun getBankData() {
        mTipDialog.show()
        OkGo.post<String>("https://pay-server.example/merController/selectAccCardInfoBymercNum.action")
            .params("mercNum", BaseApplication.getInstance().get("business_number" ,""))
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    mTipDialog.dismiss()
                    LogUtils.d(s)
                    try {
                        val jsonobject = JSONObject(s)
                        // Using the get operator yields Any, so this is an equals check against
                        // "0000"; a missing "code" key throws JSONException and lands in the catch
                        // below.
                        if (jsonobject["code"] == "0000") {
                            // Only JSONException is caught, so a "response" value that is not a
                            // JSON object fails this cast outside that handler.
                            val jsonObject = jsonobject["response"] as JSONObject

                            // The arguments 6 and 4 go to hideCardNo with the raw CLR_MERC value;
                            // the result is what the user sees, not the full number.
                            findViewById<TextView>(R.id.bank_number).setText(HideNumberUtil.hideCardNo(6, 4, jsonObject.getString("CLR_MERC")))
                            findViewById<TextView>(R.id.bank_name).setText(jsonObject.getString("HEADQUARTERSBANK"))
                            id = jsonObject.getString("CRP_ID_NO")
                            // The tint uses SRC_IN, so the layout's background keeps its shape but
                            // takes on the single colour returned by getBgColor.
                            findViewById<LinearLayout>(R.id.ll_bg).background.setColorFilter( ContextCompat.getColor(context, getBgColor(jsonObject.getString("HEADQUARTERSBANK"))), PorterDuff.Mode.SRC_IN)
                            val iconUrl = jsonObject.getString("iconUrl")
                            findViewById<TextView>(R.id.bank_person_name).setText(HideNumberUtil.hideCardNo(1, 0, jsonObject.getString("SETTLEMENTNAME")))
                            getIvBg(jsonObject.getString("HEADQUARTERSBANK"),findViewById<ImageView>(R.id.iv_bg))
                            if (TextUtils.isEmpty(iconUrl)) {
                                Glide.with(context as Activity).load(R.mipmap.ic_launcher).into(findViewById<ShapeImageView>(R.id.bank_icon))
                            } else {

                                // A non-empty iconUrl is treated as a path on the payment server
                                // and appended to its base address.
                                Glide.with(context as Activity).load("https://pay-server.example/$iconUrl").into(findViewById<ShapeImageView>(R.id.bank_icon))
                            }

                            val status = jsonObject.getString("status")
                            // Statuses "0" and "1" show the same pending text, "3" shows the
                            // rejected text, and "2" or any other value clears the label.
                            when(status){
                                "0"->{findViewById<TextView>(R.id.bank_status).setText("新卡审核中，将继续使用原卡结算")}
                                "1"->{findViewById<TextView>(R.id.bank_status).setText("新卡审核中，将继续使用原卡结算")}
                                "2"->{findViewById<TextView>(R.id.bank_status).setText("")}
                                "3"->{findViewById<TextView>(R.id.bank_status).setText("新卡审核驳回，将继续使用原卡结算或重新变更")}
                                else ->{findViewById<TextView>(R.id.bank_status).setText("")}
                            }


                        } else {
                            ToastUtil.ToastShort(context, jsonobject.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtil.ToastShort(context, "服务器异常")
                        mTipDialog.dismiss()
                    }

                }

                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    ToastUtil.ToastShort(context, "服务器异常")
                    mTipDialog.dismiss()
                }
            })
    }

    private fun getIvBg(bankName:String, ivBg: ImageView) {
        ivBg.setImageResource(R.drawable.yinlian2)
    }

    private val blueColor = arrayOf("中国建设银行","交通银行","兴业银行","中国民生银行","浦发银行","天津银行","广东发展银行","齐鲁银行","威海市商业银行","上海银行")
    private val redColor = arrayOf("中国银行","华夏银行","中国人民银行","招商银行","广发银行","大连银行","青岛银行","中信银行","北京银行","中国工商银行","南京银行")
    private val greenColor = arrayOf("中国农业发展银行","中国农业银行","中国信合","中国邮政储蓄银行","烟台银行","日照银行")
    private val yellowColor = arrayOf("宁波银行","浙商银行","平安银行","恒丰银行")
    private val violetColor = arrayOf("中国光大银行")

    /**
     * Checks each list in a fixed order (blue, red, green, yellow, violet) and returns at the
     * first entry that contains the given name. An exact name such as "交通银行" gives card_blue, and
     * a shorter name that is part of an entry also matches, so "银行" hits "中国建设银行" first and gives
     * blue. A name found in no list falls back to card_green.
     */
    private fun getBgColor(name:String):Int{
        blueColor.forEach { item ->
            if (item.contains(name)){
                return R.color.card_blue
            }
        }
        redColor.forEach { item ->
            if (item.contains(name)){
                return R.color.card_red
            }
        }
        greenColor.forEach { item ->
            if (item.contains(name)){
                return R.color.card_green
            }
        }
        yellowColor.forEach { item ->
            if (item.contains(name)){
                return R.color.card_yellow
            }
        }
        violetColor.forEach { item ->
            if (item.contains(name)){
                return R.color.card_violet
            }
        }

        return R.color.card_green
    }

}
