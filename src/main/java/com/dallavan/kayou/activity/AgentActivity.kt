/*
 * Shows the current merchant's terminals in a vertical list and lets the user open a terminal's
 * static QR code in a dialog. init sets the layout manager and then calls getAgentData. That
 * method posts the stored merchant number, parses the whole reply with Gson into AgentBean and
 * installs a new AgentAdapter only when code is "0000". Each adapter callback passes a row index
 * that is looked up in the same response1 list to feed showDialog.
 */
package com.dallavan.kayou.activity

import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.AgentBean
import com.dallavan.kayou.R
import com.dallavan.kayou.adapter.AgentAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.view.QrAlertDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import okhttp3.Call
import okhttp3.Response

/**
 * 我的终端
 */
class AgentActivity : BaseActivity() {

    /**
     * Attributes of the latest dialog's window; replaced on every showDialog call and read nowhere
     * else in this class.
     */
    private lateinit var mLp: WindowManager.LayoutParams

    override fun initLayout(): Int {
        return R.layout.activity_agent
    }


    override fun init() {
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.top_title).setText("我的终端")
        findViewById<RecyclerView>(R.id.agent_list).layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        getAgentData()
    }

    private fun getAgentData(){
        mTipDialog!!.show()
        // The dialog shown first must be dismissed before returning when no merchant number is
        // stored.
        val business_number: String = BaseApplication.getInstance().get("business_number", "") as String
        if (business_number.isNullOrEmpty()) {
            mTipDialog!!.dismiss()
            ToastUtil.ToastCenter(context,"商户号为空，请重新登陆！")
            return
        }
        OkGo.post<String>("https://api.example/pmsmerchantpos/selectTerminalInfo.action")
            .params("mercNum",BaseApplication.getInstance().get("business_number", ""))
            .execute(object : StringCallback(){
                override fun onSuccess(s: String, call: Call, response: Response) {
                    println(s)
                    mTipDialog!!.dismiss()
                    // Unlike the nested responseData reply of the terminal-submit call, this body
                    // maps directly, with code, msg and response1 at the top level.
                    val bean = Gson().fromJson(s,AgentBean::class.java)
                    if (bean.code == "0000" ) {
                        val response1 = bean.response1 as List<AgentBean.Response1Bean>
                        val adapter = AgentAdapter(context, response1)
                        // it is the clicked row's position, valid as an index because the adapter
                        // was built from this same list.
                        adapter.setOnItemClickOtherListener {
                            showDialog(response1[it].staticQrcode,response1[it].posNum)
                        }
                        findViewById<RecyclerView>(R.id.agent_list).adapter = adapter
                    }else{
                        ToastUtil.ToastCenter(context,bean.msg)
                    }
                }

                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog!!.dismiss()
                    ToastUtil.ToastCenter(context,"服务器异常")
                }

            })
    }


    private fun showDialog(staticQrcode: String?,posNum: String?) {
        val dialog = QrAlertDialog(context)
        val window = dialog.window
        try {
            // Centres the dialog and stretches it to full width minus 25px of decor padding on
            // each side; if the window is null the exception is printed and the dialog shows at
            // its default size.
            window!!.setGravity(Gravity.CENTER)
            window.decorView.setPadding(25, 0, 25, 0)
            mLp = window.attributes
            mLp.width = WindowManager.LayoutParams.MATCH_PARENT
            mLp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = mLp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialog.setStaticQrcode(staticQrcode)
        dialog.setInfo("终端S/N :"+posNum)
        dialog.setYesListener {
            dialog.dismiss()
            dialog.callDismiss()
        }
        dialog.show()
    }



}
