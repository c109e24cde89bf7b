/*
 * Loads one merchant's record from the server and fills this screen with its basic, settlement and
 * fee details, decrypting sensitive fields and showing them partly masked. The merchant number
 * comes from the application-wide store, and the same number keys both requests. A separate picker
 * dialog lists industry entries, filters them by a typed keyword, and sends the chosen code back
 * to the server in an encrypted request. The dialog's search handler, its click handler and the
 * save call share three fields: `flag`, `newChildList` and `mcc_cd`. `init` starts the load, while
 * the picker needs `industryDTOList` assigned before it opens.
 */
package com.dallavan.kayou.activity

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.CommonlyList
import com.dallavan.kayou.Bean.IndustryNumResponseDTO
import com.dallavan.kayou.Bean.InfoBean
import com.dallavan.kayou.Bean.MovePayList
import com.dallavan.kayou.Bean.WrntList
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.CardStringAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.HideNumberUtil
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Screen built on `BaseActivity`: `initLayout` supplies the layout, `init` wires the header, and
 * `getMTipDialog` is the shared busy dialog shown around each request.
 */
class InfoActivity : BaseActivity() {

    // 1 while the dialog list shows search results, 0 for the full list
    private var flag = 0
    /**
     * Code chosen in the picker; `saveMcc` reads it, so it must be set just before that call.
     */
    private var mcc_cd = ""
    /**
     * Full list shown by the picker; as a `lateinit`, reading it before assignment throws.
     */
    private lateinit var industryDTOList: List<IndustryNumResponseDTO>
    /**
     * Search results for the current dialog; list positions map into this list while `flag` is 1.
     */
    private lateinit var newChildList: ArrayList<IndustryNumResponseDTO>
    /**
     * Adapter for the picker list, swapped between the full and filtered lists by `setDatas`.
     */
    private lateinit var cardStringAdapter: CardStringAdapter

    override fun initLayout(): Int {
        return R.layout.activity_info
    }

    /**
     * Sets the title and back button, then fires the single network load; the views are filled
     * only later, in its callback.
     */
    override fun init() {
        val title: TextView = findViewById(R.id.top_title)
        title.text = "商户签约信息"
        val back: ImageView = findViewById(R.id.top_back)
        back.setOnClickListener { finish() }

        getInfoData()
    }

    /**
     * Builds and shows the picker, then wires search and selection so that a click saves the
     * chosen code and closes the dialog.
     */
    private fun showCode() {
        // Each opening starts in full-list mode, so a click position indexes `industryDTOList`
        // until a search runs.
        flag = 0
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.select_dialog, null)
        builder.setTitle("选择")
        builder.setView(dialogLayout)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        builder.setCancelable(true)
        dialog.show()
        val listView = dialogLayout.findViewById<ListView>(R.id.listView)
        val layout = dialogLayout.findViewById<RelativeLayout>(R.id.relative)
        val stationKeyWords = dialogLayout.findViewById<EditText>(R.id.station_key_words)
        val search = dialogLayout.findViewById<TextView>(R.id.search)
        val no_order = dialogLayout.findViewById<LinearLayout>(R.id.no_order)
        // A fresh result list per dialog, so matches from a previous opening cannot be picked by
        // position.
        newChildList = ArrayList()

        // Switches between the list area and the empty-state view, depending on whether there is
        // anything to show.
        if (industryDTOList.size != 0) {
            layout.visibility = View.VISIBLE
            no_order.visibility = View.GONE
        } else {
            layout.visibility = View.GONE
            no_order.visibility = View.VISIBLE
        }

