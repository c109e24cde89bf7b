/*
 * Runs the merchant's main screen: three bottom tabs over a ViewPager, plus a status check at
 * startup that decides which blocking or informational dialog to show. init builds the pages and
 * the two alert dialogs, then calls videoCheck. videoCheck posts the cached merchant number,
 * copies the response fields into BaseApplication, and shows one of these: the video verification
 * alert, the service fee dialog, the daily notice or the identity update alert. Camera permission
 * requests use codes 0 and 1 and resume in onRequestPermissionsResult. Every activity started for
 * a result uses request code 0, so its return reruns videoCheck and re-evaluates the server state.
 */
package com.dallavan.kayou

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.dallavan.kayou.Bean.AdBean
import com.dallavan.kayou.Bean.InfoBean
import com.dallavan.kayou.Bean.MessageBean
import com.dallavan.kayou.activity.ChangeCrpActivity
import com.dallavan.kayou.activity.ChangePwdCodeActivity
import com.dallavan.kayou.activity.LoginActivity
import com.dallavan.kayou.activity.WebActivity
import com.dallavan.kayou.adapter.MainAdapter
import com.dallavan.kayou.base.BaseActivity
import com.dallavan.kayou.faceverify.FaceVerifyActivity
import com.dallavan.kayou.faceverify.FaceVerifyBaseActivity
import com.dallavan.kayou.fragment.MainFragment
import com.dallavan.kayou.fragment.MeFragment
import com.dallavan.kayou.fragment.TransFragment
import com.dallavan.kayou.liveness.LoadingDialog
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.DoubleClickExitHelper
import com.dallavan.kayou.utils.MessageDialog
import com.dallavan.kayou.utils.ServiceFeeDialog
import com.dallavan.kayou.utils.ToastUtil
import com.dallavan.kayou.view.ErrorDialog
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.uuch.adlibrary.AdManager
import com.uuch.adlibrary.bean.AdInfo
import com.uuch.adlibrary.transformer.DepthPageTransformer

import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * Implements View.OnClickListener itself so the three bottom tab layouts can share the single
 * onClick dispatcher.
 */
class MainActivity : BaseActivity(),View.OnClickListener {
    private lateinit var adManager: AdManager
    private lateinit var errorDialog: ErrorDialog                       //是否为初始密码
    private lateinit var mDoubleClickExit: DoubleClickExitHelper
    /**
     * Holds the server's "0"/"1" flag as a string. "1" routes verification to FaceVerifyActivity
     * and also suppresses the service fee dialog. Any other value routes to
     * FaceVerifyBaseActivity.
     */
    private var needFaceVerify = "0"
    lateinit var changeCrpAlertDialog: AlertDialog
    lateinit var videoAlertDialog: AlertDialog
    /**
     * Set from each successful videoCheck. It is passed to ServiceFeeDialog and to the
     * verification activities as the "eventAmount" extra, and the fee dialog is considered only
     * when it is above zero.
     */
    private var eventAmount: Int = 0
    /**
     * One-shot guard that videoCheck clears before calling showMess. The notice therefore appears
     * at most once per activity instance, even though videoCheck reruns after every returned
     * activity.
     */
    var showMess: Boolean = true
    private var isShowVideoDialog: Boolean = true
    lateinit var mReportDialog: QMUITipDialog
    /**
     * Created lazily by showLoading and reused afterwards. hideLoading dereferences it with !!, so
     * it must be called only after a showLoading.
     */
    private var mLoadingDialog: LoadingDialog? = null

    companion object{
        var passwordChanged:Boolean =false
    }

    private fun initReportDialog(): QMUITipDialog {
        mReportDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("资料审核中,请耐心等待...")
                .create()
        mReportDialog.setCancelable(false)
        mReportDialog.setCanceledOnTouchOutside(false)
        return mReportDialog
    }

