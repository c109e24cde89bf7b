/*
 * Base for the app's activities: onCreate sets up Fresco, the layout, a translucent status bar,
 * shared references and a loading tip dialog, then calls the subclass's init(). While started, it
 * listens on the default EventBus and opens LoginActivity when a LoginRequiredEvent arrives. It
 * also shows network error toasts and drives a ProgressDialog, which initProgress() must create
 * first.
 */
package com.dallavan.kayou.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.dallavan.kayou.LoginRequiredEvent
import com.dallavan.kayou.activity.LoginActivity
import com.dallavan.kayou.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    lateinit var builder: ProgressDialog
    lateinit var TAG: String
    lateinit var resource: Resources
    /**
     * JvmName renames the generated getters so they don't clash with the explicit getContext() and
     * getMTipDialog() below.
     */
    @get:JvmName("contextRef") protected lateinit var context: Activity
    @get:JvmName("tipDialogRef") lateinit var mTipDialog: QMUITipDialog
    fun getContext(): Activity = context
    fun getMTipDialog(): QMUITipDialog = mTipDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fresco is initialized before setContentView so that any Fresco views in the layout can
        // be inflated.
        Fresco.initialize(this)
        setContentView(initLayout())
        QMUIStatusBarHelper.translucent(this)
        context = this
        resource = applicationContext.resources
        TAG = ""
        initDialog()
        // init() runs last, so subclasses can rely on context, resource and mTipDialog already
        // being set.
        init()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    abstract fun init()

    abstract fun initLayout(): Int


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginRequiredEvent(event: LoginRequiredEvent) {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog!!.setCancelable(false)
        mTipDialog!!.setCanceledOnTouchOutside(false)
        return mTipDialog
    }


    fun showErrorInfo(e: Exception,dialog: QMUITipDialog) {
        try {
            dialog.dismiss()
            // The choice depends on the exception's text: a SocketTimeoutException's toString
            // begins with its class name, so it gets the timeout toast, and any other exception
            // gets the generic one.
            if (e.toString().contains("java.net.SocketTimeoutException")) {
                ToastUtil.ToastShort(context, "服务器连接超时，请稍后再试！")
            } else {
                ToastUtil.ToastShort(context, "服务器连接异常，请稍后再试！")
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    fun getLabel(id: Int): String {
        return resource.getString(id)
    }

    fun showProgressDialog(text: String, b: Boolean) {
        // This is posted to the UI thread so it can be called from background work; b sets whether
        // the user can cancel the dialog.
        runOnUiThread {
            builder.setCancelable(b)
            builder.setMessage(text)
            builder.show()
            builder.setOnDismissListener { dialog -> }
        }
    }

    fun closeProgressDialog() {
        builder.dismiss()
    }

    fun initProgress() {
        builder = ProgressDialog(this@BaseActivity)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(false)
    }
}
