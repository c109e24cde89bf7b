/*
 * Shows the merchant's bound cards for one of two bind types and lets the user search, open or
 * unbind them. init reads the bind type from the launching intent, then sets the title and list
 * layout. getList_2 posts a Des3-encoded request, decodes the reply and replaces list with a new
 * WalletAdapter, whose taps come back to oncLick and onLongcLick. A long press runs unbindCard,
 * which removes the row locally only after the server answers code 0000. The list reloads on every
 * onResume and after a search, and each request shows the tip dialog until it finishes.
 */
package com.dallavan.kayou.activity

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.BunissShowBean
import com.dallavan.kayou.Bean.CreditCardBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.WalletAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

class WalletActivity : BaseActivity(), View.OnClickListener, WalletAdapter.ItemClickListener {
    private var bindType = 0 //0：信用卡提额 1：磁条卡认证
    /**
     * Card rows from the last successful getList_2; it stays unset until that first reply arrives,
     * and it is the list handed to the adapter.
     */
    lateinit var list: MutableList<CreditCardBean.ResponseBean>
    private var mLp: WindowManager.LayoutParams? = null
    private var mName = ""
    private var mCardNo = ""
    private var mRepaymentDay = ""


    override fun onLongcLick(position: Int) {
        unbindCard(position)
    }

    /**
     * Declared as a Kotlin object, so the flag is one process-wide value rather than one per
     * activity; here only onRestart reads and clears it.
     */
    object LIST {
        var isRefresh = false
    }

    override fun oncLick(position: Int) {
        val bean = list[position]
        val intent = Intent(context, CardDetailActivity::class.java)
        // Card numbers arrive Des3-encoded in the bean, so they are decoded before being handed to
        // the detail screen.
        intent.putExtra("cardnum", Des3Util.decode(bean.cardNum))
        intent.putExtra("phone", bean.cardPhone)
        intent.putExtra("bank_name", bean.bankName)
        intent.putExtra("name", bean.cardName)
        startActivity(intent)
    }

    private fun unbindCard(position: Int) {
        getMTipDialog().show()
        try {
            val bean = list[position]
            val map: MutableMap<String, String> = HashMap()
            map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
            // The unbind request carries the plain card number, decoded from the bean, inside the
            // encoded requestData.
            map["cardNum"] = Des3Util.decode(bean.cardNum)
            val requestData = Gson().toJson(map)
            val interfaceName = "https://api.pay-service.example/quickbindcard/unbindCard.action"
            OkGo.post<String>(interfaceName)
                    .params("requestData", Des3Util.encode(requestData))
                    .execute(object : StringCallback() {
                        override fun onSuccess(result: String, call: Call, response: Response) {
                            getMTipDialog().dismiss()
                            LogUtils.d(result)
                            // Unlike getList_2, this reply is parsed as-is, without unwrapping a
                            // Des3-encoded responseData field.
                            val bean = Gson().fromJson(result, BunissShowBean::class.java)

                            if (bean.code == "0000") {
                                // Removes the row at the position captured when the long press
                                // happened; with three cards and position 1, two remain and the
                                // adapter built on this list is told to redraw.
                                list.removeAt(position)
                                if (list.isNotEmpty()) {
                                    findViewById<RecyclerView>(R.id.card_list).adapter?.notifyDataSetChanged()
                                } else {
                                    // An empty list hides the RecyclerView instead of redrawing
                                    // it; a later non-empty getList_2 makes it visible again.
                                    findViewById<RecyclerView>(R.id.card_list).visibility = View.GONE
                                }
                            } else {
                                ToastUtil.ToastShort(context, bean.msg)
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, getMTipDialog())
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_back -> finish()

            R.id.wallet_add -> {
                // bindType 0 opens the limit screen, and any other value opens card
                // authentication.
                if (bindType==0){
                    startActivity(Intent(context,D0LimitActivity::class.java))
                }else{
                    startActivity(Intent(context,AuthCardActivity::class.java))
                }

            }


            R.id.tv_search -> {
                try {
                    // The trimmed search text is Des3-encoded once and the same value is stored in
                    // all three fields; an encoding failure is swallowed and the list is still
                    // requested.
                    mRepaymentDay = Des3Util.encode(findViewById<EditText>(R.id.et_search).text.toString().trim())
                    mCardNo = mRepaymentDay
                    mName = mCardNo
                } catch (e: Exception) {
                }
                getList_2()

            }
        }
    }

    override fun init() {
        val back = findViewById<ImageView>(R.id.top_back)
        back.setOnClickListener(this@WalletActivity)
        findViewById<ImageView>(R.id.wallet_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // When the extra is missing it defaults to 0, so the credit-limit title and add screen are
        // used.
        bindType = intent.getIntExtra("bindType", 0)
        if(bindType==0){
            findViewById<TextView>(R.id.top_title).text = "信用卡提额"
        }else{
            findViewById<TextView>(R.id.top_title).text = "磁条卡认证"

        }
        findViewById<RecyclerView>(R.id.card_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    private fun getList_2() {
        getMTipDialog().show()
        val map: MutableMap<String, String> = HashMap()
        map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
        map["cardValue"] = findViewById<EditText>(R.id.et_search).text.toString()
        map["bindType"] = bindType.toString()
        val requestData = Gson().toJson(map)
        OkGo.post<String>("https://api.pay-service.example/quickbindcard/getQuickBindCardList.action").params("requestData", Des3Util.encode(requestData)).execute(object : StringCallback() {
            override fun onSuccess(result: String, call: Call, response: Response) {
                getMTipDialog().dismiss()
                // The real payload sits Des3-encoded in the responseData field of the outer JSON,
                // so it is decoded before Gson parses it.
                val r = Des3Util.decode(JSONObject(result).getString("responseData"))
                LogUtils.d(r)
                val bean = Gson().fromJson(r, CreditCardBean::class.java)
                if (bean.code=="0000") {
                    // Each successful load replaces list and builds a fresh adapter rather than
                    // updating the old one.
                    list = bean.response as MutableList<CreditCardBean.ResponseBean>
                    if (list.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.card_list).visibility = View.VISIBLE
                        val adapter = WalletAdapter(context, list)
                        adapter.mItemClickListener = this@WalletActivity
                        findViewById<RecyclerView>(R.id.card_list).adapter = adapter
                    } else {
                        findViewById<RecyclerView>(R.id.card_list).visibility = View.GONE
                    }
                } else {
                    ToastUtil.ToastShort(context, bean.msg)
                }

            }

            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                showErrorInfo(e!!, getMTipDialog())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen returns to the foreground, so changes made on screens
        // opened from here show up.
        getList_2()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs before onResume, so when the flag is set the list is requested here and
        // again in onResume; the flag is cleared after the call.
        if (LIST.isRefresh) {
            getList_2()
            LIST.isRefresh = false
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_wallet
    }
}