    /**
     * Each tab layout moves the pager and syncs the tab look. The explicit changeState call
     * matters when the tapped tab is already current, because ViewPager then fires no
     * onPageSelected.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.ll_home -> {
                findViewById<ViewPager>(R.id.main_vp).setCurrentItem(0)
                changeState(0)
            }

            R.id.ll_trans->{
                findViewById<ViewPager>(R.id.main_vp).setCurrentItem(1)
                changeState(1)
            }
            R.id.ll_setting -> {
                findViewById<ViewPager>(R.id.main_vp).setCurrentItem(2)
                changeState(2)
            }
        }
    }

    /**
     * 切换底部标签选中状态
     */
    private fun changeState(int:Int){
        // Exactly one radio button is checked: the selected label gets R.color.title and the other
        // two get gray rgb(172,172,173). Any index outside 0..2 leaves the tabs untouched.
        when(int){
            0-> {
                findViewById<RadioButton>(R.id.radio_home).isChecked = true
                findViewById<RadioButton>(R.id.radio_trans).isChecked = false
                findViewById<RadioButton>(R.id.radio_setting).isChecked = false
                findViewById<TextView>(R.id.tab_home).setTextColor(ContextCompat.getColor(getContext(),R.color.title))
                findViewById<TextView>(R.id.tab_trans).setTextColor(Color.rgb(172,172,173))
                findViewById<TextView>(R.id.tab_setting).setTextColor(Color.rgb(172,172,173))

            }
            1->{
                findViewById<RadioButton>(R.id.radio_home).isChecked = false
                findViewById<RadioButton>(R.id.radio_trans).isChecked = true
                findViewById<RadioButton>(R.id.radio_setting).isChecked = false
                findViewById<TextView>(R.id.tab_home).setTextColor(Color.rgb(172,172,173))
                findViewById<TextView>(R.id.tab_trans).setTextColor(ContextCompat.getColor(getContext(),R.color.title))
                findViewById<TextView>(R.id.tab_setting).setTextColor(Color.rgb(172,172,173))
            }
            2->{
                findViewById<RadioButton>(R.id.radio_home).isChecked = false
                findViewById<RadioButton>(R.id.radio_trans).isChecked = false
                findViewById<RadioButton>(R.id.radio_setting).isChecked = true
                findViewById<TextView>(R.id.tab_home).setTextColor(Color.rgb(172,172,173))
                findViewById<TextView>(R.id.tab_setting).setTextColor(ContextCompat.getColor(getContext(),R.color.title))
                findViewById<TextView>(R.id.tab_trans).setTextColor(Color.rgb(172,172,173))
            }
        }
    }

