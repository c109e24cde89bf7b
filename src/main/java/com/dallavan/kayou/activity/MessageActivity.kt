/*
 * Loads the notice list with a parameterless POST and shows it in a vertical RecyclerView, or
 * shows the empty-state image and text when the list is empty. Unlike the replies that wrap their
 * payload in responseData, this reply is mapped directly onto MessageBean, whose code, msg and
 * response fields decide what is shown.
 */
package com.dallavan.kayou.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.dallavan.kayou.Bean.MessageBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.MessageAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import kotlinx.android.synthetic.main.activity_message.*

import okhttp3.Call
import okhttp3.Response

class MessageActivity:BaseActivity() {
    override fun initLayout(): Int = R.layout.activity_message

    override fun init() {
        top_back.setOnClickListener {
            finish()
        }
        top_title.text = resource.getString(R.string.message)
        // The list scrolls vertically in normal order, not reversed.
        message_list.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.VERTICAL, false)
        getMessage()
    }

    private fun getMessage() {
        mTipDialog.show()
        OkGo.post("https://api.example/tsysnoticeinfo/selectlist.action")
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    mTipDialog.dismiss()
                    try {
                        // The whole body is mapped at once, so any parse or binding exception
                        // falls to the catch below and gives the same server error toast as a
                        // network failure.
                        val b = Gson().fromJson(s,MessageBean::class.java)
                        if (b.code == "0000"){
                            val list = b.response
                            // An empty list hides the RecyclerView and shows the placeholders; a
                            // non-empty one reverses all three visibilities and installs a new
                            // MessageAdapter on each call.
                            if (list.size == 0){
                                iv_empty.visibility = View.VISIBLE
                                tv_empty.visibility = View.VISIBLE
                                message_list.visibility = View.GONE
                            }else{
                                iv_empty.visibility = View.GONE
                                tv_empty.visibility = View.GONE
                                message_list.visibility = View.VISIBLE
                                val r = MessageAdapter(context, list)
                                message_list.adapter = r
                            }
                        }else{
                            ToastUtil.ToastShort(context,b.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mTipDialog.dismiss()
                        ToastUtil.ToastShort(context,"服务器异常")
                    }
                }

                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    ToastUtil.ToastShort(context,"服务器异常")
                }
            })
    }
}
