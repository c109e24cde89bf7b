/*
 * Lets a merchant review and update its store name, industry code and three photos, then submits
 * the change to the server. init wires up the three photo slots, the industry field and the submit
 * button. It then calls requestUserData, which fills the form from the server's stored record and
 * keeps that record in cresponse. Photos from the camera or gallery are compressed, shown and kept
 * as Base64 in the three *_base64 fields, and the industry picker writes mcc_cd and mcc_name. On
 * submit, filter compares the form against cresponse, and submitChange uses the same comparison to
 * choose changeType and which photo values to send.
 */
package com.dallavan.kayou.activity

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.CResponse
import com.dallavan.kayou.Bean.CodeBean
import com.dallavan.kayou.Bean.IndustryNumResponseDTO
import com.dallavan.kayou.Bean.YinlianInfoBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.CodeAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Base64Utils
import com.dallavan.kayou.utils.FastJsonUtils
import com.dallavan.kayou.utils.GlideEngine
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import java.io.File
import kotlinx.android.synthetic.main.activity_change_name.*
import org.json.JSONException
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class ChangeNameActivity : BaseActivity() {

    /**
     * Industry code now chosen in the form. It is set from the stored record when the info request
     * succeeds and replaced by each pick in the industry dialog. filter reads it only after
     * cresponse is set, and the success handler assigns both together.
     */
    private lateinit var mcc_cd: String
    /**
     * Record returned by the info request, assigned only on code 0000. filter and submitChange
     * compare the edited name and industry against it, and it supplies the stored photo URLs for
     * an unchanged submit.
     */
    lateinit var cresponse: CResponse
    /**
     * Request tags for the three photo slots. The single-digit values mark a camera capture and
     * the matching *_CHOICE values a gallery pick, so the result handlers can tell which image
     * view and Base64 field a photo belongs to.
     */
    val MTZZP = 5
    val MTZZP_CHOICE = 55
    val DPQJZP = 6
    val DPQJZP_CHOICE = 66
    val SCSFZ = 7
    val SCSFZ_CHOICE = 77
    /**
     * This is 1 while the industry list shows search results from newChildList, and 0 while it
     * shows the full list. Each opening of the dialog starts from the full list.
     */
    private var flag = 0
    /**
     * Base64 of newly picked photos. They stay null until the user picks one, because loading the
     * stored record only displays the server images and does not fill these fields.
     */
    var mtzzp_base64: String? = null
    var dpqjzp_base64: String? = null
    var scsfz_base64: String? = null
    /**
     * Full industry list from the latest findMcc response, replaced on each tap of the industry
     * field.
     */
    private lateinit var industryDTOList: List<IndustryNumResponseDTO>
    /**
     * Matches from the last non-empty search, rebuilt in place by the search button. Item clicks
     * index into it while flag is 1.
     */
    private var newChildList: ArrayList<IndustryNumResponseDTO> = ArrayList()

    override fun init() {
        // Leaves the screen without saving anything.
        top_back.setOnClickListener {
            finish()
        }
        top_title.text = "商户信息更新"
        // Each photo slot opens a two-item sheet: position 0 captures with the camera and position
        // 1 picks from the gallery. The sheet is dismissed before the picker starts, and the tag
        // passed on routes the result back to this slot.
        fl_mtzzp.setOnClickListener {
            QMUIBottomSheet.BottomListSheetBuilder(this)

                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(object :
                    QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(
                        dialog: QMUIBottomSheet,
                        itemView: View?,
                        position: Int,
                        tag: String?
                    ) {
                        dialog.dismiss()
                        when (position) {
                            0 -> {
                                takePhoto(MTZZP)
                            }

                            1 -> {
                                choicePhoto(MTZZP_CHOICE)
                            }
                        }
                    }
                })
                .build().show()
        }
        // Same sheet as above, routed to the dpqjzp slot through DPQJZP or DPQJZP_CHOICE.
        fl_dpqjzp.setOnClickListener {
            QMUIBottomSheet.BottomListSheetBuilder(this)

                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(object :
                    QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(
                        dialog: QMUIBottomSheet,
                        itemView: View?,
                        position: Int,
                        tag: String?
                    ) {
                        dialog.dismiss()
                        when (position) {
                            0 -> {
                                takePhoto(DPQJZP)
                            }

                            1 -> {
                                choicePhoto(DPQJZP_CHOICE)
                            }
                        }
                    }
                })
                .build().show()
        }
        // Same sheet again, routed to the scsfz slot through SCSFZ or SCSFZ_CHOICE.
        fl_scsfz.setOnClickListener {
            QMUIBottomSheet.BottomListSheetBuilder(this)

                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(object :
                    QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(
                        dialog: QMUIBottomSheet,
                        itemView: View?,
                        position: Int,
                        tag: String?
                    ) {
                        dialog.dismiss()
                        when (position) {
                            0 -> {
                                takePhoto(SCSFZ)
                            }

                            1 -> {
                                choicePhoto(SCSFZ_CHOICE)
                            }
                        }
                    }
                })
                .build().show()
        }

        // Fetches the industry list afresh on every tap. The picker dialog opens only after the
        // list arrives.
        tv_industry_number.setOnClickListener {

            findMcc()
        }

        submit.setOnClickListener {
            if (filter()) {
                submitChange()
            }
        }
        // The stored record is requested after all listeners are set. Until it returns, cresponse
        // is unset and filter rejects every submit.
        requestUserData()
    }

    /**
     * Loads the merchant's stored info for the business number kept by BaseApplication. With a
     * blank number it returns at once, without the progress dialog. In that case cresponse stays
     * unset, so every submit is stopped by filter.
     */
    private fun requestUserData() {
        val business_number =
            BaseApplication.getInstance().get("business_number", "")
        if (business_number.isBlank()) {
            return
        }
        getMTipDialog().show()
        val map: HashMap<String, String> = HashMap()
        map["mercNum"] = business_number
        OkGo.post("https://api.merchant.example/pmsmerchantinfo/yinlianInfo.action")
            .params(map)
            .execute(object : StringCallback() {
                override fun onSuccess(
                    s: String,
                    call: okhttp3.Call,
                    response: okhttp3.Response
                ) {
                    // The dialog is dismissed before parsing, so it closes even if parsing throws.
                    getMTipDialog().dismiss()
                    LogUtils.d(TAG + s)
                    try {
                        val yunlianBean = Gson().fromJson(s, YinlianInfoBean::class.java)
                        // Only code 0000 fills the form. Any other code shows the server's msg and
                        // leaves cresponse unset.
                        if (yunlianBean.code == "0000") {
                            cresponse = yunlianBean.response
                            name_pre.text = yunlianBean.response.mercNamePre
                            mcc_name.text = yunlianBean.response.mccName
                            mcc_cd = yunlianBean.response.mccCd
                            // The industry field shows code and name joined by a dash, so code
                            // 1234 with name X gives 1234-X. The picker dialog writes the same
                            // format.
                            tv_industry_number.text =
                                yunlianBean.response.mccCd + "-" + yunlianBean.response.mccName
                            // Prefills the editable part of the name with the stored midName, so
                            // an untouched form compares equal in filter and submitChange.
                            et_name.setText(yunlianBean.response.midName)
                            // Shows the stored photos from the URLs in the record. The *_base64
                            // fields stay null, so changing the name or industry still needs
                            // freshly picked photos.
                            Glide.with(this@ChangeNameActivity).load(yunlianBean.response.scsfz)
                                .into(iv_scsfz)
                            Glide.with(this@ChangeNameActivity).load(yunlianBean.response.mtzzp)
                                .into(iv_mtzzp)
                            Glide.with(this@ChangeNameActivity).load(yunlianBean.response.dpqjzp)
                                .into(iv_dpqjzp)

                        } else {
                            ToastUtil.ToastShort(context, yunlianBean.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("系统异常了" + e.message)
                    }
                }

                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    getMTipDialog().dismiss()
                    ToastUtil.ToastShort(context, "系统异常")
                }
            })
    }

    /**
     * Layout whose views the synthetic imports bind, such as et_name and iv_mtzzp.
     */
    override fun initLayout(): Int = R.layout.activity_change_name

    /**
     * Opens the camera and routes the compressed shot to the slot named by idcardFrunt, which is
     * MTZZP, DPQJZP or SCSFZ here. Any other value changes nothing after compression.
     */
    private fun takePhoto(idcardFrunt: Int) {
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}

                        override fun onSuccess(source: String, compressFile: File) {
                            call?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String, e: Throwable) {
                            // On failure the callback gets a null compressed path. onResult acts
                            // only when compressPath is non-empty.
                            call?.onCallback(source, null)
                        }
                    }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // Only the first item is used, and only when compression gave a path. The
                    // Base64 is taken from the compressed file, not the original.
                    if (result.isNotEmpty() && !TextUtils.isEmpty(result[0].compressPath)) {
                        Logger.e("  aaaa  $idcardFrunt")
                        val base64 = Base64Utils.imageToBase64(result[0].compressPath)
                        // The tag picks the slot. Its image view, Base64 field and tv_bot marker
                        // are updated together.
                        if (idcardFrunt == MTZZP) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_mtzzp)
                            mtzzp_base64 = base64
                            this@ChangeNameActivity.tv_bot1.visibility = View.VISIBLE
                        } else if (idcardFrunt == DPQJZP) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_dpqjzp)
                            dpqjzp_base64 = base64
                            this@ChangeNameActivity.tv_bot2.visibility = View.VISIBLE
                        } else if (idcardFrunt == SCSFZ) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_scsfz)
                            scsfz_base64 = base64
                            this@ChangeNameActivity.tv_bot3.visibility = View.VISIBLE
                        }

                    }

                }

                // Cancelling leaves the slot's earlier photo and Base64 unchanged.
                override fun onCancel() {
                }

            })
    }


    /**
     * Gallery counterpart of takePhoto. It allows at most one image, draws thumbnails through
     * GlideEngine and uses the same compression. It routes by the *_CHOICE tags, which fill the
     * same views and fields as the camera tags.
     */
    private fun choicePhoto(idcardBack: Int) {
        Logger.e("  aaaa  $idcardBack")
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}

                        override fun onSuccess(source: String, compressFile: File) {
                            call?.onCallback(source, compressFile.absolutePath)
                        }

                        override fun onError(source: String, e: Throwable) {
                            call?.onCallback(source, null)
                        }
                    }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // Same guard as the camera path: first item only, with a non-empty compressed
                    // path.
                    if (result.isNotEmpty() && !TextUtils.isEmpty(result[0].compressPath)) {
                        val base64 = Base64Utils.imageToBase64(result[0].compressPath)
                        if (idcardBack == MTZZP_CHOICE) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_mtzzp)
                            mtzzp_base64 = base64
                            this@ChangeNameActivity.tv_bot1.visibility = View.VISIBLE
                        } else if (idcardBack == DPQJZP_CHOICE) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_dpqjzp)
                            dpqjzp_base64 = base64
                            this@ChangeNameActivity.tv_bot2.visibility = View.VISIBLE
                        } else if (idcardBack == SCSFZ_CHOICE) {
                            Glide.with(this@ChangeNameActivity).load(result[0].compressPath)
                                .into(this@ChangeNameActivity.iv_scsfz)
                            scsfz_base64 = base64
                            this@ChangeNameActivity.tv_bot3.visibility = View.VISIBLE
                        }
                    }

                }

                // Cancelling keeps whatever the slot held before.
                override fun onCancel() {
                }

            })
    }

    /**
     * Returns true with no further checks when the name equals the stored midName and the industry
     * is the stored one. Only a changed name or industry must come with a name of 2 to 3
     * characters and both the storefront and the in-store photo. The ID photo is never required
     * here. Until the info request has returned code 0000 and assigned cresponse, it shows the
     * load failure toast and returns false.
     */
    fun filter(): Boolean {
        // An empty name is rejected before the cresponse check, so this toast appears even when
        // the record never loaded.
        if (et_name.text.toString() == "") {
            ToastUtil.ToastShort(this, "请输入修改的商户名称")
            return false
        }
        if (!this::cresponse.isInitialized) {
            ToastUtil.ToastShort(this, "系统异常")
            return false
        }
        if (et_name.text.toString() != cresponse.midName || mcc_cd != cresponse.mccCd) {
            // Lengths count the raw text, including spaces that submitChange later trims. " ab "
            // has 4 characters and fails here, although "ab" would pass.
            if (et_name.text.toString().length < 2) {
                ToastUtil.ToastShort(this, "修改的商户名称不少于2个字")
                return false
            }
            if (et_name.text.toString().length > 3) {
                ToastUtil.ToastShort(this, "修改的商户名称不多于3个字")
                return false
            }
            if (TextUtils.isEmpty(mtzzp_base64)) {
                ToastUtil.ToastShort(this, "请上传门头照")
                return false
            }
            if (TextUtils.isEmpty(dpqjzp_base64)) {
                ToastUtil.ToastShort(this, "请上传店内全景照")
                return false
            }
        }
        return true
    }

    /**
     * Downloads the full industry code list with no parameters. The code is read through CodeBean,
     * then the raw text is parsed again to take response.list into industryDTOList before the
     * dialog opens. Any other code shows msg centered.
     */
    private fun findMcc() {
        getMTipDialog().show()
        OkGo.post("https://api.merchant.example/pmsmcc/findByMCC.action")
            .execute(object : StringCallback() {
                override fun onSuccess(t: String, call: okhttp3.Call?, response: okhttp3.Response?) {
                    getMTipDialog().dismiss()
                    LogUtils.d(t)
                    val fromJson = Gson().fromJson(t, CodeBean::class.java)
                    if (fromJson.code == "0000") {
                        val jsonObject = JSONObject(t)
                        val response = jsonObject.getJSONObject("response")
                        val string = response.getJSONArray("list")
                        industryDTOList =
                            FastJsonUtils.getList(string.toString(), IndustryNumResponseDTO::class.java)

                        showIndustryNumDialog()
                    } else {
                        ToastUtil.ToastCenter(context, fromJson.msg)
                    }

                }

                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    // On failure the exception and the progress dialog are handed to
                    // showErrorInfo.
                    showErrorInfo(e!!, getMTipDialog())
                }
            })
    }

    /**
     * Builds the picker over industryDTOList with a keyword search. A fresh CodeAdapter is created
     * on each opening, over the full list.
     */
    private fun showIndustryNumDialog() {
        flag = 0
        val myDialog = AlertDialog.Builder(this)
        val v = layoutInflater.inflate(R.layout.select_dialog, null)
        myDialog.setTitle("选择")
        myDialog.setView(v)
        val dialog = myDialog.create()
        dialog?.setCanceledOnTouchOutside(true)
        myDialog.setCancelable(true)
        // The dialog is shown before the empty-list check, so with no entries it stays open
        // without an adapter while the toast appears.
        dialog?.show()
        val listView = v.findViewById<ListView>(R.id.listView)
        val relative = v.findViewById<RelativeLayout>(R.id.relative)
        val station_key_words = v.findViewById<EditText>(R.id.station_key_words)
        val search = v.findViewById<TextView>(R.id.search)
        val no_order = v.findViewById<LinearLayout>(R.id.no_order)
        relative.visibility = View.VISIBLE
        if (industryDTOList.isEmpty()) {
            ToastUtil.ToastShort(this, "无数据")
            return
        }
        val codeAdapter = CodeAdapter(this, industryDTOList)
        listView.adapter = codeAdapter
        // position refers to whichever list the adapter holds, so flag decides which list to
        // index.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (flag == 1) {
                try {
                    tv_industry_number.text = newChildList[position].mcccode + '-' + newChildList[position].jzflfd
                    mcc_cd = newChildList[position].mcccode
                    mcc_name.text = newChildList[position].jzflfd
                } catch (e: Exception) {
                    e.printStackTrace()
                    tv_industry_number.text =  industryDTOList[position].mcccode + '-' + industryDTOList[position].jzflfd
                    mcc_cd = industryDTOList[position].mcccode
                    mcc_name.text = industryDTOList[position].jzflfd
                }
            } else {
                // Writes the same code-name format as requestUserData. mcc_name is later appended
                // to the name that submitChange sends.
                tv_industry_number.text = industryDTOList[position].mcccode + '-' + industryDTOList[position].jzflfd
                mcc_cd = industryDTOList[position].mcccode
                mcc_name.text = industryDTOList[position].jzflfd
            }
            // The dialog closes after any pick.
            dialog?.dismiss()
        }

        search.setOnClickListener {
            // An empty keyword restores the full list and flag 0.
            if (station_key_words.text.toString() == "") {
                flag = 0
                codeAdapter.setDatas(industryDTOList)
                codeAdapter.notifyDataSetChanged()
            } else {
                flag = 1
                newChildList.clear()
                // Keeps entries whose jylb contains the keyword as a plain, case-sensitive
                // substring, in the full list's order.
                for (i in industryDTOList.indices) {
                    if (industryDTOList[i].jylb.contains(station_key_words.text.toString())) {
                        newChildList.add(industryDTOList[i])
                    }
                }
                // no_order is shown only when the search found nothing.
                if (newChildList.size == 0) {
                    no_order.visibility = View.VISIBLE
                } else {
                    no_order.visibility = View.GONE
                }
                codeAdapter.setDatas(newChildList)
                codeAdapter.notifyDataSetChanged()
            }
            // Hides the keyboard after each search so the results are visible.
            hideSoftKey(station_key_words)
        }
    }

    /**
     * 收起键盘
     */
    private fun hideSoftKey(field: View) {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The field's own window token is used, since the field sits in the dialog's window
            // rather than the activity's.
            imm.hideSoftInputFromWindow(field.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the update. It relies on filter having passed, because it reads cresponse and mcc_cd
     * directly.
     */
    private fun submitChange() {
        // The platform tag is "android" followed by the integer versionCode, so versionCode 12
        // gives "android12". If the package lookup fails it stays "android".
        var versionCode = "android"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode += packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        getMTipDialog().show()
        // The full name sent is prefix, then trimmed input, then industry name. For example,
        // name_pre "A", input " BC " and mcc_name "D" give "ABCD". Both branches below send it.
        val namePre = name_pre.text.toString() + et_name.text.toString().trim() + mcc_name.text.toString()
        val map: HashMap<String, String?> = HashMap()
        val business_number =
            BaseApplication.getInstance().get("business_number", "")
        map["mercNum"] = business_number
        // When the name and the industry are unchanged, this sends changeType "0" with the stored
        // photo URLs and stored MCC code from cresponse. New photos are not sent in this branch.
        if (et_name.text.toString() == cresponse.midName && mcc_cd == cresponse.mccCd) {
            map["changeType"] = "0"
            map["mercName"] = namePre
            map["mtzzp"] = cresponse.mtzzp
            map["dpqjzp"] = cresponse.dpqjzp
            map["mccCode"] = cresponse.mccCd
        } else {
            map["changeType"] = "1"
            map["mercName"] = namePre
            // filter() has already rejected an empty mtzzp_base64 or dpqjzp_base64 for a changed
            // name or industry, so these templates hold the encoded images.
            map["mtzzp"] = "$mtzzp_base64"
            map["dpqjzp"] = "$dpqjzp_base64"
            map["mccCode"] = mcc_cd
        }
        // scsfz is added only after a new photo was picked for that slot. Otherwise the key is
        // left out in both branches.
        if (scsfz_base64 != null) {
            map["scsfz"] = "$scsfz_base64"
        }
        map["platform"] = versionCode
        // The whole map becomes one JSON string, sent as the single form field requestData.
        val requestData = Gson().toJson(map)
        LogUtils.d("ChangeNameActivity---请求: $requestData")
        OkGo.post("https://api.merchant.example/pmsmerchantinfo/updateYinlianInfo.action")
            .params(
                "requestData",
                requestData
            )
            .execute(object : StringCallback() {
                // The reply nests JSON inside a string. The outer object's responseData is parsed
                // again to reach code and msg.
                override fun onSuccess(s: String, call: okhttp3.Call, response: okhttp3.Response) {
                    LogUtils.d("ChangeNameActivity---" + s)
                    getMTipDialog().dismiss()
                    try {
                        val json = JSONObject(s)
                        val responseData = json.getString("responseData")
                        LogUtils.d(responseData)
                        val data = JSONObject(responseData)
                        if (data.getString("code") == "0000") {
                            ToastUtil.ToastShort(context, "操作成功!")
                            // After a successful update the screen is closed through
                            // onBackPressed.
                            onBackPressed()
                        } else {
                            ToastUtil.ToastShort(context, data.getString("msg"))
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtil.ToastShort(context, "查询交易出错")
                    }
                }

                // A network or HTTP failure dismisses the progress dialog and leaves the form as
                // it is, so the user can submit again.
                override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                    super.onError(call, response, e)
                    getMTipDialog().dismiss()
                    ToastUtil.ToastShort(context, "查询交易出错")
                }

            })
    }
}