        // The search button sets `flag` to 0 and restores the full list when the box is empty.
        // Otherwise it sets `flag` to 1 and shows only matching entries. Either way the keyboard
        // is then closed.
        search.setOnClickListener {
            if (stationKeyWords.text.toString() == "") {
                flag = 0
                cardStringAdapter.setDatas(industryDTOList)
            } else {
                flag = 1
                newChildList.clear()
                // Matching is a plain case-sensitive substring test on either field; for example,
                // the keyword "58" keeps an entry whose `mcccode` is "5812".
                for (i in industryDTOList) {
                    if (i.jylb.contains(stationKeyWords.text.toString()) || i.mcccode
                            .contains(stationKeyWords.text.toString())
                    ) {
                        newChildList.add(i)
                    }
                }
                // The empty-state view is driven by the filtered count, so a search with no hits
                // shows it over the list.
                if (newChildList.size == 0) {
                    no_order.visibility = View.VISIBLE
                } else {
                    no_order.visibility = View.GONE
                }
                cardStringAdapter.setDatas(newChildList)
            }
            val inputManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(stationKeyWords.windowToken, 0)
        }
        // Assigned after the search listener is set, which is fine because that listener reads the
        // field only when clicked, after this line has run. Passing 3 selects the adapter's
        // display mode, and the two nulls fill its other list slots.
        cardStringAdapter = CardStringAdapter(this, null, null, industryDTOList, 3)
        listView.setAdapter(cardStringAdapter)
        // The position refers to whichever list the adapter is showing, so `flag` chooses the
        // matching source list; using the full list after a search would pick the wrong entry.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (flag == 1) {
                    mcc_cd = newChildList[position].mcccode
                    saveMcc()
                } else {
                    mcc_cd = industryDTOList[position].mcccode
                    saveMcc()
                }
                dialog.dismiss()
            }
    }

    /**
     * Sends the merchant number and the code held in `mcc_cd` as one encrypted form field, then
     * shows the server's message. The busy dialog is dismissed on every path: success, error, or
     * an exception while the request is set up.
     */
    private fun saveMcc() {
        getMTipDialog().show()
        val map: MutableMap<String, String> = HashMap()
        map["mercNum"] = BaseApplication.getInstance()["business_number", ""]
        map["mccCode"] = mcc_cd
        // Gson turns the map into a flat object with the keys `mercNum` and `mccCode`; only this
        // JSON text is encrypted.
        val json = Gson().toJson(map)
        LogUtils.d(json)
        try {
            OkGo.post("https://api.payments.example/pmsmerchantinfo/updateMccCode.action")
                .params("requestData", Des3Util.encode(json))
                .execute(object : StringCallback() {
                    // The reply is a JSON object whose `responseData` string is itself encrypted
                    // JSON. It is decoded and parsed, and its `msg` is shown; any step failing
                    // gives the generic data-error toast.
                    override fun onSuccess(response: String, call: Call, response1: Response) {
                        getMTipDialog().dismiss()
                        try {
                            val data = Des3Util.decode(JSONObject(response).getString("responseData"))
                            LogUtils.d(data)
                            val jsonobject = JSONObject(data)
                            ToastUtil.ToastCenter(getContext(), jsonobject.getString("msg"))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastShort(getContext(), "数据异常")
                        }
                    }

                    // Network or HTTP failure: the busy dialog is closed and a server-error toast
                    // is shown, guarded so a failure while doing so is only logged.
                    override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                        super.onError(call, response, e)
                        try {
                            getMTipDialog().dismiss()
                            ToastUtil.ToastShort(getContext(), "服务器异常")
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            getMTipDialog().dismiss()
            ToastUtil.ToastShort(getContext(), "服务器异常")
        }

    }

    /**
     * Unlike the save call, this sends the merchant number unencrypted and receives plain JSON,
     * which Gson maps straight into `InfoBean`.
     */
    private fun getInfoData() {
        getMTipDialog().show()
        OkGo.post("https://api.payments.example/merController/findByMercNum.action")
            .params("mercNum", BaseApplication.getInstance()["business_number", ""])
            .execute(object : StringCallback() {
                override fun onSuccess(response: String, call: Call, response1: Response) {
                    getMTipDialog().dismiss()
                    LogUtils.d(response)
                    try {
                        val bean: InfoBean = Gson().fromJson(response, InfoBean::class.java)
                        // Only code "0000" fills the screen; any other code shows the server's
                        // `msg`. A parse or view exception anywhere below falls to the outer catch
                        // and its fetch-failed toast.
                        if (bean.code == "0000") {
                            val reportData = bean.response

                            /*基本信息*/
                            val business_number: TextView = findViewById(R.id.business_number)
                            business_number.text = reportData.mercNum
                            val business_name: TextView = findViewById(R.id.business_name)
                            business_name.text = reportData.mercName
                            // Each decrypted field sits in its own try with an empty catch, so one
                            // bad value leaves just that view unchanged while the rest still fill.
                            // The masking arguments differ per field: 1,0 for names, 6,4 for ID
                            // and card numbers, and 3,4 for phone numbers.
                            try {
                                val legal_name: TextView = findViewById(R.id.legal_name)
                                legal_name.text =
                                    HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(
                                    reportData.corporationName
                                ))
                            } catch (e: java.lang.Exception) {
                            }
                            try {
                                val id_numberText: TextView = findViewById(R.id.id_number)
                                id_numberText.text =
                                    HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(
                                    reportData.crpIdNo
                                ))
                            } catch (e: java.lang.Exception) {
                            }
                            try {
                                val phoneText: TextView = findViewById(R.id.phone)
                                phoneText.text =
                                    HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(reportData.phone))
                            } catch (e: java.lang.Exception) {
                            }
                            val business_code: TextView = findViewById(R.id.business_code)
                            business_code.text = reportData.mercName
                            val business_licence: TextView = findViewById(R.id.business_licence)
                            business_licence.text = reportData.taxCertId
                            val bianhao: TextView = findViewById(R.id.bianhao)
                            bianhao.text = reportData.mccCd
                            try {
                                val card_name: TextView = findViewById(R.id.card_name)
                                card_name.text = HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(
                                    reportData.settlementname))
                            } catch (e: java.lang.Exception) {
                            }
                            val card_bank_branch: TextView = findViewById(R.id.card_bank_branch)
                            card_bank_branch.text = reportData.bankname
                            // This decode has no try of its own, so an exception here reaches the
                            // outer catch, and every view after it keeps its layout default.
                            val bank_phone: TextView = findViewById(R.id.bank_phone)
                            bank_phone.text =
                                HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(
                                reportData.corporationPhone
                            ))
                            val card_fee: TextView = findViewById(R.id.card_fee)
                            card_fee.text = reportData.minAmount
                            val card_bank: TextView = findViewById(R.id.card_bank)
                            card_bank.text = reportData.headquartersbank
                            val province_city: TextView = findViewById(R.id.province_city)
                            // Province and city are joined with a hyphen, for example "A" and "B"
                            // give "A-B"; a null side appears as "null".
                            province_city.text = reportData.bankpro + "-" + reportData.bankcity
                            val card_number: TextView = findViewById(R.id.card_number)
                            try {
                                card_number.text =
                                    HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(
                                    reportData.clrMerc
                                ))
                            } catch (e: java.lang.Exception) {
                            }
                            val pay_type: TextView = findViewById(R.id.pay_type)
                            pay_type.text = reportData.cleartype

                            /*普通商户*/
                            val commonlyListBean: CommonlyList? = reportData.commonlyList
                            if (commonlyListBean == null) {
                                findViewById<LinearLayout>(R.id.ll_common)
                                    .visibility = (View.GONE)
                            } else {
                                if (commonlyListBean.T0creditCardFee
                                    == null
                                ) {
                                    findViewById<LinearLayout>(R.id.ll_common)
                                        .visibility = (View.GONE)
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_common)
                                        .visibility = (View.VISIBLE)
                                    val common_d0: TextView = findViewById(R.id.common_d0)
                                    // Only T0creditCardFee is checked before this. A null among
                                    // the other three fees appears as the literal "null".
                                    common_d0.text =
                                        "贷" + commonlyListBean.T0creditCardFee + "      借" + commonlyListBean.T0debitCardFee
                                    val common_d1: TextView = findViewById(R.id.common_d1)
                                    common_d1.text =
                                        "贷" + commonlyListBean.T1creditCardFee + "      借" + commonlyListBean.T1debitCardFee
                                }
                            }

                            // Same gating as the common-merchant section: only T0creditCardFee
                            // decides visibility.
                            val wrntListBean: WrntList? = reportData.wrntList
                            if (wrntListBean == null) {
                                findViewById<LinearLayout>(R.id.ll_double)
                                    .visibility = (View.GONE)
                            } else {
                                if (wrntListBean.T0creditCardFee
                                    == null
                                ) {
                                    findViewById<LinearLayout>(R.id.ll_double)
                                        .visibility = (View.GONE)
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_double)
                                        .visibility = (View.VISIBLE)
                                    val double_d0: TextView = findViewById(R.id.double_d0)
                                    double_d0.text =
                                        "贷" + wrntListBean.T0creditCardFee + "      借" + wrntListBean.T0debitCardFee
                                    val double_d1: TextView = findViewById(R.id.double_d1)
                                    double_d1.text =
                                        "贷" + wrntListBean.T1creditCardFee + "      借" + wrntListBean.T1debitCardFee
                                }
                            }
                            /*移动支付*/
                            val movePayListBean: MovePayList? = reportData.movePayList
                            // The mobile section hides only when all three rates are null. When
                            // shown, each of the three rows hides or fills on its own.
                            if (movePayListBean == null) {
                                findViewById<LinearLayout>(R.id.ll_mobile)
                                    .visibility = (View.GONE)
                            } else {
                                if (movePayListBean.zfb_pay
                                    == null && movePayListBean.wx_pay
                                    == null && movePayListBean.yun_pay
                                    == null
                                ) {
                                    findViewById<LinearLayout>(R.id.ll_mobile)
                                        .visibility = (View.GONE)
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_mobile)
                                        .visibility = (View.VISIBLE)
                                    if (movePayListBean.zfb_pay
                                        == null
                                    ) {
                                        val ll_zfb: LinearLayout = findViewById(R.id.ll_zfb)
                                        ll_zfb.visibility = View.GONE
                                    } else {
                                        val tv_alipay: TextView = findViewById(R.id.tv_alipay)
                                        // The rate string gets a percent sign appended, so "0.38"
                                        // displays as "0.38%".
                                        tv_alipay.text = movePayListBean.zfb_pay + "%"

                                    }
                                    if (movePayListBean.wx_pay
                                        == null
                                    ) {
                                        val ll_wechat: LinearLayout = findViewById(R.id.ll_wechat)
                                        ll_wechat.visibility = View.GONE
                                    } else {
                                        val tv_wechat: TextView = findViewById(R.id.tv_wechat)
                                        tv_wechat.text = movePayListBean.wx_pay + "%"
                                    }
                                    if (movePayListBean.yun_pay
                                        == null
                                    ) {
                                        val ll_thunder: LinearLayout = findViewById(R.id.ll_thunder)
                                        ll_thunder.visibility = View.GONE
                                    } else {
                                        val tv_thunder: TextView = findViewById(R.id.tv_thunder)
                                        tv_thunder.text = movePayListBean.yun_pay + "%"
                                    }
                                }
                            }
                        } else {
                            ToastUtil.ToastShort(getContext(), bean.msg)
                        }
                    } catch (e: java.lang.Exception) {
                        ToastUtil.ToastShort(getContext(), "获取失败")
                    }
                }

                // Request failure: the busy dialog is closed and a system-error toast is shown,
                // and the views keep their layout defaults.
                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    getMTipDialog().dismiss()
                    ToastUtil.ToastShort(getContext(), "系统异常")
                }
            })
    }
}
