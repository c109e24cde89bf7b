/*
 * Settings screen that sets the header title and sends each row's tap to another screen. The
 * password row and the cooperation-agreement row open their own activities. The agreement, privacy
 * and filing rows all open WebActivity with a "title" and a "url" extra. The exit row shows a
 * ColorDialog whose buttons only dismiss it, and the version row is filled from the installed
 * package's version name.
 */
package com.dallavan.kayou.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dallavan.kayou.R
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.view.colordialog.ColorDialog

class SettingActivity : BaseActivity() {
    public override fun initLayout(): Int {
        return R.layout.activity_setting
    }

    public override fun init() {
        findViewById<View>(R.id.rl_change).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(
                    this@SettingActivity,
                    ChangePwbActivity::class.java
                )
            )
        })
        findViewById<View>(R.id.person_message).setOnClickListener(
            View.OnClickListener {
                // Three rows open WebActivity in this same way; only the title and url extras
                // differ between them.
                val intent = Intent(this@SettingActivity, WebActivity::class.java)
                intent.putExtra("title", "协议")
                intent.putExtra("url", "https://app.example/kayoukuaishua.html")
                startActivity(intent)
            }
        )
        findViewById<View>(R.id.cooperation_agreement).setOnClickListener(
            View.OnClickListener { startActivity(Intent(this@SettingActivity, AgreementActivity::class.java)) }
        )
        findViewById<View>(R.id.person_private).setOnClickListener(
            View.OnClickListener {
                val intent = Intent(this@SettingActivity, WebActivity::class.java)
                intent.putExtra("title", "隐私保护政策")
                intent.putExtra("url", "https://app.example/privacyagree.html")
                startActivity(intent)
            }
        )
        findViewById<View>(R.id.beian).setOnClickListener(
            View.OnClickListener {
                val intent = Intent(this@SettingActivity, WebActivity::class.java)
                intent.putExtra("title", "工信部备案系统")
                intent.putExtra("url", "https://beian.miit.gov.cn")
                startActivity(intent)
            }
        )
        (findViewById<View>(R.id.top_title) as TextView).text = "我的设置"
        // The back arrow only closes this screen and returns to whatever started it.
        findViewById<View>(R.id.top_back).setOnClickListener { finish() }
        // Account cancellation is not carried out in the app: the dialog only tells the user to
        // contact customer service, and both the confirm and cancel buttons just dismiss it.
        findViewById<View>(R.id.tv_exit).setOnClickListener(View.OnClickListener { view ->
            val colorDialog = ColorDialog(this@SettingActivity)
            colorDialog.setTitle("注销账户")
            colorDialog.setContentText("请联系客服400-000-0000进行办理")
                .setAnimationEnable(true).setColor(ContextCompat.getColor(context, R.color.white))
                .setCancelable(true)
            colorDialog.setPositiveListener("确定") { dialog -> dialog.dismiss() }
                .setNegativeListener("取消") { dialog -> dialog.dismiss() }.show()
        })
        // getPackageInfo throws if the package name cannot be found; the empty catch then leaves
        // tv_version with whatever text the layout gave it.
        try {
            (findViewById<View>(R.id.tv_version) as TextView).text =
                getPackageManager().getPackageInfo(getPackageName(), 0).versionName
        } catch (e: Exception) {
        }
    }
}
