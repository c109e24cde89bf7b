/*
 * Backs a profile screen: init wires the menu rows to onClick and fills in the merchant name and
 * number stored in BaseApplication. onClick first blocks every row except tv_exit while the stored
 * business_number is empty, showing a join dialog instead. Otherwise it routes the tapped id to an
 * activity launch, a phone call or a video check. The stored videoCheck flag decides whether
 * verification starts through the host MainActivity or whether the continuous screen opens.
 * Calling needs CALL_PHONE; when it is missing, a request goes out with code 0, and
 * onRequestPermissionsResult dials once it is granted.
 */
package com.dallavan.kayou.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.MainActivity
import com.dallavan.kayou.R
import com.dallavan.kayou.activity.AddPosActivity
import com.dallavan.kayou.activity.AgentActivity
import com.dallavan.kayou.activity.CardManageActivity
import com.dallavan.kayou.activity.ContinuousActivity
import com.dallavan.kayou.activity.InfoActivity
import com.dallavan.kayou.activity.LoginActivity
import com.dallavan.kayou.activity.MerchantsJoinActivity
import com.dallavan.kayou.activity.MessageActivity
import com.dallavan.kayou.activity.MyMercActivity
import com.dallavan.kayou.activity.RewardWalletActivity
import com.dallavan.kayou.activity.SettingActivity
import com.dallavan.kayou.base.BaseFragment
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.view.QrAlertDialog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * mainActivity is kept so the rl_video branch can call startVideo on the host directly rather than
 * launching a new screen.
 */
class MeFragment(val mainActivity: MainActivity) : BaseFragment(), View.OnClickListener {
    /**
     * Built on first need by showMercDialog and reused on later blocked taps, so the buttons and
     * texts are configured only once.
     */
    var mercShowdialog: AlertDialog.Builder? = null
    private var currentStaticQrCode: String? = null
    private var currentposNum: String? = null