    /**
     * The back key is handed to DoubleClickExitHelper, whose return value decides whether the
     * event is consumed. All other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            mDoubleClickExit.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Fetches the merchant's current status and branches on it. It runs from init, after the
     * service fee is accepted and after every activity returns with request code 0.
     */
    private fun videoCheck() {
        var mercNum = BaseApplication.getInstance().get("business_number", "")
        // A blank cached merchant number means no request is sent, so no verification, fee or
        // notice dialog can appear.
        if(mercNum.isBlank()){
            return
        }
        // The shared tip dialog stays up until either onSuccess or onError dismisses it.
        mTipDialog.show()
        val map = HashMap<String, String>()
        map["mercNum"] = mercNum
        map["telephone"] = "android"
        OkGo.post<String>("https://merchant.example/merController/findByMercNum.action").params(map).execute(object : StringCallback() {
            override fun onSuccess(result: String, call: Call, response: Response) {
                mTipDialog.dismiss()
                LogUtils.d(TAG+result)
                try {
                    var infoBean = Gson().fromJson(result, InfoBean::class.java)
                    // Only code "0000" is treated as success; any other code just toasts the
                    // server's msg and shows no dialog.
                    if(infoBean.code=="0000"){
                        var videoCheck = infoBean.response.videoCheck               //是否需要视频认证
                        var crpIdNo: String = infoBean.response.crpIdNo               //法人id
                        eventAmount =  infoBean.response.eventAmount                 //本次交易的金额
                        var agreeServiceFee =  infoBean.response.agreeServiceFee     //是否同意服务费
                        needFaceVerify = infoBean.response.needFaceVerify

                        // The caching sits in its own try so a failure while storing fields cannot
                        // stop the dialog decisions below. Fields stored before the failure remain
                        // set.
                        try{
                            var base = BaseApplication.getInstance()
                            base.set("id",crpIdNo)
                            base.set("corporatname",infoBean.response.corporationName)
                            base.set("phone",infoBean.response.phone)
                            base.set("agentNum",infoBean.response.agentnum)
                            base.set("provinceCity",infoBean.response.provinceCity)
                            base.set("mercNamePre",infoBean.response.mercNamePre)
                            base.set("mccName",infoBean.response.mccName)
                            base.set("mccCd",infoBean.response.mccCd)
                            base.set("mercNum",infoBean.response.mercNum)
                            base.set("isMerge",infoBean.response.isMerge)
                            base.set("yinlianMercNum",infoBean.response.yinlianMercNum)
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //是否需要视频认证
                        if (!TextUtils.isEmpty(videoCheck)) {
                            if (videoCheck == "0") {
                                //需要视频认证
                                BaseApplication.getInstance().set("videoCheck","0")
                                showVideoCheck()
                            } else {
                                BaseApplication.getInstance().set("videoCheck","1")
                                // Worked case: agreeServiceFee 0, eventAmount 500 and
                                // needFaceVerify "0" show the fee dialog. The same values with
                                // needFaceVerify "1", or with eventAmount 0, fall through to the
                                // one-time notice instead.
                                if(agreeServiceFee == 0 && eventAmount > 0 && needFaceVerify == "0"){
                                    //如果服务费未确认且有交易，且不需要人脸验证
                                    try {
                                        // The dialog is built inside a try so a failure to
                                        // construct or show it is swallowed, and the identity
                                        // check below still runs.
                                        val dailog = ServiceFeeDialog(this@MainActivity,eventAmount)
                                        dailog.setMessageListener(object : ServiceFeeDialog.MessageListener{
                                            override fun confirm() {
                                                // Confirming sends the agreement, whose success
                                                // reruns videoCheck. Cancelling does nothing, so the
                                                // dialog returns only on the next videoCheck.
                                                uploadAgreeData()
                                            }

                                            override fun cancel() {
                                            }
                                        })
                                        dailog.show()
                                    }catch (e: Exception) {
                                    }
                                }else{
                                    if(showMess){
                                        showMess = false
                                        showMess()
                                    }
                                }
                                // This check runs whether the fee dialog or the notice was chosen,
                                // so the identity alert can appear on top of either.
                                if(infoBean.response.needChangeCrp =="1"){
                                    //需要更新身份信息
                                    showCrp()
                                }
                            }
                        }else{
                            BaseApplication.getInstance().set("videoCheck","0")
                        }
                    }else{
                        ToastUtil.ToastShort(getContext(),infoBean.msg)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("系统异常了" + e.message)
                }
            }

            // A network failure only dismisses the tip dialog and toasts; nothing retries, so no
            // dialog appears until videoCheck runs again.
            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                mTipDialog.dismiss()
                ToastUtil.ToastShort(getContext(), "系统异常")
            }
        })
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getversioncode(): Int {
        val pm = getPackageManager()
        val packageInfo = pm.getPackageInfo(
                this.packageName, 0)
        return packageInfo.versionCode
    }

    /**
     * Shows only the first notice's content, indented by two spaces. A null or empty list shows
     * nothing, and both dialog buttons simply dismiss it.
     */
    private fun showMess() {
        OkGo.post<String>("https://merchant.example/tsysnoticeinfo/today.action").execute(object : StringCallback() {
            override fun onSuccess(result: String, call: Call, response: Response) {
                LogUtils.d("弹出公告" + result)
                val messageBean = Gson().fromJson(result, MessageBean::class.java)
                val beans = messageBean.response
                if(beans==null||beans.size==0){
                }else{
                    val ressult = beans[0].content
                    val messageDialog = MessageDialog(getContext())
                    val window = messageDialog.window
                    // The window can be null before the dialog is attached, hence the guard before
                    // centring it.
                    if (window != null) {
                        try {
                            window.setGravity(Gravity.CENTER)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    messageDialog.setContent("  " + ressult)
                    messageDialog.show()
                    messageDialog.setMessageListener(object : MessageDialog.MessageListener {
                        override fun Yes() {
                            messageDialog.dismiss()
                        }

                        override fun No() {
                            messageDialog.dismiss()
                        }
                    })
                }
            }

            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
            }
        })
    }

    /**
     * Delays the identity alert by 100 ms on a Handler bound to the calling thread's Looper. The
     * isShowing check keeps repeated calls, from videoCheck reruns or permission denial, from
     * stacking the dialog.
     */
    private fun showCrp() {
        Handler().postDelayed({
            if (!changeCrpAlertDialog.isShowing) {
                try {
                    changeCrpAlertDialog.show()
                } catch (e: Exception) {

                }
            }
        }, 100)
    }

    /**
     * Works the same way as showCrp for the non-cancelable video alert, which is re-shown after a
     * camera denial so the user must grant access or exit.
     */
    private fun showVideoCheck() {
        Handler().postDelayed({
            if (!videoAlertDialog.isShowing) {
                try {
                    videoAlertDialog.show()
                } catch (e: Exception) {

                }
            }
        }, 100)


    }
    /**
     * Code 0 comes from the video alert and startVideo; code 1 comes from the identity alert. Only
     * the first grant result is read, since each request asks for CAMERA alone.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.ToastShort(this,"请先授予相机权限")
                    isShowVideoDialog = true
                    showVideoCheck()
                }else{
                    // When access is granted, needFaceVerify "1" opens FaceVerifyActivity
                    // directly. Otherwise startVideo re-checks the now-granted permission and
                    // opens FaceVerifyBaseActivity.
                    if(needFaceVerify.equals("1")){
                        val intent = Intent(this, FaceVerifyActivity::class.java)
                        intent.putExtra("corporationName", Des3Util.decode(BaseApplication.getInstance().get("corporatname", "")))
                        intent.putExtra("corIdNo",Des3Util.decode(BaseApplication.getInstance().get("id", "")))
                        intent.putExtra("eventAmount",eventAmount)
                        startActivityForResult(intent, 0)
                    } else startVideo()
                }
            }
            1 -> {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtil.ToastShort(this,"请先授予相机权限")
                    showCrp()
                } else startActivityForResult(Intent(this,ChangeCrpActivity::class.java), 0)
            }
        }
    }

    /**
     * 视频认证返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode and data are ignored. Any return under code 0 triggers a fresh videoCheck,
        // which shows the video alert again if the server still reports "0".
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                videoCheck()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Order matters: the two AlertDialogs must exist before videoCheck can reach showVideoCheck or
     * showCrp, which read their lateinit fields.
     */
    override fun init() {
        initReportDialog()
        //双击返回键退出
        mDoubleClickExit = DoubleClickExitHelper(this)
        //初始化底部按钮事件
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_trans).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(this)
        // Page order 0, 1, 2 must match the indices that onClick and changeState use for home,
        // trans and setting.
        var list = ArrayList<Fragment>()
        list.add(MainFragment())
        list.add(TransFragment())
        list.add(MeFragment(this))
        // A limit of 3 exceeds the two neighbours a three-page pager ever needs, so all three
        // fragments are kept alive while switching tabs.
        findViewById<ViewPager>(R.id.main_vp).setOffscreenPageLimit(3)
        findViewById<ViewPager>(R.id.main_vp).setAdapter(MainAdapter(supportFragmentManager,list))
        // Swipes reach changeState through this listener, keeping the tab look in step with the
        // visible page.
        findViewById<ViewPager>(R.id.main_vp).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                changeState(position)
            }
        })
        initVideoAlert()
        initCrpAlert()
        videoCheck()
    }

    private fun checkPassword(){
        val userInfo = getSharedPreferences("login", MODE_PRIVATE)
        val pwd = userInfo.getString("password", "")
        if (!TextUtils.isEmpty(pwd) && pwd == "123456") {
            errorDialog = ErrorDialog(this)
            errorDialog.setTitle("提示")
            errorDialog.setContent("为了您的账户安全，请修改初始密码！")
            errorDialog.setCancelable(false)
            errorDialog.setCanceledOnTouchOutside(false)
            errorDialog.setMessageListener(object : ErrorDialog.MessageListener {
                override fun Yes(content: String) {
                    startActivity(Intent(this@MainActivity, ChangePwdCodeActivity::class.java))
                }

                override fun No() {
                }
            })
            errorDialog.show()
        }
    }
    /**
     * 弹出视频认证
     */
    private fun initVideoAlert() {
        // Builds the non-cancelable video alert once; showVideoCheck only shows this instance.
        val mDeleteAlert = AlertDialog.Builder(this)
        mDeleteAlert.setIcon(R.mipmap.ic_launcher)
        mDeleteAlert.setCancelable(false)
        mDeleteAlert.setTitle("视频认证")
        mDeleteAlert.setMessage("您还没有视频认证，请先认证!")

        // Without camera access, this requests code 0 and lets onRequestPermissionsResult continue
        // the flow. With access, it launches verification immediately.
        mDeleteAlert.setPositiveButton("立刻认证") { dialog, which ->
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                        0)
            } else {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // This activity choice matches startVideo. The stored name and id are passed
                // through Des3Util.decode before becoming extras.
                val intent = if (needFaceVerify.equals("1")) {
                    Intent(this, FaceVerifyActivity::class.java)
                }else{
                    Intent(this, FaceVerifyBaseActivity::class.java)
                }
                intent.putExtra("corporationName", Des3Util.decode(BaseApplication.getInstance().get("corporatname", "")))
                intent.putExtra("corIdNo", Des3Util.decode(BaseApplication.getInstance().get("id", "")))
                intent.putExtra("eventAmount",eventAmount)
                startActivityForResult(intent, 0)
            }
        }
        // Declining verification leaves the main screen entirely: it opens LoginActivity and
        // finishes this activity.
        mDeleteAlert.setNegativeButton("退出") { dialog, which ->
            dialog.dismiss()
            startActivity(Intent(this,LoginActivity::class.java))
            finish()
        }
        videoAlertDialog = mDeleteAlert.create()
    }

    /**
     * Built once like the video alert, but camera requests use code 1 so the permission result is
     * routed to ChangeCrpActivity.
     */
    private fun initCrpAlert() {
        val mDeleteAlert = AlertDialog.Builder(this)
        mDeleteAlert.setIcon(R.mipmap.ic_launcher)
        mDeleteAlert.setCancelable(false)
        mDeleteAlert.setTitle("更新身份信息资料")
        mDeleteAlert.setMessage("您身份证已过期或有效期不满90天，请更新!")

        mDeleteAlert.setPositiveButton("立刻更新") { dialog, which ->
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                        1)
            } else {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val intent = Intent(this,ChangeCrpActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }
        // Unlike the video alert, postponing here only dismisses the dialog; the next videoCheck
        // shows it again while needChangeCrp is still "1".
        mDeleteAlert.setNegativeButton("稍后更新") { dialog, which ->
            dialog.dismiss()
        }
        changeCrpAlertDialog = mDeleteAlert.create()
    }

    /**
     * Launches verification, or requests camera access under code 0 first. A grant then comes back
     * through onRequestPermissionsResult, which calls this again or opens FaceVerifyActivity.
     */
    fun startVideo(){
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    0)
        } else{
            val intent = if(needFaceVerify.equals("1")){
                Intent(this, FaceVerifyActivity::class.java)
            }else{
                Intent(this, FaceVerifyBaseActivity::class.java)
            }
            intent.putExtra("corporationName", Des3Util.decode(BaseApplication.getInstance().get("corporatname", "")))
            intent.putExtra("corIdNo", Des3Util.decode(BaseApplication.getInstance().get("id", "")))
            intent.putExtra("eventAmount", eventAmount)
            startActivityForResult(intent, 0)
        }
    }

    private fun Ad() {
        OkGo.post<String>("https://merchant.example/tsysnoticeinfo/advert.action").execute(object : StringCallback() {
            override fun onSuccess(result: String, call: Call, response: Response) {
                var advList=ArrayList<AdInfo>()
                try {
                    LogUtils.d(result)
                    var bean = Gson().fromJson(result,AdBean::class.java)
                    if (bean.code!="0000") {
                        return
                    }else{
                        var beans = bean.response
                        for (i in beans){
                            if(i.status=="1"){
                            var advInfo = AdInfo()
                            advInfo.title = i.title
                            advInfo.activityImg = i.popupImage
                            advInfo.url = i.contentUrl
                            advList.add(advInfo)
                            }
                        }
                        if(advList.size==0){
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try{
                    showAd(advList)
                }catch (e: Exception){

                }
            }

            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
            }
        })
    }

    private fun showAd(advList:ArrayList<AdInfo>) {
        adManager = AdManager(getContext(), advList)
        adManager.setOverScreen(true)
        .setPageTransformer(DepthPageTransformer())
        .setPadding(100)
        .setWidthPerHeight(0.5f)
        .setBackViewColor(Color.parseColor("#AA333333"))
        .setAnimBackViewTransparent(false)
        .setDialogCloseable(true)
        .setBounciness(10.0)
        .setSpeed(3.0)
        .setDialogCloseable(true)
        .setOnImageClickListener { view, advInfo ->
            try{
                val intent = Intent(getContext(), WebActivity::class.java)
                if(TextUtils.isEmpty(advInfo.url) || TextUtils.isEmpty(advInfo.title)){
                    return@setOnImageClickListener
                }
                LogUtils.d(advInfo.url)
                intent.putExtra("url", advInfo.url)
                intent.putExtra("title", advInfo.title)
                startActivity(intent)
            }catch (e: Exception){
                try{
                    e.printStackTrace()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
        .showAdDialog(-11)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // adManager is assigned only when an ad dialog has been built, hence the isInitialized
        // guard before dismissing it.
        if (::adManager.isInitialized) adManager.dismissAdDialog()
    }

    override fun onPause() {
        super.onPause()
        try{
            // The try also absorbs the exception thrown when adManager was never assigned.
            adManager.dismissAdDialog()
        }catch (e: Exception){

        }
    }

    /**
     * Reuses one LoadingDialog per activity, creating it on first use.
     */
    private fun showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        mLoadingDialog!!.show()
    }

    private fun showLoading(msg: String) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        mLoadingDialog!!.setMsg(msg).show()
    }

    private fun hideLoading() {
        mLoadingDialog!!.dismiss()
    }

    /**
     * Sends the merchant's acceptance of the service fee. The map {"mercNum": value} is serialised
     * to JSON and encoded with Des3Util into a single requestData parameter.
     */
    internal fun uploadAgreeData() {
        showLoading()
        val map = HashMap<String,String>()
        // Reads "mercNum", which videoCheck stores from the server response, not the
        // "business_number" used for the status request.
        var mercNum = BaseApplication.getInstance().get("mercNum","")
        map["mercNum"] = mercNum
        LogUtils.d(map.toString())
        val encodeMap = Gson().toJson(map)
        try {
            OkGo.post<String>("https://merchant.example/pmsmerchantinfo/mercAgreeServiceFee.action").params("requestData",Des3Util.encode(encodeMap)).execute(object : StringCallback() {
                override fun onSuccess(result: String, call: Call, response: Response) {
                    hideLoading()
                    LogUtils.d(result)
                    try {
                        // The reply wraps an encoded responseData string. It is decoded and parsed
                        // again, and only code "0000" reruns videoCheck; any other code leaves the
                        // screen as it is.
                        var json = JSONObject(result)
                        var d = Des3Util.decode(json.getString("responseData"))
                        LogUtils.d(d)
                        val jsonObject = JSONObject(d)
                        if (jsonObject.getString("code") == "0000") {
                            videoCheck()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // On network failure the cached videoCheck flag is set to "0" and a toast is
                // shown; the fee dialog does not come back by itself.
                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    hideLoading()
                    BaseApplication.getInstance().set("videoCheck","0")
                    ToastUtil.ToastShort(getApplicationContext(), "服务器异常")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
