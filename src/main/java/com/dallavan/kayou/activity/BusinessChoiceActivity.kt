/*
 * Implements a screen for picking a resource pool through cascading province, city, area and mcc
 * lists plus a keyword box. Picking from a list, or pressing search, posts the selected codes and
 * shows the matching pools in the list. Tapping a pool sets it as the default for this merchant,
 * and a card shows the current default with a button to cancel it. The province, city, area and
 * mcc codes are fields that every search request reads. A picker clears the codes that depend on
 * it, and a city or area list cannot be opened until its parent code is set. One shared tip dialog
 * is shown while most requests run and is dismissed by each callback.
 */
package com.dallavan.kayou.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.AreaBean
import com.dallavan.kayou.Bean.FocusBean
import com.dallavan.kayou.Bean.MccBean
import com.dallavan.kayou.Bean.OrderBean
import com.dallavan.kayou.Bean.OrderCityBean
import com.dallavan.kayou.Bean.OrderProvinceBean
import com.dallavan.kayou.Bean.PoolBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.FocusAdapter
import com.dallavan.kayou.adapter.PoolAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Serves as its own click listener for the header, pickers and cancel button. It also receives
 * item clicks from both list adapters and layout passes of the result list.
 */
class BusinessChoiceActivity : BaseActivity(), View.OnClickListener, FocusAdapter.ItemClickListener, PoolAdapter.ItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Registered in init on the result list's tree observer and never removed, so this runs on
     * every layout pass. The dialogs close only once the list has a non-zero height, which happens
     * after an adapter with rows is attached.
     */
    override fun onGlobalLayout() {
        if (findViewById<RecyclerView>(R.id.order_list).height != 0) {
            closeProgressDialog()
            mTipDialog.dismiss()
        }
    }

    /**
     * Called by both FocusAdapter and PoolAdapter when a row is tapped. The id is sent as bussId
     * together with the stored business_number as mercNum.
     */
    override fun onItemClick(id: String, name: String) {
        if (id.isEmpty()) {
            ToastUtil.ToastShort(context, "资源池编号为空")
            return
        }

        // Shown before the request and dismissed first thing in either callback.
        mTipDialog.show()
        OkGo.post<String>("https://billing.example/customBilling/setDefaultMerchant.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("bussId", id)
                .execute(object : StringCallback() {
                    override fun onSuccess(t: String, call: Call?, response: Response?) {
                        mTipDialog.dismiss()
                        LogUtils.d("关注结果" + t)
                        val obj = JSONObject(t)
                        // This response is judged by its flag field, unlike the other handlers
                        // here, which read code. On "0000" the focused getter runs again, so the
                        // default-pool card is fetched and redrawn. Any other value is shown to
                        // the user as it stands.
                        if (obj.getString("flag")=="0000"){
                            focused
                            ToastUtil.ToastShort(context, "已关注")
                        }else{
                            ToastUtil.ToastShort(context, obj.getString("flag"))
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
    }

    override fun initLayout(): Int = R.layout.activity_business_choice
    /**
     * These codes are sent together by getSearchResourcePool. Each starts empty and is sent as an
     * empty string until a picker or the stored provinceCity value in init fills it.
     */
    private var provinceCode: String = ""
    private var areaCode: String = ""
    private var cityCode: String = ""
    private var mccCode: String = ""
    /**
     * Holds the trimmed text of the search box, refreshed at the start of each
     * getSearchResourcePool call.
     */
    private var mccNum: String = ""
    private var directPoolNum: String = ""
    /**
     * Only the province success handler assigns the backing lateinit list. Calling this before
     * that response arrives throws UninitializedPropertyAccessException.
     */
    fun getProvinceList(): List<OrderProvinceBean.ResponseBean> {
        return provinceList
    }

    fun setProvinceList(provinceList: List<OrderProvinceBean.ResponseBean>) {
        this.provinceList = provinceList
    }

    /**
     * Replaced on every successful province response. The province sheet's click handler reads it
     * by position, so the sheet and the list always match.
     */
    internal lateinit var provinceList:List<OrderProvinceBean.ResponseBean>

    /**
     * The province, city, area and mcc pickers are properties with a Unit getter, so merely
     * reading one of them sends its request and opens its sheet.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.top_back -> finish()
            // Choosing a new province makes the old city and area wrong. Both codes and both
            // labels are cleared before the province list is fetched. The province code itself
            // stays as it was until a new row is picked.
            R.id.tV_province -> {
                cityCode = ""
                findViewById<TextView>(R.id.tV_city).text = ""
                areaCode = ""
                findViewById<TextView>(R.id.tv_area).text = ""
                province
            }
            // A new city invalidates only the area, so the province code and label are kept.
            R.id.tV_city -> {
                areaCode = ""
                findViewById<TextView>(R.id.tv_area).text = ""
                city
            }
            // The area getter refuses to run while cityCode is empty, so opening it right after a
            // province change only shows a toast.
            R.id.tv_area -> area
        //自定义费率
            R.id.ll_fee -> {
                var intent = Intent(context, BusinessFeeActivity::class.java)
                startActivity(intent)
            }
        //行业类型
            R.id.tv_mcc -> mcc
        //取消关注
            R.id.tv_cancel -> {
                // Cancelling sends only the merchant number. On success the card is hidden and the
                // empty placeholder shown, without calling focused again.
                mTipDialog.show()
                OkGo.post<String>("https://billing.example/customBilling/cancelDefaultMerchant.action")
                        .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                        .params("telephone", "android")
                        .execute(object : StringCallback() {
                            override fun onSuccess(s: String, call: Call, response: Response) {
                                LogUtils.d(s)
                                mTipDialog.dismiss()
                                // Success is decided by the parsed code field; a body that is not
                                // JSON counts as a failure.
                                if (runCatching { JSONObject(s).getString("code") }.getOrNull() == "0000") {
                                    ToastUtil.ToastShort(context, "已取消")
                                    findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_none).visibility= View.VISIBLE
                                } else {
                                    ToastUtil.ToastShort(context, "取消失败")
                                }
                            }

                            override fun onError(call: Call?, response: Response?, e: Exception?) {
                                super.onError(call, response, e)
                                showErrorInfo(e!!, mTipDialog)
                            }
                        })
            }
        }
    }

    /**
     * Each read fetches the mcc list and shows it as a bottom sheet in server order. The sheet
     * position indexes straight back into that same response list.
     */
    private val mcc: Unit
        get() {
            mTipDialog.show()
            OkGo.post<String>("https://billing.example/customBilling/mcc.action")
                    .params("telephone", "android")
                    .execute(object : StringCallback() {
                        override fun onSuccess(t: String, call: Call?, response: Response?) {
                            mTipDialog.dismiss()
                            LogUtils.d(t)
                            val bean = Gson().fromJson(t, MccBean::class.java)
                            // Any code other than "0000" shows the server's msg. An empty list
                            // shows a toast and no sheet is built.
                            if (bean.code == "0000") {
                                val response = bean.response as List<MccBean.ResponseBean>
                                if (!response.isEmpty()) {
                                    val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
                                    for (i in response.indices) {
                                        builder.addItem(response[i].mccName)
                                    }
                                    builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                                        dialog.dismiss()
                                        mccCode = response[position].mccCode
                                        findViewById<TextView>(R.id.tv_mcc).text = response[position].mccName

                                        // Picking an mcc starts a search only once a province is
                                        // known. Without one it just stores mccCode, and a later
                                        // city, area or keyword search includes it.
                                        if (provinceCode.isNotEmpty()) {
                                            getSearchResourcePool()
                                        }
                                    }.build().show()
                                } else {
                                    ToastUtil.ToastShort(context, "没有查询到行业类型")
                                }
                            } else {
                                ToastUtil.ToastShort(context, bean.msg)
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                        }
                    })
        }

    /**
     * Wires every click and input listener, then starts the focused and defaultValue requests.
     * Stored location values are applied to the labels and codes while those requests are still in
     * flight.
     */
    override fun init() {
        findViewById<TextView>(R.id.top_title).setText(resource.getString(R.string.choice_business))
        initProgress()
        findViewById<ImageView>(R.id.top_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tV_province).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tV_city).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mcc).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_fee).setOnClickListener(this)
        // The list starts empty. defaultValue may fill it with a FocusAdapter, and each search
        // replaces it with a PoolAdapter.
        findViewById<RecyclerView>(R.id.order_list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The clear icon empties the search box. It hides itself directly as well as through the
        // text watcher, which would also hide it on empty text.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
            findViewById<ImageView>(R.id.iv_delete).setVisibility(View.GONE)
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Keeps the clear icon visible exactly while the search box has text.
            override fun afterTextChanged(editable: Editable?) {
                if (editable!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_delete).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.iv_delete).setVisibility(View.GONE)
                }
            }
        })
        // Only the IME search action starts a search, using whatever codes are set at that moment.
        // Returning false lets the keyboard's default handling run as well.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener (object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getSearchResourcePool()
                }
                return false
            }

        })
        // Both requests are asynchronous, so their responses arrive after the rest of init has
        // run. That means defaultValue's province and city names overwrite the stored labels set
        // just below.
        focused
        defaultValue
        // Registered after the requests are sent. The callbacks run on the main thread, so none
        // can attach an adapter before this listener is in place.
        findViewById<RecyclerView>(R.id.order_list).viewTreeObserver.addOnGlobalLayoutListener(this)
        // The stored bankpro and bankcity names only give the labels a value until the default
        // pool response replaces them.
        try {
            findViewById<TextView>(R.id.tV_province).text =  BaseApplication.getInstance().get("bankpro", "")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tV_province).text = ""
        }

        try {
            findViewById<TextView>(R.id.tV_city).text = BaseApplication.getInstance().get("bankcity", "")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tV_city).text = ""
        }

        // The stored value is expected in the form "P-C", which gives provinceCode P and cityCode
        // C. A value with no hyphen sets provinceCode to the whole string, then split[1] throws.
        // The empty catch swallows that, so cityCode keeps its previous value.
        try {
            val provinceCity = BaseApplication.getInstance().get("provinceCity", "")
            val split: List<String> = provinceCity.split("-")
            provinceCode = split[0]
            cityCode = split[1]
        } catch (e: Exception) {

        }
    }

    //获取默认商圈
    private val defaultValue: Unit
        get() {
            // Fetches the default resource pool for this merchant. The result sets the province
            // and city labels and fills the list, but it does not change any of the codes used by
            // search.
            mTipDialog.show()
            OkGo.post<String>("https://billing.example/customBilling/locationResourcePool.action")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .params("telephone", "android")
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            try {
                                mTipDialog.dismiss()
                            } catch (e: Exception) {

                            }

                            LogUtils.d(s)
                            try {

                                // Gson failures and missing fields both land in the outer catch,
                                // which shows a toast and closes both dialogs. Each label has its
                                // own catch, so a missing province or city blanks only that label.
                                val bean: OrderBean = Gson().fromJson(s, OrderBean::class.java)
                                try {
                                    findViewById<TextView>(R.id.tV_province).text = bean.province.getProvinceName()
                                } catch (e: Exception) {
                                    findViewById<TextView>(R.id.tV_province).text = ""
                                }

                                try {
                                    findViewById<TextView>(R.id.tV_city).text = bean.city.getName()
                                } catch (e: Exception) {
                                    findViewById<TextView>(R.id.tV_city).text = ""
                                }
                                // An empty pool leaves the list without an adapter, so its height
                                // can stay zero and onGlobalLayout will not close the dialogs. The
                                // adapter is built on a worker thread, but setAdapter runs through
                                // runOnUiThread because views may only be touched on the main
                                // thread.
                                if (!bean.resourcePool.isEmpty()) {
                                    Thread(Runnable {
                                        val adapter = FocusAdapter(context, bean.resourcePool, bean.province, bean.city)
                                        adapter.mItemClickListener = this@BusinessChoiceActivity
                                        runOnUiThread {
                                            findViewById<RecyclerView>(R.id.order_list).setAdapter(adapter)
                                        }
                                    }).start()
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtil.ToastShort(context, "获取默认资源池失败")
                                closeProgressDialog()
                                mTipDialog.dismiss()

                            }
                        }

                        // Besides the shared error display, this also closes the progress dialog
                        // that onGlobalLayout would otherwise close.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                            closeProgressDialog()

                        }
                    })
        }

    //获取区县
    private val area: Unit
        get() {
            // An area list only makes sense inside a city. It needs cityCode from the city picker
            // or from the stored provinceCity value in init.
            if (cityCode.isEmpty()) {
                ToastUtil.ToastShort(context, "请先选择城市")
                return
            }
            mTipDialog.show()
            OkGo.post<String>("https://billing.example/customBilling/area.action")
                    .params("telephone", "android")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .params("cityCode", cityCode)
                    .execute(object : StringCallback() {
                        override fun onSuccess(t: String, call: Call?, response: Response?) {
                            mTipDialog.dismiss()
                            LogUtils.d(t)
                            val bean = Gson().fromJson(t, AreaBean::class.java)
                            if (bean.code == "0000") {
                                val response = bean.response as List<AreaBean.ResponseBean>
                                if (response.isEmpty()) {
                                    ToastUtil.ToastShort(context, "没有查询到数据")
                                } else {
                                    val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
                                    for (i in response.indices) {
                                        builder.addItem(response[i].getArea())
                                    }
                                    // A picked area stores its areaCode and label, then searches
                                    // at once with the current province, city, mcc and keyword.
                                    builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                                        dialog.dismiss()
                                        var tid = response.get(position)
                                        areaCode = tid.areaCode
                                        findViewById<TextView>(R.id.tv_area).text = response.get(position).getArea()
                                        LogUtils.d("区编码--" + tid.citycode)
                                        getSearchResourcePool()
                                    }.build().show()
                                }
                            } else {
                                ToastUtil.ToastShort(context, bean.msg)
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                        }
                    })
        }

    //获取城市
    private val city: Unit
        get() {
            // Guards on provinceCode, which is set either by the province sheet or by the stored
            // value read in init.
            if (provinceCode.isEmpty()) {
                ToastUtil.ToastShort(context, "请先选择省份")
                return
            }
            mTipDialog.show()
            OkGo.post<String>("https://billing.example/customBilling/city.action")
                    .params("telephone", "android")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .params("province", provinceCode)
                    .execute(object : StringCallback() {
                        override fun onSuccess(t: String, call: Call?, response: Response?) {
                            mTipDialog.dismiss()
                            LogUtils.d(t)
                            val bean = Gson().fromJson(t, OrderCityBean::class.java)
                            if (bean.code == "0000") {
                                var response = bean.response as List<OrderCityBean.ResponseBean>
                                if (response.isEmpty()) {
                                    ToastUtil.ToastShort(context, "没有查询到数据")
                                } else {
                                    var builder = QMUIBottomSheet.BottomListSheetBuilder(context)
                                    for (i in response.indices) {
                                        builder.addItem(response[i].name)
                                    }
                                    // A picked city stores its code and label, then searches at
                                    // once. areaCode was already cleared when the city picker
                                    // opened.
                                    builder.setOnSheetItemClickListener { dialog, _, position, _ ->
                                        dialog.dismiss()
                                        var mBean = response.get(position)
                                        cityCode = mBean.cityCode
                                        findViewById<TextView>(R.id.tV_city).text = response.get(position).name
                                        LogUtils.d("市编码--" + mBean.cityCode)
                                        getSearchResourcePool()
                                    }.build().show()
                                }
                            } else {
                                ToastUtil.ToastShort(context, bean.msg)
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                        }
                    })
        }

    //获取省份
    private val province: Unit
        get() {
            // Unlike the city and area sheets, picking a province only stores its code and label
            // and starts no search. This happens because results are requested only after a city,
            // area, mcc or keyword narrows them.
            mTipDialog.show()
            OkGo.post<String>("https://billing.example/customBilling/province.action")
                    .params("telephone", "android")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .execute(object : StringCallback() {
                        override fun onSuccess(t: String?, call: Call?, response: Response?) {
                            mTipDialog.dismiss()
                            LogUtils.d(t)
                            val bean = Gson().fromJson(t, OrderProvinceBean::class.java)
                            if (bean.code == "0000") {
                                // Stored in the field instead of a local, and read back through
                                // getProvinceList by the sheet's click handler.
                                provinceList = bean.response as List<OrderProvinceBean.ResponseBean>
                                if (getProvinceList().isEmpty()) {
                                    ToastUtil.ToastShort(context, "没有查询到数据")
                                } else {
                                    val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
                                    for (i in getProvinceList().indices) {
                                        builder.addItem(getProvinceList().get(i).provinceName)
                                    }
                                    builder.setOnSheetItemClickListener { dialog, itemView, position, tag ->
                                        dialog.dismiss()

                                        provinceCode = getProvinceList().get(position).provinceCode
                                        findViewById<TextView>(R.id.tV_province).text = getProvinceList().get(position).provinceName
                                        LogUtils.d("省编码--" + getProvinceList().get(position).provinceCode)

                                    }.build().show()
                                }
                            } else {
                                ToastUtil.ToastShort(context, bean.msg)
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                        }
                    })
        }

    //商圈搜索
    fun getSearchResourcePool() {
        // Shared search path for the search key, the city and area sheets, and the mcc sheet when
        // a province is set. Every code is sent even when empty, and the search box text is reread
        // on each call.
        mTipDialog.show()
        mccNum = findViewById<EditText>(R.id.et_search).text.toString().trim()
        OkGo.post<String>("https://billing.example/customBilling/resourcePool.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .params("provinceCode", provinceCode)
                .params("cityCode", cityCode)
                .params("areaCode", areaCode)
                .params("mccCode", mccCode)
                .params("mccNum", mccNum)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call?, response: Response?) {
                        try {
                            mTipDialog.dismiss()
                        } catch (e: Exception) {
                        }

                        LogUtils.d(s)
                        val bean = Gson().fromJson(s, PoolBean::class.java)
                        if (bean.code == "0000") {
                            // An empty result hides the list, tells the user and returns, so the
                            // old adapter stays attached but off screen.
                            if (bean.response.isEmpty()) {
                                findViewById<RecyclerView>(R.id.order_list).setVisibility(View.GONE)
                                ToastUtil.ToastCenter(context, "未查询到商户")
                                return
                            }
                            if (bean.response.size == 0) {
                                ToastUtil.ToastCenter(context, "未查询到商户")
                            }
                            // A non-empty result makes the list visible again after an earlier
                            // empty search hid it. A new PoolAdapter replaces whatever adapter was
                            // attached, and its row clicks go to onItemClick.
                            findViewById<RecyclerView>(R.id.order_list).setVisibility(View.VISIBLE)
                            val adapter = PoolAdapter(context, bean.response)
                            adapter.mItemClickListener = this@BusinessChoiceActivity
                            findViewById<RecyclerView>(R.id.order_list).setAdapter(adapter)
                        } else {
                            // Any code other than "0000" leaves the list and its visibility as
                            // they were and shows the server's msg.
                            ToastUtil.ToastShort(context, bean.msg)
                        }
                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        showErrorInfo(e!!, mTipDialog)
                    }
                })
    }

    //已经关注查询
    private val focused: Unit
        get() {
            // Runs without the tip dialog and decides between the default-pool card and the empty
            // placeholder. It is called from init and again after a pool is set as default.
            OkGo.post<String>("https://billing.example/customBilling/searchDefaultBus.action")
                    .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                    .execute(object : StringCallback() {
                        override fun onSuccess(s: String, call: Call, response: Response) {
                            LogUtils.d("已关注商户 " + s)
                            // A body that contains the text code is treated as a no-default reply.
                            // The placeholder is shown only when that code is "0000", and any
                            // other code leaves both views as they were. A body without that text
                            // is parsed as a FocusBean and fills the card.
                            if (s.contains("code")) {
                                val obj = JSONObject(s)
                                if (obj.getString("code") == "0000") {
                                    findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_none).visibility = View.VISIBLE
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_none).visibility=View.GONE
                                val bean = Gson().fromJson(s, FocusBean::class.java)
                                val order = bean.searchDefault
                                findViewById<TextView>(R.id.business_name).setText("" + order.businessName)
                                findViewById<TextView>(R.id.pc).setText(order.provinceName + " " + order.cityName)
                                // For example, a countNumber of 12 shows as the count label, then
                                // 12, then the count unit. The volume line is built the same way
                                // from totalTransactionVolume.
                                findViewById<TextView>(R.id.count).setText("交易笔数：" + order.countNumber + " 笔")
                                findViewById<TextView>(R.id.money).setText("交易额：" + order.totalTransactionVolume + " 元")
                            }
                        }

                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            showErrorInfo(e!!, mTipDialog)
                            // On any request failure the card is hidden and the placeholder shown,
                            // the same as when no default exists.
                            findViewById<RelativeLayout>(R.id.ll_focused).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_none).visibility = View.VISIBLE
                        }
                    })
        }
}
