/*
 * Collects new front and back pictures of an identity card, reads their fields through an OCR
 * request, and posts the pictures and validity dates to update the stored record. Each side is
 * picked from a bottom sheet that offers the camera or the gallery. Both paths compress the image,
 * show it as a preview, keep its base64 text in a field and call scanCard. scanCard clears that
 * side's text fields and fills them from the response. filter then requires all four fields, both
 * previews and a number equal to the stored one before submitChange sends the request.
 */
package com.dallavan.kayou.activity

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.LinkfaceIDBean
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.Base64Utils
import com.dallavan.kayou.utils.Des3Util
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

class ChangeCrpActivity : BaseActivity() {

    /**
     * These request codes only route a picked image to a side. takePhoto compares against
     * IDCARD_FROUNT and IDCARD_BACK, and choicePhoto against the two CHOICE codes, so the codes
     * within each pair must differ.
     */
    val IDCARD_FROUNT = 111
    val IDCARD_FROUNT_CHOICE = 1111
    val IDCARD_BACK = 2
    val IDCARD_BACK_CHOICE = 22

    /**
     * Both are set in init, but only corIdNo is used afterwards: filter compares the recognised
     * number with it, and submitChange sends it encoded again.
     */
    private lateinit var corporationName: String
    private lateinit var corIdNo: String
    /**
     * Base64 text of the latest compressed picture of each side. It is null until that side is
     * picked, and each new pick overwrites it even if the OCR reading of that picture fails.
     */
    private var id_front_base64: String? = null
    private var id_back_base64: String? = null
    override fun init() {
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).text = "更新身份信息"
        // The stored values pass through Des3Util.decode before use, so corIdNo can be compared as
        // plain text with the number the OCR returns.
        corporationName = Des3Util.decode(BaseApplication.getInstance().get("corporatname", ""))
        corIdNo = Des3Util.decode(BaseApplication.getInstance().get("id", ""))
        findViewById<ImageView>(R.id.iv_id_front).setOnClickListener { id_front() }
        findViewById<ImageView>(R.id.iv_id_back).setOnClickListener { id_back() }