    override fun onClick(v: View) {
        // One Intent serves every branch; each branch sets either a target class or a call action
        // on it before launching.
        val intent = Intent()
        // tv_exit is exempt so a user without a merchant number can still log out. Every other row
        // is blocked, including rows that would only show a toast. Example: business_number is ""
        // and the user taps rl_me_info, so the join dialog appears and nothing is launched.
        if (TextUtils.isEmpty(BaseApplication.getInstance().get("business_number", "")) && v.id != R.id.tv_exit) {
            showMercDialog()
            return
        }
        when (v.id) {
            R.id.rl_me_merc -> {
                context?.let { intent.setClass(it, MyMercActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_me_card_manage -> {
                context?.let { intent.setClass(it, CardManageActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_me_info -> {
                context?.let { intent.setClass(it, InfoActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_me_message -> {
                context?.let { intent.setClass(it, MessageActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_me_setting -> {
                context?.let { intent.setClass(it, SettingActivity::class.java) }
                startActivity(intent)
            }
            R.id.tv_exit -> {
                context?.let { intent.setClass(it, LoginActivity::class.java) }
                startActivity(intent)
                // Finishing the host after starting LoginActivity removes it from the back stack,
                // so Back does not return to this screen.
                requireActivity().finish()
            }
            R.id.rl_agent -> {
                context?.let { intent.setClass(it, AgentActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_rewards -> {
                context?.let { intent.setClass(it, RewardWalletActivity::class.java) }
                startActivity(intent)
            }
            R.id.rl_call -> {
                val currentActivity: FragmentActivity? = activity
                // Only an explicit DENIED result triggers the request. The request code 0 must
                // match the check in onRequestPermissionsResult.
                if (currentActivity != null && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 0)
                    // Returning leaves the dialing to onRequestPermissionsResult, so this tap
                    // places no call until permission is granted.
                    return
                }
                val data = Uri.parse("tel:4000000000") //联系人的电话号码
                // ACTION_CALL dials straight away without a confirmation screen, which is why the
                // CALL_PHONE check above is needed.
                intent.action = Intent.ACTION_CALL
                intent.data = data as Uri?
                startActivity(intent)
            }
            R.id.rl_video -> {
                // A value of "0", which is also the default when nothing is stored, means
                // verification is not done. Any other value counts as done. Example: "1" only
                // shows a centered toast.
                if (BaseApplication.getInstance().get("videoCheck", "0") == "0") {
                    mainActivity.startVideo()
                } else {
                    ToastUtil.ToastCenter(context, "您已完成视频认证，无需再次认证！")
                }
            }
            R.id.rl_continuously -> {
                // The same flag gates this row the other way round: the continuous screen opens
                // only after verification is recorded.
                if (BaseApplication.getInstance().get("videoCheck", "0") == "0") {
                    ToastUtil.ToastCenter(context, "请先进行视频认证！")
                } else {
                    context?.let { intent.setClass(it, ContinuousActivity::class.java) }
                    startActivity(intent)
                }
            }
            R.id.add_pos -> {
                context?.let { intent.setClass(it, AddPosActivity::class.java) }
                startActivity(intent)
            }
        }
    }

    private fun showMercDialog() {
        if (mercShowdialog == null) {
            // activity!! throws if the fragment is detached when the dialog is first built.
            mercShowdialog = AlertDialog.Builder(activity!!)
            mercShowdialog!!.setTitle(R.string.notifyTitle)
            mercShowdialog!!.setMessage(R.string.mercJoinMsg)
            mercShowdialog!!.setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            mercShowdialog!!.setPositiveButton(R.string.goJoin) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                startActivity(Intent(activity, MerchantsJoinActivity::class.java))
                // Finishing after starting MerchantsJoinActivity replaces the host screen with the
                // join flow instead of stacking on top of it.
                requireActivity().finish()
            }
            // The dialog cannot be cancelled, so Back or a tap outside will not close it; the user
            // must pick one of the two buttons.
            mercShowdialog!!.setCancelable(false)
        }
        mercShowdialog!!.show()
    }

    private lateinit var mLp: WindowManager.LayoutParams

    private fun showQrDialog() {
        val mDialog = QrAlertDialog(context)
        val window = mDialog.window
        try {
            window?.setGravity(Gravity.CENTER)
            window?.decorView?.setPadding(25, 0, 25, 0)
            mLp = window!!.attributes
            //屏幕宽度
            mLp.width = WindowManager.LayoutParams.MATCH_PARENT
            //设置高度
            mLp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = mLp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mDialog.setStaticQrcode(currentStaticQrCode)
        mDialog.setInfo("终端S/N :" + currentposNum)
        mDialog.setYesListener {
            mDialog.dismiss()
            mDialog.callDismiss()
        }
        mDialog.show()
    }

    override fun init() {
        // Casts the fragment's context to an Activity so QMUI can make the status bar translucent.
        // The cast throws if the context is not an Activity.
        val activity: Activity = this.context as Activity
        QMUIStatusBarHelper.translucent(activity)
        // Each lookup asserts that the fragment view is non-null, so init has to run after the
        // view returned by initLayout is in place.
        view!!.findViewById<View>(R.id.rl_me_merc).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_me_info).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_me_card_manage).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_share).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_me_message).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_me_setting).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_agent).setOnClickListener(this)
        view!!.findViewById<View>(R.id.add_pos).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_rewards).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_video).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_continuously).setOnClickListener(this)
        view!!.findViewById<View>(R.id.tv_exit).setOnClickListener(this)
        view!!.findViewById<View>(R.id.rl_call).setOnClickListener(this)
        (view!!.findViewById<View>(R.id.tv_business_name) as TextView).text = "商户名称：" + BaseApplication.getInstance().get("business_name", "")
        (view!!.findViewById<View>(R.id.tv_business_number) as TextView).text = "商户编号：" + BaseApplication.getInstance().get("business_number", "")
    }

    override fun initLayout(): View {
        // Inflating with a null parent means the root layout parameters of me_fragment are not
        // resolved against any container.
        return LayoutInflater.from(context).inflate(R.layout.me_fragment, null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 is the one sent by the rl_call branch; results for other codes are ignored.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Only the first entry is checked because a single permission was requested. An
                // empty array, meaning the request was cancelled, is treated as a denial.
                ToastUtil.ToastShort(context, "请先授予拨打电话权限!")
            } else {
                // Dials the same number as the rl_call branch, completing the tap that was
                // deferred while the permission was requested.
                val data = Uri.parse("tel:4000000000") //联系人的电话号码
                val intent = Intent()
                intent.action = Intent.ACTION_CALL
                intent.data = data as Uri?
                startActivity(intent)
            }
        }
    }
}
