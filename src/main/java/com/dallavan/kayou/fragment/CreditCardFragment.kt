/*
 * Lets a merchant register a credit card and shows the state of an existing registration. On init
 * it asks the server for the registration status tied to the stored "business_number". It then
 * either shows the stored, masked card details with the form locked, or unlocks the form for a new
 * submission. Front and back card photos come from the camera or the gallery through a bottom
 * sheet; onActivityResult downsamples them with compressBitmap, shows them and keeps them as
 * Base64 strings. The bank name is picked from a searchable sheet filled by getCardHead. Submit
 * checks the fields, posts them as a form, and on success calls getCard again so the page shows
 * the new status. mTipDialog is the shared loading indicator and must be created by getDialog
 * before any request runs.
 */
package com.dallavan.kayou.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.CardHeadDTO
import com.dallavan.kayou.Bean.CreditBandBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.HeadAdapter
import com.dallavan.kayou.base.BaseFragment
import com.dallavan.kayou.utils.BitmapUtils
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.HideNumberUtil
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.utils.ViewUtils
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Acts as its own click listener: init registers it on the code, bank, submit, front and back
 * views, and onClick dispatches by view id.
 */
class CreditCardFragment : BaseFragment(), View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult sends the two TAKE codes to the
     * camera-file path and the two CHOICE codes to handleImageOnKitkat. They are separate from the
     * permission request codes 0 (camera) and 1 (storage).
     */
    private val UPLOAD_FROUNT_TAKE = 2
    private val UPLOAD_FROUNT_CHOICE = 3
    private val UPLOAD_BACK_TAKE = 4
    private val UPLOAD_BACK_CHOICE = 5
    var valueDate = ""
    /**
     * Set by takePhoto and choicePhoto just before an activity is launched; the camera branch of
     * onActivityResult reads it back to find the file, so only one capture can be pending at a
     * time.
     */
    private var imageUri: Uri? = null
    /**
     * Base64 of the front photo, empty until one is accepted; sent as "creditFont" on submit.
     */
    private var mFrontBase64 = ""
    /**
     * Base64 of the back photo; submit does not check it, so "creditBack" goes out as an empty
     * string if no back photo was set.
     */
    private var mBackBase64 = ""
    private var timer: TimeCount? = null
    /**
     * Holds the subBankCode of the bank row last tapped in the bank sheet; the submit map carries
     * the bank name, not this value.
     */
    internal var mHeadID = ""
    /**
     * The bank sheet built in getCardHead; lateinit, so it only exists after a bank list has
     * loaded, and both item click listeners dismiss it.
     */
    internal lateinit var mBuild: QMUIBottomSheet
    /**
     * ListView inside the bank sheet. It is replaced on each getCardHead call, and the search
     * watcher swaps its adapter and click listener.
     */
    internal lateinit var mMListView: ListView
    private lateinit var mProvince_search: TextView
    private lateinit var mStation_key_words: EditText
    private lateinit var mItemAdapter: HeadAdapter
    private lateinit var mTipDialog: QMUITipDialog
    /**
     * Registered ids without a branch here, such as tv_code, do nothing when tapped.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bank_name -> getCardHead()
            // Row 0 is the camera and any other row is the gallery. If the permission is missing,
            // the code only requests it (0 for camera, 1 for storage) and does not launch
            // anything, so the user has to tap again after granting it.
            R.id.rl_back -> QMUIBottomSheet.BottomListSheetBuilder(context)
                    .addItem("拍照")
                    .addItem("从图库选取")
                    .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                        dialog.dismiss()
                        if (position == 0) {
                            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                takePhoto(UPLOAD_BACK_TAKE)
                            } else {
                                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 0)
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                choicePhoto(UPLOAD_BACK_CHOICE)
                            } else {
                                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                            }
                        }
                    }
                    .build().show()

            // Checks run in order: front image, card number, phone, name, bank. The first empty
            // one shows a toast and returns before the loading dialog appears, so the dialog is
            // never left open by a failed check.
            R.id.bt_submit -> {
                if (requireView().findViewById<ImageView>(R.id.img_frount).drawable == null) {
                    ToastUtil.ToastCenter(context, "请上传信用卡照片")
                    return
                }
                if (requireView().findViewById<EditText>(R.id.credit_card).text.toString().length == 0) {
                    ToastUtil.ToastCenter(context, "请输入卡号")
                    return
                }
                if (requireView().findViewById<TextView>(R.id.credit_phone).text.toString().length == 0) {
                    ToastUtil.ToastCenter(context, "请输入手机号")
                    return
                }
                if (requireView().findViewById<TextView>(R.id.credit_name).text.toString().length == 0) {
                    ToastUtil.ToastCenter(context, "请输入持卡人姓名")
                    return
                }
                if (requireView().findViewById<TextView>(R.id.bank_name).text.toString().length == 0) {
                    ToastUtil.ToastCenter(context, "请选择银行")
                    return
                }

                // Dismissed in both onSuccess and onError of the request below.
                mTipDialog.show()

                //调用接口
                val map = HashMap<String, String>()
                // Each sensitive field is passed through Des3Util.encode in its own try. If encode
                // throws, that key is simply left out of the map and the request still goes out.
                try {
                    val userName = requireView().findViewById<TextView>(R.id.credit_name).text.toString().trim()
                    map["userName"] = Des3Util.encode(userName)
                } catch (e: Exception) {
                }

                try {
                    val phoneNum = requireView().findViewById<TextView>(R.id.credit_phone).text.toString().trim()
                    map["phoneNum"] = Des3Util.encode(phoneNum)
                } catch (e: Exception) {
                }

                try {
                    val cardNo = requireView().findViewById<EditText>(R.id.credit_card).text.toString().trim()
                    map["cardNo"] = Des3Util.encode(cardNo)
                } catch (e: Exception) {
                }
                // Same stored key and empty default that getCard uses, so the submit and the
                // status query refer to the same merchant.
                val get = BaseApplication.getInstance().get("business_number", "")
                map["mercNum"] = get
                map["bankName"] = requireView().findViewById<TextView>(R.id.bank_name).text.toString().trim()
                // Validity and cvv2 are sent empty and cardType is fixed at "1", whatever is typed
                // into et_value or et_cvv2.
                map["validity"] = ""
                map["cardType"] = "1"
                map["cvv2"] = ""
                map["creditFont"] = mFrontBase64
                map["creditBack"] = mBackBase64
                // only the field names are logged; values hold card data and photos
                LogUtils.d(map.keys.toString())
                // The map is sent as form parameters; both photos travel inside it as Base64 text.
                OkGo.post("https://merchant-api.example/pmsmerchantcreditcard/register.action")
                        .params(map)

                        .execute(object : StringCallback() {
                            // A "code" of "0000" means success. Both branches show the server's
                            // "msg"; only success schedules the status reload.
                            override fun onSuccess(s: String, call: Call?, response: Response?) {
                                mTipDialog.dismiss()
                                val jsonObject = JSONObject(s)
                                if (jsonObject.getString("code") == "0000") {
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"))
                                    val handler = Handler()
                                    // Reloading after 500 ms runs getCard again, which reads the
                                    // new status and locks or unlocks the form to match it.
                                    handler.postDelayed({ getCard() }, 500)

                                } else {
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"))
                                }
                            }

                            // Any transport or HTTP failure ends here: the dialog closes and a
                            // generic server-error toast is shown.
                            override fun onError(call: Call?, response: Response?, e: Exception?) {
                                super.onError(call, response, e)
                                mTipDialog.dismiss()
                                ToastUtil.ToastCenter(context, "服务器异常")
                            }
                        })
            }

            // Same sheet as the back-photo one, but it uses the front request codes, so the result
            // fills img_frount and mFrontBase64.
            R.id.rl_frount -> QMUIBottomSheet.BottomListSheetBuilder(context)
                    .addItem("拍照")
                    .addItem("从图库选取")
                    .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                        dialog.dismiss()
                        if (position == 0) {
                            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                takePhoto(UPLOAD_FROUNT_TAKE)
                            } else {
                                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 0)
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                choicePhoto(UPLOAD_FROUNT_CHOICE)
                            } else {
                                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                            }
                        }
                    }
                    .build().show()
        }
    }

    /**
     * Creates an empty outputImage.jpg and points imageUri at it, but a GET_CONTENT pick comes
     * back as data.data. The CHOICE branch of onActivityResult reads that URI and not this file.
     */
    private fun choicePhoto(i: Int) {
        val outputImage = File(Environment.getExternalStorageDirectory(), "outputImage.jpg")
        if (outputImage.exists()) {
            outputImage.delete()
        }
        try {
            outputImage.createNewFile()
        } catch (e: IOException) {
        }

        imageUri = Uri.fromFile(outputImage)
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, i)
    }

    /**
     * Deletes and recreates tempImage.jpg so the camera writes into a fresh file at a fixed path.
     * If createNewFile fails, the stack trace is printed and the camera is still launched.
     */
    private fun takePhoto(i: Int) {
        val outputImage = File(Environment.getExternalStorageDirectory(), "tempImage.jpg")
        try {
            if (outputImage.exists()) {
                outputImage.delete()
            }
            outputImage.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        imageUri = Uri.fromFile(outputImage)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // Android 7+ refuses a file:// EXTRA_OUTPUT unless the file-URI check is off
        initPhotoError()
        startActivityForResult(intent, i)
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick or capture leaves the earlier photo and its
     * Base64 string in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println(resultCode)
        println(requestCode)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UPLOAD_FROUNT_CHOICE || requestCode == UPLOAD_BACK_CHOICE) {
                handleImageOnKitkat(data, requestCode)
            }


            if (requestCode == UPLOAD_FROUNT_TAKE || requestCode == UPLOAD_BACK_TAKE) {

                try {
                    //this is the uri to the picture
                    val name = File(URI(imageUri.toString()))
                    val path = name.path
                    //bitmap -----------------------------------------------------
                    val photoBmp = compressBitmap(path)

                    if (photoBmp == null) {
                        ToastUtil.ToastCenter(context, "照片错误，请重试")
                        return
                    }

                    // The request code chooses both the ImageView and the Base64 field, so a front
                    // capture never overwrites the back data.
                    val s = BitmapUtils.bitmapToBase64(photoBmp)
                    if (requestCode == UPLOAD_FROUNT_TAKE) {
                        requireView().findViewById<ImageView>(R.id.img_frount).setImageBitmap(photoBmp)
                        requireView().findViewById<LinearLayout>(R.id.ll_tag).visibility = View.GONE

                        mFrontBase64 = s
                    } else if (requestCode == UPLOAD_BACK_TAKE) {
                        requireView().findViewById<ImageView>(R.id.img_back).setImageBitmap(photoBmp)
                        requireView().findViewById<LinearLayout>(R.id.back_tag).visibility = View.GONE
                        mBackBase64 = s
                    }
                    // writeTxt overwrites base64.txt, so that file only holds the most recent
                    // photo.
                    writeTxt(s)

                    // The temporary capture is removed once its Base64 copy is held in memory.
                    val outputImage = File(Environment.getExternalStorageDirectory(), "tempImage.jpg")
                    if (outputImage.exists()) {
                        outputImage.delete()
                    }


                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }

            }

        }


    }

    /**
     * Deletes and rewrites base64.txt in the app's private files directory. Exceptions from
     * opening or writing the stream are not caught here and pass to the caller.
     */
    fun writeTxt(str: String) {
        val tFile = File(requireContext().filesDir.absolutePath, "base64.txt")
        if (tFile.exists()) {
            tFile.delete()
        }
        val tOutputStream = FileOutputStream(tFile)
        tOutputStream.write(str.toByteArray())
        tOutputStream.close()
    }

    /**
     * Turns a picked content URI into a file path in one of three ways: media-document id lookup,
     * downloads-document id, or a direct query of a plain content URI. Any other URI leaves
     * imagePath null, and the method then returns without a message.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun handleImageOnKitkat(data: Intent?, requestCode: Int) {
        var imagePath: String? = null
        if (data == null) {
            return
        }
        val uri = data.data
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                // Takes the part after the colon of the document id. For example, "image:1234"
                // gives "1234" and the selection "_id=1234".
                val id = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)

            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // Newer Androids give a path ("raw:/storage/...") or an "msf:" id here, not a number
                if (docId.startsWith("raw:")) {
                    // Example: "raw:/storage/x.jpg" minus its four-character prefix gives
                    // "/storage/x.jpg".
                    imagePath = docId.substring(4)
                } else if (docId.toLongOrNull() != null) {
                    // Only an all-digit id is appended to the public downloads URI; any other
                    // form, such as "msf:" ids, leaves imagePath null.
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLong())
                    imagePath = getImagePath(contentUri, null)
                }
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = getImagePath(uri!!, null)
        }
        // A path that could not be resolved ends the method silently; a path that cannot be
        // decoded shows the "choose again" toast instead.
        if (imagePath != null) {
            val bitmap = compressBitmap(imagePath)

            if (bitmap == null) {
                ToastUtil.ToastCenter(context, "照片错误，请重新选择！")
                return
            }
            val s = BitmapUtils.bitmapToBase64(bitmap)

            if (requestCode == UPLOAD_FROUNT_CHOICE) {
                requireView().findViewById<ImageView>(R.id.img_frount).setImageBitmap(bitmap)
                requireView().findViewById<LinearLayout>(R.id.ll_tag).visibility = View.GONE
                mFrontBase64 = s
            } else if (requestCode == UPLOAD_BACK_CHOICE) {
                requireView().findViewById<ImageView>(R.id.img_back).setImageBitmap(bitmap)
                requireView().findViewById<LinearLayout>(R.id.back_tag).visibility = View.GONE
                mBackBase64 = s
            }
            writeTxt(s)

        }


    }

    /**
     * Replaces the whole process's VM policy with one built from an unconfigured builder, so the
     * change reaches every component, not only this fragment.
     */
    private fun initPhotoError() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * Makes two decodes. The first reads only the bounds, and the second uses a whole-number
     * sample size taken from the larger of the ceil(width/480) and ceil(height/480) ratios.
     * Example: 4000x3000 gives ceilings of 9 and 7, so inSampleSize is 9. If the file cannot be
     * read, the bounds are -1, both ratios round to 0, the sample size stays 1 and the second
     * decode returns null.
     */
    private fun compressBitmap(str: String): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeFile(str, opts)
        val width = opts.outWidth
        val height = opts.outHeight
        val ww = 480f
        val hh = 480f
        var widthRatio = Math.ceil((width / ww).toDouble()).toInt()
        var heightRatio = Math.ceil((height / hh).toDouble()).toInt()
        opts.inSampleSize = 1
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                opts.inSampleSize = widthRatio
            } else {
                opts.inSampleSize = heightRatio
            }
        }
        opts.inJustDecodeBounds = false
        bmp = BitmapFactory.decodeFile(str, opts)
        return bmp
    }

    /**
     * Returns the DATA column of the first row that matches. It returns null if the resolver gives
     * no cursor or the cursor is empty; the cursor is closed in both of those cases.
     */
    private fun getImagePath(uri: Uri, selection: String?): String? {
        var path: String? = null
        val cursor = requireContext().contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }


    /**
     * Writes the bitmap as a JPEG at quality 50 to card.jpg in the private files directory,
     * overwriting any earlier file; IOException is only printed.
     */
    fun saveBitmap(mBitmap: Bitmap) {
        val privateDir = requireContext().filesDir.path
        val path = privateDir
        try { //设置保存参数到文件中
            val file = File(path, "card.jpg")
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val tOutputStream = FileOutputStream(file)
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, tOutputStream) // (0 - 100)压缩文件
            tOutputStream.flush()
            tOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Loads the bank list and builds a bottom sheet with a search header above the list. The
     * loading dialog closes before parsing, and any exception from parsing or building the sheet
     * is swallowed, so the sheet just does not appear.
     */
    private fun getCardHead() {
        mTipDialog.show()
        OkGo.post("https://merchant-api.example/pmssupportbankinfo/findPSBankInfo.action")
                .params("requestData", "")
                .isMultipart(true)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        mTipDialog.dismiss()
                        LogUtils.d(s)
                        try {
                            val response = Gson().fromJson(s, CardHeadDTO::class.java)
                            val rspData = response.response.list

                            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
                            val main = View.inflate(context, R.layout.search_layout, null)
                            mStation_key_words = main.findViewById(R.id.station_key_words)
                            // The watcher refers to mMListView, which is only assigned a few lines
                            // below. This works because the watcher can only fire after the sheet
                            // is shown.
                            mStation_key_words.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                                }

                                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                                }

                                // Keeps the rows whose bankname contains the trimmed query, so an
                                // empty query matches every row. If nothing matches, a toast is
                                // shown and the previous list stays.
                                override fun afterTextChanged(s: Editable) {
                                    val list = arrayListOf<CardHeadDTO.ResponseBean.ListBean>()
                                    rspData.forEach {
                                        val bankname = it.bankname
                                        if (bankname.contains(s.toString().trim())) {
                                            list.add(it)
                                        }
                                    }

                                    if (list.size == 0) {
                                        ToastUtil.ToastCenter(context, "暂无数据")
                                        return
                                    }
                                    // A new adapter and click listener are made over the filtered
                                    // list, so a tapped position indexes the filtered rows and not
                                    // rspData.
                                    val adapter = HeadAdapter(activity, list)
                                    mMListView.adapter = adapter
                                    adapter.notifyDataSetChanged()
                                    // Recomputes the list height for the new row count inside the
                                    // sheet header.
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView)
                                    mMListView.isFocusable = true
                                    mMListView.isClickable = true
                                    mMListView.setOnItemClickListener { parent, itemView, position, id ->
                                        hideSoftKey()
                                        requireView().findViewById<TextView>(R.id.bank_name).text = list[position].bankname
                                        mHeadID = list[position].subBankCode
                                        mBuild.dismiss()
                                    }

                                }
                            })
                            mProvince_search = main.findViewById(R.id.tv_search)
                            mMListView = main.findViewById(R.id.lv_search)
                            mMListView.isFocusable = true
                            mMListView.isClickable = true
                            // The initial adapter shows the full list; its click listener below
                            // indexes rspData until the first search replaces it.
                            mItemAdapter = HeadAdapter(requireActivity(), rspData)
                            mMListView.adapter = mItemAdapter
                            ViewUtils.setListViewHeightBasedOnChildren(mMListView)
                            builder.addHeaderView(main)
                            mBuild = builder.build()
                            mBuild.show()
                            mMListView.setOnItemClickListener { parent, itemView, position, id ->
                                requireView().findViewById<TextView>(R.id.bank_name).text = rspData[position].bankname
                                mHeadID = rspData[position].subBankCode
                                mBuild.dismiss()
                            }

                        } catch (e: Exception) {
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(context, "服务器异常")
                    }
                })
    }

    /**
     * toggleSoftInput flips the keyboard's state rather than forcing it hidden; it is only called
     * from the filtered-list click.
     */
    internal fun hideSoftKey() {
        val inputKey = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputKey.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

    }

    /**
     * Registers the click targets and pre-fills phone and name from stored values passed through
     * Des3Util.decode; a failure leaves the field blank. getDialog has to run before getCard
     * because getCard calls mTipDialog.show(); the permission check follows 300 ms later.
     */
    override fun init() {
        requireView().findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bank_name).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.bt_submit).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.rl_frount).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.rl_back).setOnClickListener(this)

        try {
            requireView().findViewById<TextView>(R.id.credit_phone).text = Des3Util.decode(BaseApplication.getInstance().get("phone", ""))
        } catch (e: Exception) {

        }
        try {
            requireView().findViewById<TextView>(R.id.credit_name).text = Des3Util.decode(BaseApplication.getInstance().get("corporatname", ""))
        } catch (e: Exception) {
        }

        getDialog()
        getCard()
        val mHandler = Handler()
        mHandler.postDelayed({ checkPermission() }, 300)

    }

    /**
     * Both branches request only the camera, with code 0. The storage permission is requested
     * afterwards, from onRequestPermissionsResult, once the camera has been granted.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // both permissions already granted
            } else {
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 0)
            }
        } else {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    /**
     * Code 0 shows a toast if the camera was denied; otherwise it chains the storage request with
     * code 1. Code 1 shows a toast if storage was denied. Both branches read only the first grant
     * result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(context, "请先授予相机权限")
            } else {
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                }
            }
        }
        if (requestCode == 1) {
            println()
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(context, "请先授予SD卡权限")
            }
        }


    }

    /**
     * Posts the stored merchant number. On "0000" the form is locked first and the status then
     * decides the view: "0" hides the info bar and shows masked stored details; "1" shows a
     * cancelled label and unlocks the form; "2" shows an under-review label with masked details
     * and stays locked; "3" shows the rejection message (or a default) and unlocks; any other
     * status unlocks with no label. A code other than "0000" unlocks the form for a new
     * registration.
     */
    private fun getCard() {
        mTipDialog.show()
        val get = BaseApplication.getInstance().get("business_number", "")
        OkGo.post("https://merchant-api.example/pmsmerchantcreditcard/isRegister.action")
                .params("mercNum", get)
                .execute(object : StringCallback() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(s: String, call: Call?, response: Response?) {
                        // rl_root is made visible on the first response, success or error, so the
                        // page content appears even if the status cannot be read.
                        requireView().findViewById<LinearLayout>(R.id.rl_root).visibility = View.VISIBLE
                        LogUtils.d(s)
                        mTipDialog.dismiss()
                        val jsonObject = JSONObject(s)
                        if (jsonObject.getString("code") == "0000") {
                            val mBankBandBean = Gson().fromJson(s, CreditBandBean::class.java)
                            requireView().findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.up_grey)
                            requireView().findViewById<Button>(R.id.bt_submit).visibility = View.GONE
                            setEnable(false)
                            try {
                                val data = mBankBandBean.data
                                if (data.status == "0") {
                                    requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.GONE
                                    closeStatus()
                                    try {
                                        // Each decoded value is masked through
                                        // HideNumberUtil.hideCardNo with its own pair of counts;
                                        // if decoding throws, that field keeps whatever it showed
                                        // before.
                                        requireView().findViewById<TextView>(R.id.credit_name).text = HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(data.username))
                                    } catch (e: Exception) {
                                    }

                                    try {
                                        requireView().findViewById<EditText>(R.id.credit_card).setText(HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(data.cardNo)))
                                    } catch (e: Exception) {
                                    }

                                    try {
                                        requireView().findViewById<TextView>(R.id.credit_phone).text = HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(data.mobile))
                                    } catch (e: Exception) {
                                    }

                                    requireView().findViewById<TextView>(R.id.bank_name).setText(data.bankName)
                                    requireView().findViewById<EditText>(R.id.et_value).setText(data.validity)
                                } else if (data.status == "1") {
                                    requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_info).text = "注销"
                                    openStatus()
                                } else if (data.status == "2") {
                                    requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_info).text = "审核中"

                                    try {
                                        requireView().findViewById<TextView>(R.id.credit_name).text = HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(data.username))
                                    } catch (e: Exception) {
                                    }
                                    try {
                                        requireView().findViewById<EditText>(R.id.credit_card).setText(HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(data.cardNo)))
                                    } catch (e: Exception) {
                                    }
                                    requireView().findViewById<TextView>(R.id.bank_name).setText(data.bankName)
                                    requireView().findViewById<EditText>(R.id.et_value).setText(data.validity)

                                    try {
                                        requireView().findViewById<TextView>(R.id.credit_phone).text = HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(data.mobile))
                                    } catch (e: Exception) {
                                        // Only in status "2" is the raw mobile value shown when
                                        // decoding or masking fails.
                                        requireView().findViewById<TextView>(R.id.credit_phone).text = data.mobile
                                    }

                                    closeStatus()
                                } else if (data.status == "3") {
                                    requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                                    if (TextUtils.isEmpty(data.rejectionMsg)) {
                                        requireView().findViewById<TextView>(R.id.tv_info).text = "审核被驳回"
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tv_info).text = data.rejectionMsg
                                    }
                                    openStatus()
                                } else {
                                    requireView().findViewById<LinearLayout>(R.id.ll_info).visibility = View.GONE
                                    openStatus()
                                }
                            } catch (e: Exception) {

                            }
                        } else {
                            openStatus()
                        }

                    }

                    // On failure the lock state is left as it is and only the content becomes
                    // visible, along with a server-error toast.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        requireView().findViewById<LinearLayout>(R.id.rl_root).visibility = View.VISIBLE
                        ToastUtil.ToastCenter(activity, "服务器异常")
                    }
                })
    }

    /**
     * Shows the submit button with the gold background, makes it clickable and enables every input
     * through setEnable(true).
     */
    fun openStatus() {
        requireView().findViewById<Button>(R.id.bt_submit).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.round_gold_bg)
        requireView().findViewById<Button>(R.id.bt_submit).isClickable = true

        setEnable(true)
    }

    /**
     * Hides the submit button and disables the inputs; setEnable(false) repeats the button's
     * clickable change.
     */
    fun closeStatus() {
        requireView().findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.up_grey)
        requireView().findViewById<Button>(R.id.bt_submit).visibility = View.GONE
        setEnable(false)
    }

    /**
     * Only the front-photo area rl_frount is hidden or shown; rl_back stays visible and tappable
     * in both states. et_cvv2 is toggled too, though submit never reads it.
     */
    private fun setEnable(enable: Boolean) {
        if (!enable) {
            requireView().findViewById<LinearLayout>(R.id.rl_frount).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.bt_submit).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.rl_frount).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.bt_submit).isClickable = enable
        requireView().findViewById<TextView>(R.id.credit_name).isEnabled = enable
        requireView().findViewById<TextView>(R.id.bank_name).isEnabled = enable
        requireView().findViewById<EditText>(R.id.et_value).isEnabled = enable
        requireView().findViewById<EditText>(R.id.et_cvv2).isEnabled = enable
        requireView().findViewById<EditText>(R.id.credit_card).isEnabled = enable
        requireView().findViewById<TextView>(R.id.credit_phone).isEnabled = enable
    }


    /**
     * Formats the date as year-month-day using the default locale.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }


    /**
     * Creates the shared loading dialog and stores it in mTipDialog; init calls it once, before
     * any request.
     */
    private fun getDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create()

        return mTipDialog

    }

    /**
     * onTick shows the whole seconds left, for example 59999 ms gives "59秒", and makes tv_code
     * unclickable; onFinish puts back the retry text and makes it clickable again.
     */
    private inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {//计时完毕时触发
            requireView().findViewById<TextView>(R.id.tv_code).text = "重新获取"
            requireView().findViewById<TextView>(R.id.tv_code).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {

            requireView().findViewById<TextView>(R.id.tv_code).text = (millisUntilFinished / 1000).toString() + "秒"
            requireView().findViewById<TextView>(R.id.tv_code).isClickable = false
        }
    }



    /**
     * Inflates card_fragment with no parent, so the layout's root layout parameters are not
     * applied here.
     */
    override fun initLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.card_fragment, null)
    }


}
