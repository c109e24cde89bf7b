/*
 * Lets a merchant view and replace four images tied to the business number kept in application
 * storage, then submit them with an editable merchant name. init fills the header from stored
 * values, gives each of the four image frames a bottom sheet offering camera or gallery, and at
 * once fetches the images already on file. takePhoto and choicePhoto run PictureSelector with
 * Luban compression, show the compressed file in the matching ImageView and keep its Base64 text
 * in one of four fields. submitChange reads those fields, which stay null until a picture is
 * chosen, and posts them with the name as one JSON string.
 */
package com.dallavan.kayou.activity

import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.YinlianInfoBean
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Base64Utils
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

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class AddImgActivity : BaseActivity() {
    /**
     * Each image slot has two request codes: the single digit is passed to takePhoto and the
     * doubled digit to choicePhoto. Each method compares only against its own family, so a code
     * from the other family leaves the picked image unused.
     */
    private val MTZZP = 5
    private val MTZZP_CHOICE = 55
    private val DPQJZP = 6
    private val DPQJZP_CHOICE = 66
    private val SCSFZ = 7
    private val SCSFZ_CHOICE = 77
    private val SYTZP = 8
    private val SYTZP_CHOICE = 88

    /**
     * Base64 text of the latest compressed picture for each slot; null until the user picks one on
     * this screen, since images loaded from the server are only displayed, never encoded.
     */
    private var mtzzp_base64: String? = null
    private var dpqjzp_base64: String? = null
    private var scsfz_base64: String? = null
    private var sytzp_base64: String? = null

    override fun initLayout(): Int {
        return R.layout.activity_add_img
    }

    override fun init() {
        // Both values are read with an empty default, so a missing business number shows blank
        // text here and makes requestUserData return early.
        val mercNum = BaseApplication.getInstance().get("business_number", "")
        val mercName = BaseApplication.getInstance().get("business_name", "")
        findViewById<ImageView>(R.id.top_back).setOnClickListener {  finish()}
        findViewById<TextView>(R.id.top_title).text = "开通扫码"
        findViewById<TextView>(R.id.merc_num).text = mercNum
        findViewById<EditText>(R.id.merc_name).setText(mercName)

        findViewById<FrameLayout>(R.id.fl_mtzzp).setOnClickListener {
            // Sheet position 0 is the camera and 1 the gallery; the sheet is dismissed before the
            // picker opens.
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder.addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(MTZZP)
                        1 -> choicePhoto(MTZZP_CHOICE)
                    }

                }
                .build().show()
        }

        // Same pattern as above; for example, the gallery entry here calls choicePhoto(66), which
        // matches DPQJZP_CHOICE and fills iv_dpqjzp and dpqjzp_base64.
        findViewById<FrameLayout>(R.id.fl_dpqjzp).setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder.addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(DPQJZP)
                        1 -> choicePhoto(DPQJZP_CHOICE)
                    }

                }
                .build().show()
        }

        findViewById<FrameLayout>(R.id.fl_scsfz).setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder.addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(SCSFZ)
                        1 -> choicePhoto(SCSFZ_CHOICE)
                    }

                }
                .build().show()
        }

        findViewById<FrameLayout>(R.id.fl_sytzp).setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder.addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(SYTZP)
                        1 -> choicePhoto(SYTZP_CHOICE)
                    }

                }
                .build().show()
        }

        findViewById<Button>(R.id.submit).setOnClickListener {submitChange() }
        // Runs after every listener is set, so the images already on file appear while the user
        // can still tap to replace them.
        requestUserData()
    }

    /**
     * Posts the business number as a plain form field. When the reply's code is 0000, it loads the
     * four image URLs from its response object into the ImageViews with Glide and shows the
     * scanAudit text in sm_msg. Any other code shows the reply's msg instead.
     */
    private fun requestUserData(){
        val mercNum = BaseApplication.getInstance().get("business_number", "")
        // With no number, no request is made and the progress dialog is never shown.
        if(mercNum.isBlank()) return
        mTipDialog.show()
        val map = HashMap<String, String>()
        map["mercNum"] = mercNum
        OkGo.post("https://merchant.example/pmsmerchantinfo/mercImgInfo.action")
            .params(map)
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    mTipDialog.dismiss()
                    LogUtils.d(TAG + s)
                    // Parse or field errors are only logged, so a malformed reply leaves the views
                    // unchanged and shows the user no message.
                    try {
                        val mainInfoBean: YinlianInfoBean = Gson().fromJson(s, YinlianInfoBean::class.java)
                        if(mainInfoBean.code == "0000"){
                            Glide.with(this@AddImgActivity).load(mainInfoBean.response.scsfz).into(findViewById<ImageView>(R.id.iv_scsfz))
                            Glide.with(this@AddImgActivity).load(mainInfoBean.response.mtzzp).into(findViewById<ImageView>(R.id.iv_mtzzp))
                            Glide.with(this@AddImgActivity).load(mainInfoBean.response.dpqjzp).into(findViewById<ImageView>(R.id.iv_dpqjzp))
                            Glide.with(this@AddImgActivity).load(mainInfoBean.response.sytzp).into(findViewById<ImageView>(R.id.iv_sytzp))
                            findViewById<TextView>(R.id.sm_msg).text = mainInfoBean.response.scanAudit
                        }else{
                            ToastUtil.ToastShort(context, mainInfoBean.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e("系统异常了"+ e.message)
                    }
                }

                // A network failure dismisses the dialog and shows a generic toast; because both
                // callbacks dismiss it, the dialog does not stay up after either outcome.
                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "系统异常")
                }
            })
    }

    /**
     * Opens the camera through PictureSelector. The compress engine hands each captured file to
     * Luban, with ignoreBy(100) setting the size threshold in KB below which Luban skips
     * compression. It then reports the resulting path back through the callback PictureSelector
     * supplies.
     */
    private fun takePhoto(idcard_frunt: Int) {
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source).ignoreBy(100).setCompressListener(object :
                    OnNewCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(source: String, compressFile: File) {
                        call?.onCallback(source, compressFile.absolutePath)
                    }

                    override fun onError(source: String, e: Throwable) {
                        // On compression failure a null path is reported, and the compressPath
                        // check in onResult decides whether the picture is used.
                        call?.onCallback(source, null)
                    }
                }).launch()
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // Only the first entry is read. The Base64 is built from the compressed file,
                    // so what is shown and what is later sent come from the same file.
                    if (result.isNotEmpty() && !TextUtils.isEmpty(result[0].compressPath)) {
                        Logger.e("  aaaa  "+idcard_frunt)
                        val base64 = Base64Utils.imageToBase64(result[0].compressPath)
                        // The request code picks the slot; for example, takePhoto(7) matches
                        // SCSFZ, so the picture goes to iv_scsfz and scsfz_base64.
                        if (idcard_frunt == MTZZP) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_mtzzp))
                            mtzzp_base64 = base64
                        } else if (idcard_frunt==DPQJZP) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_dpqjzp))
                            dpqjzp_base64 = base64
                        }else if (idcard_frunt==SCSFZ) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_scsfz))
                            scsfz_base64 = base64
                        }else if (idcard_frunt==SYTZP) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_sytzp))
                            sytzp_base64 = base64
                        }
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * Gallery counterpart of takePhoto, limited to one image and using GlideEngine for thumbnails.
     * It compresses the same way but compares against the doubled request codes.
     */
    private fun choicePhoto(idcard_back: Int) {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setMaxSelectNum(1)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setCompressEngine(CompressFileEngine { context, source, call ->
                Luban.with(context).load(source).ignoreBy(100).setCompressListener(object :
                    OnNewCompressListener {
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
                    if (result.isNotEmpty() && !TextUtils.isEmpty(result[0].compressPath)) {
                        val base64 = Base64Utils.imageToBase64(result[0].compressPath)

                        // A camera code such as 5 matches none of these branches, so the image is
                        // neither shown nor stored.
                        if (idcard_back == MTZZP_CHOICE) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_mtzzp))
                            mtzzp_base64 = base64
                        } else if (idcard_back==DPQJZP_CHOICE) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_dpqjzp))
                            dpqjzp_base64 = base64
                        }else if (idcard_back==SCSFZ_CHOICE) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_scsfz))
                            scsfz_base64 = base64
                        }else if (idcard_back==SYTZP_CHOICE) {
                            Glide.with(this@AddImgActivity).load(result[0].compressPath).into(findViewById<ImageView>(R.id.iv_sytzp))
                            sytzp_base64 = base64
                        }
                    }
                }
                override fun onCancel() {}
            })
    }

    private fun submitChange() {
        // The platform tag is android plus the version code; for example, version code 12 gives
        // android12. If the package lookup throws, the bare android value is sent.
        var platform = "android"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            platform = "android" + packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        mTipDialog.show()
        val map = HashMap<String, String>()
        val mercNum: String = BaseApplication.getInstance().get("business_number", "")
        map["mercNum"] = mercNum
        // Slots the user did not change are not left out: toString on a null String? yields the
        // text null, which is sent as the value.
        map["mtzzp"] = mtzzp_base64.toString()
        map["dpqjzp"] = dpqjzp_base64.toString()
        map["scsfz"] = scsfz_base64.toString()
        map["sytzp"] = sytzp_base64.toString()
        map["platform"] = platform
        map["mercName"] = findViewById<EditText>(R.id.merc_name).text.toString()
        // The whole map travels as one JSON string in the requestData form parameter, unlike
        // requestUserData, which sends plain form fields.
        val jsonString = Gson().toJson(map)
        LogUtils.d("ChangeNameActivity---请求: $jsonString")
        OkGo.post("https://merchant.example/pmsmerchantinfo/updateMercImg.action")
            .params("requestData", jsonString)
            .execute(object : StringCallback() {
                override fun onSuccess(res: String, call: Call, response: Response) {
                    LogUtils.d("ChangeNameActivity---$res")
                    mTipDialog.dismiss()
                    try {
                        // The reply nests its result: responseData holds a JSON string that is
                        // parsed a second time to read code and msg.
                        val jsonObject = JSONObject(res).getString("responseData")
                        LogUtils.d(jsonObject)
                        val j = JSONObject(jsonObject)
                        if (j.getString("code") == "0000") {
                            ToastUtil.ToastShort(context, "操作成功!")
                            // On code 0000 the toast is shown and the screen then closes through
                            // the back action.
                            onBackPressed()
                        } else {
                            ToastUtil.ToastShort(context, j.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        // Only JSONException is caught here; a reply that cannot be parsed shows
                        // the same toast as a network error.
                        e.printStackTrace()
                        ToastUtil.ToastShort(context, "查询交易出错")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    // The dialog shown before the request is dismissed here too, so a failed call
                    // does not leave it on screen.
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context, "查询交易出错")
                }
            })
    }
}
