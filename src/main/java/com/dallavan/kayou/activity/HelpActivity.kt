/*
 * Shows the tutorial list. On init it sets the title bar, shows the tip dialog and posts one
 * request to the tutorial endpoint, and Gson parses the string reply into a HelpBean. A code of
 * "0000" with entries fills help_list through HelpAdapter, and with no entries it shows ll_empty
 * instead. Any other code toasts the bean's msg, and request errors go to showErrorInfo together
 * with the tip dialog.
 */
package com.dallavan.kayou.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.dallavan.kayou.Bean.HelpBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.HelpAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import kotlinx.android.synthetic.main.activity_help.*
import okhttp3.Call
import okhttp3.Response

/**
 * 使用教程
 */
class HelpActivity : BaseActivity() {
  override fun initLayout(): Int {
    return R.layout.activity_help
  }

  override fun init() {
    top_title.text = "使用教程"
    top_back.setOnClickListener {
      finish()
    }

    // onSuccess dismisses the dialog before it checks anything, so the dialog closes whatever code
    // comes back.
    getMTipDialog().show()
    OkGo.post("https://api.example/sysrole/useTutorial.action")
        .execute(object : StringCallback() {
          override fun onSuccess(t: String, call: Call?, response: Response?) {
          getMTipDialog().dismiss()
            LogUtils.d(t)
            val helpBean = Gson().fromJson<HelpBean>(t, HelpBean::class.java)
            if (helpBean.code == "0000") {
              if (helpBean.response.isEmpty()) {
                ll_empty.visibility = View.VISIBLE
                help_list.visibility = View.GONE
              } else {
                ll_empty.visibility = View.GONE
                help_list.visibility = View.VISIBLE
                // The layout manager and adapter are set only once entries arrive, so an empty or
                // failing reply leaves help_list unbound.
                help_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                help_list.adapter = HelpAdapter(context, helpBean.response)
              }

            } else {
              // Any exception thrown while showing the toast is swallowed, so a failing code ends
              // with only the dialog dismissed.
              try {
                ToastUtil.ToastShort(context, helpBean.msg)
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
}
