/*
 * Shows one tutorial as a vertical stack of images. The caller passes a title and a contentId as
 * intent extras, and a missing or blank contentId ends init with a toast before any request is
 * sent. Otherwise it shows the tip dialog, posts contentId to the details endpoint and parses the
 * reply into a HelpDetailBean. On code "0000" each entry becomes a Glide-loaded ImageView in
 * ll_detail. Other codes toast msg, and request errors go to showErrorInfo with the dialog.
 */
package com.dallavan.kayou.activity

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.Bean.HelpDetailBean
import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import kotlinx.android.synthetic.main.activity_help_detail.*
import okhttp3.Call
import okhttp3.Response

/**
 * 使用教程详情
 */
class HelpDetailActivity : BaseActivity() {
  override fun initLayout(): Int {
    return R.layout.activity_help_detail
  }

  override fun init() {
    // getStringExtra returns null when the extra is absent, and that leaves the title text empty.
    top_title.text = intent.getStringExtra("title")
    top_back.setOnClickListener {
      finish()
    }
    var contentId = intent.getStringExtra("contentId")
    if (contentId.isNullOrBlank()) {
      ToastUtil.ToastShort(context, "获取失败")
      return
    }
    getMTipDialog().show()
    OkGo.post("https://api.example/sysrole/tutorialDetails.action")
        .params("contentId", contentId)
        .execute(object : StringCallback() {
          override fun onSuccess(t: String, call: Call?, response: Response?) {
            getMTipDialog().dismiss()
            LogUtils.d(t)
            val detailBean= Gson().fromJson<HelpDetailBean>(t, HelpDetailBean::class.java)
            if (detailBean.code=="0000") {
              // Each response entry appends one ImageView to ll_detail, in response order, showing
              // the entry's imageUrl. An empty response adds nothing.
              detailBean.response.forEach {
                val imageView = ImageView(context)
                // The height wraps the loaded image: a match_parent height inside the ScrollView
                // measures as 0, and Glide never loads into a view of no size.
                imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // adjustViewBounds lets the wrap_content height follow the loaded image's aspect
                // ratio.
                imageView.adjustViewBounds = true

                ll_detail.addView(imageView)
                // Each entry is cast to a Map and read by the key imageUrl, so an entry without
                // that key passes null to load.
                Glide.with(this@HelpDetailActivity).load((it as Map<*, *>)["imageUrl"]).into(imageView)
              }
            }else{
              try {
                ToastUtil.ToastShort(context, detailBean.msg)
              } catch (e: Exception) {
              }
            }
          }

          override fun onError(call: Call?, response: Response?, e: Exception?) {
            super.onError(call, response, e)
            showErrorInfo(e!!, getMTipDialog())
          }
        })

  }

  /**
   * Builds decode options that sample by inSampleSize. For example, 2 decodes at half the width
   * and half the height, a quarter of the pixels. It calls System.gc() before building them.
   */
  private fun getBitmapOption(inSampleSize: Int): BitmapFactory.Options {
    System.gc()
    val options = BitmapFactory.Options()
    options.inPurgeable = true
    options.inSampleSize = inSampleSize
    return options
  }
}