        // Submission happens only when filter accepts everything; otherwise filter has already
        // shown a toast naming the side to upload again.
        findViewById<Button>(R.id.submit).setOnClickListener {
            if (filter()) {
                submitChange()
            }
        }
    }

    /**
     * Position 0 of the sheet opens the camera and position 1 the gallery. The dialog is dismissed
     * first, so it does not stay over the picker.
     */
    private fun id_front() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(IDCARD_FROUNT)
                        1 -> choicePhoto(IDCARD_FROUNT_CHOICE)
                    }
                }
                .build().show()
    }

    /**
     * Same sheet as id_front, but the result is routed to the back preview through the back codes.
     */
    private fun id_back() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> takePhoto(IDCARD_BACK)
                        1 -> choicePhoto(IDCARD_BACK_CHOICE)
                    }
                }
                .build().show()
    }


    /**
     * The parameter is a request code, not a flag. Only IDCARD_FROUNT and IDCARD_BACK update
     * anything; any other value makes onResult do nothing.
     */
    private fun takePhoto(idcardFrunt: Int) {
        PictureSelector
                .create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100)
                            .setCompressListener(object : OnNewCompressListener {
                                override fun onStart() {}
                                override fun onSuccess(source: String?, compressFile: File) {
                                    call?.onCallback(source, compressFile.absolutePath)
                                }
                                override fun onError(source: String?, e: Throwable) {
                                    call?.onCallback(source, null)
                                }
                            }).launch()
                })
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        // An empty result or a missing compressed path, as after a compression
                        // error, ends the pick with no change to the preview, the base64 field or
                        // the form.
                        if (result.isEmpty() || TextUtils.isEmpty(result[0].compressPath)) return
                        val compressPath = result[0].compressPath
                        // The base64 text and the preview both come from the compressed file, so
                        // the OCR request and the later submission carry the same bytes.
                        val base64 = Base64Utils.imageToBase64(compressPath)
                        if (idcardFrunt == IDCARD_FROUNT) {
                            Glide.with(this@ChangeCrpActivity).load(compressPath).into(findViewById<ImageView>(R.id.iv_id_front))
                            id_front_base64 = base64
                            scanCard(id_front_base64!!, "id1")
                        } else if (idcardFrunt == IDCARD_BACK) {
                            Glide.with(this@ChangeCrpActivity).load(compressPath).into(findViewById<ImageView>(R.id.iv_id_back))
                            id_back_base64 = base64
                            scanCard(id_back_base64!!, "id2")
                        }
                    }

                    override fun onCancel() {
                    }
                })
    }

    /**
     * Gallery counterpart of takePhoto, limited to one image. It matches only the two CHOICE
     * codes, so IDCARD_FROUNT or IDCARD_BACK passed here would be ignored.
     */
    private fun choicePhoto(idcardBack: Int) {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100)
                            .setCompressListener(object : OnNewCompressListener {
                                override fun onStart() {}
                                override fun onSuccess(source: String?, compressFile: File) {
                                    call?.onCallback(source, compressFile.absolutePath)
                                }
                                override fun onError(source: String?, e: Throwable) {
                                    call?.onCallback(source, null)
                                }
                            }).launch()
                })
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>) {
                        if (result.isEmpty() || TextUtils.isEmpty(result[0].compressPath)) return
                        val compressPath = result[0].compressPath
                        val base64 = Base64Utils.imageToBase64(compressPath)
                        if (idcardBack == IDCARD_FROUNT_CHOICE) {
                            Glide.with(this@ChangeCrpActivity).load(compressPath).into(findViewById<ImageView>(R.id.iv_id_front))
                            id_front_base64 = base64
                            scanCard(id_front_base64!!, "id1")
                        } else if (idcardBack == IDCARD_BACK_CHOICE) {
                            Glide.with(this@ChangeCrpActivity).load(compressPath).into(findViewById<ImageView>(R.id.iv_id_back))
                            id_back_base64 = base64
                            scanCard(id_back_base64!!, "id2")
                        }
                    }

                    override fun onCancel() {
                    }
                })
    }

    /**
     * Sends one side's base64 text to the OCR service and writes the fields it reads back. Type
     * "id1" is the front (name and number) and "id2" is the back (validity dates). The progress
     * dialog shown here is dismissed in both callbacks.
     */
    fun scanCard(base64: String, type: String) {
        getMTipDialog().show()
        // The fields read from the previous picture of this side are cleared, so a failed
        // reading cannot leave them beside the new picture.
        if (type == "id1") {
            findViewById<EditText>(R.id.et_name).setText("")
            findViewById<EditText>(R.id.et_id_number).setText("")
        } else if (type == "id2") {
            findViewById<EditText>(R.id.valid_kaishi).setText("")
            findViewById<EditText>(R.id.valid_jieshu).setText("")
        }
        val params = HashMap<String, String>()
        params["image_base64"] = base64
        // Maps the caller's type to the request's type value: "id1" gives "0", and every value
        // other than "card1" gives "1", so "id2" sends "1".
        if (type == "card1") {
            params["type"] = "2"
        } else if (type == "id1") {
            params["type"] = "0"
        } else {
            params["type"] = "1"
        }
        OkGo.post<String>("https://ocr.example/cface/cardOcr").params(params).execute(object : com.lzy.okgo.callback.StringCallback() {
            override fun onSuccess(s: String, call: Call, response: Response) {
                //隐藏提示框 - 关闭动画
                getMTipDialog().dismiss()
                Logger.e("${type}扫描结果 $s")
                try {
                    val body = JSONObject(s)
                    // get returns the raw JSON value, and == against a String matches only when
                    // resultCode arrives as the string "1". A numeric 1 falls to the failure
                    // toast.
                    if (body.get("resultCode") == "1") {
                        val bean: LinkfaceIDBean = Gson().fromJson(body.getString("data"), LinkfaceIDBean::class.java)
                        if (type == "id1") {
                            // A back-side image sent as the front is rejected, and its fields
                            // stay empty.
                            if ("front" == bean.side) {
                                // Name and number each have their own validity flag, so one can be
                                // filled while the other is cleared. Either failure shows the same
                                // retry toast.
                                val validity = bean.validity
                                if (validity.name) {
                                    findViewById<EditText>(R.id.et_name).setText(bean.info.name)
                                } else {
                                    ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传身份证人像面")
                                    findViewById<EditText>(R.id.et_name).setText("")
                                }
                                if (validity.number) {
                                    findViewById<EditText>(R.id.et_id_number).setText(bean.info.number)
                                } else {
                                    ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传身份证人像面")
                                    findViewById<EditText>(R.id.et_id_number).setText("")
                                }
                            } else {
                                // The number field was already emptied at the start of scanCard,
                                // so only the name needs clearing here.
                                ToastUtil.ToastShort(applicationContext, "请上传身份证人像面")
                                findViewById<EditText>(R.id.et_name).setText("")
                            }
                        } else if (type == "id2") {
                            if ("back" == bean.side) {
                                val validity = bean.validity
                                if (validity.isTimelimit) {
                                    // timelimit is split on "-" with trailing empty parts dropped.
                                    // For "20200101-20400101", index 0 gives the start and index 1
                                    // the end. Without a dash, index 1 throws after the start is
                                    // already written, and the catch below shows the generic
                                    // failure toast.
                                    findViewById<EditText>(R.id.valid_kaishi).setText(bean.info.timelimit.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                                    findViewById<EditText>(R.id.valid_jieshu).setText(bean.info.timelimit.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                                } else {
                                    // When the dates cannot be read but the issuing authority can,
                                    // both date fields are enabled for typing instead of asking
                                    // for a new picture.
                                    if (validity.isAuthority) {
                                        ToastUtil.ToastShort(applicationContext, "识别有效期失败，请手动输入")
                                        findViewById<EditText>(R.id.valid_jieshu).isEnabled = true
                                        findViewById<EditText>(R.id.valid_kaishi).isEnabled = true
                                    } else {
                                        ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传身份证国徽面")
                                    }
                                }
                            } else {
                                ToastUtil.ToastShort(applicationContext, "请上传身份证国徽面")
                            }
                        }
                    } else {
                        ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传")
                }
            }

            // Network and HTTP failures also dismiss the dialog, so it does not stay open after
            // either callback.
            override fun onError(call: Call?, response: Response?, e: Exception) {
                super.onError(call, response, e)
                getMTipDialog().dismiss()
                ToastUtil.ToastShort(applicationContext, "识别失败，请重新上传")
            }
        })
    }

    /**
     * The checks run in order and stop at the first failure, each with a toast naming the side to
     * upload again. The empty-field checks come before the preview checks, and the match with the
     * stored number comes last.
     */
    fun filter(): Boolean {
        if (findViewById<EditText>(R.id.et_id_number).text.toString() == "") {
            ToastUtil.ToastShort(this, "请上传身份证人像面")
            return false
        }

        if (findViewById<EditText>(R.id.et_name).text.toString() == "") {
            ToastUtil.ToastShort(this, "请上传身份证人像面")
            return false
        }
        if (findViewById<EditText>(R.id.valid_kaishi).text.toString() == "") {
            ToastUtil.ToastShort(this, "请上传身份证国徽面")
            return false
        }
        if (findViewById<EditText>(R.id.valid_jieshu).text.toString() == "") {
            ToastUtil.ToastShort(this, "请上传身份证国徽面")
            return false
        }
        // drawable stays null until Glide has put a picture into the preview.
        if (findViewById<ImageView>(R.id.iv_id_front).drawable == null) {
            ToastUtil.ToastShort(this, "请上传身份证人像面")
            return false
        }
        if (findViewById<ImageView>(R.id.iv_id_back).drawable == null) {
            ToastUtil.ToastShort(this, "请上传身份证国徽面")
            return false
        }
        // The recognised or typed number must equal the number decoded in init, compared exactly
        // as text.
        if (findViewById<EditText>(R.id.et_id_number).text.toString() != corIdNo) {
            ToastUtil.ToastShort(this, "请上传正确的身份证资料")
            return false
        }
        return true
    }

    /**
     * Sends the form fields as request parameters. The progress dialog is dismissed in both
     * callbacks.
     */
    private fun submitChange() {
        getMTipDialog().show()
        val map = HashMap<String, String>()

        // The business number is sent as it is stored, without the Des3Util.decode step that init
        // applies to the name and number.
        val mercNum = BaseApplication.getInstance().get("business_number", "")
        map["mercNum"] = mercNum
        map["imageStr_z"] = id_front_base64.toString()
        map["imageStr_f"] = id_back_base64.toString()
        map["cardEnddate"] = findViewById<EditText>(R.id.valid_jieshu).text.toString()
        map["cardStartdate"] = findViewById<EditText>(R.id.valid_kaishi).text.toString()
        // The number goes out through Des3Util.encode, the counterpart of the decode in init, so
        // the server receives it in the same form it is stored in.
        map["crpIdNo"] = Des3Util.encode(corIdNo)
        val json = Gson().toJson(map)
        OkGo.post<String>("https://merchant.example/merController/updateCrp.action").params(map).execute(object : StringCallback() {
            override fun onSuccess(s: String, call: Call, response: Response) {
                LogUtils.d("ChangeCrpActivity---$s")
                getMTipDialog().dismiss()
                try {
                    val jsonObject = JSONObject(s)
                    // Only code "0000" counts as success, and the screen then closes through
                    // onBackPressed. Any other code shows the server's msg text.
                    if (jsonObject.getString("code") == "0000") {
                        ToastUtil.ToastShort(getContext(), "操作成功!")
                        this@ChangeCrpActivity.onBackPressed()
                    } else {
                        ToastUtil.ToastShort(getContext(), jsonObject.getString("msg"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ToastUtil.ToastShort(getContext(), "查询交易出错")
                }
            }

            override fun onError(call: Call?, response: Response?, e: Exception) {
                super.onError(call, response, e)
                getMTipDialog().dismiss()
                ToastUtil.ToastShort(getContext(), "查询交易出错")
            }
        })
    }

    /**
     * The layout id returned here holds every view that init and the other methods look up with
     * findViewById.
     */
    override fun initLayout(): Int {
        return R.layout.activity_change_crp
    }
}
