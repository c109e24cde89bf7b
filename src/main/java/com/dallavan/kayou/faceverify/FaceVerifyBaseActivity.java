/*
 * Runs a face-verification flow from one screen. A tap fetches session parameters from the server,
 * and those parameters log in to and start the WbCloudFaceVerifySdk. A successful face match
 * triggers two more server calls, one recording the order and one submitting the video-check
 * result. The calls are chained inside callbacks: getFaceId, openCloudFaceService, SDK login,
 * verification, saveFaceInfo, then uploadData, so each step runs only after the previous one
 * reports success. Two pieces of state tie the steps together: the isFaceVerifyInService flag
 * blocks repeat taps while the SDK is active, and the shared progressDlg is shown before each
 * request and hidden in its callbacks.
 */
package com.dallavan.kayou.faceverify;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.R;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.DeviceIdHelper;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.view.colordialog.ColorDialog;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.wehttp2.WeLog;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸核身-该类封装人脸核身的业务流程。
 */
public class FaceVerifyBaseActivity extends Activity {
    /**
     * Log tag used by every Log call in this activity.
     */
    private final static String TAG = "FaceVerifyBaseActivity";

    /**
     * Request code for the phone-state permission request in onCreate; onRequestPermissionsResult
     * compares against it to recognise that request's answer.
     */
    private static final int REQUEST_PHONE_STATE = 8;

    private WeOkHttp myOkHttp = new WeOkHttp();

    private EditText nameEt;
    private EditText idNoEt;
    private Button faceVerifyReflect;
    private ImageView settingIv;
    private TextView sitEnv;

    /**
     * SDK display and recording options; openCloudFaceService copies the recording and voice flags
     * into the SDK bundle, and isShowSuccess, while false, lets the failure toast in onFinish
     * appear.
     */
    private boolean isShowSuccess;
    private boolean isShowFail;
    private boolean isRecordVideo;
    private boolean isPlayVoice;
    /**
     * True from just before initSdk until onFinish or onLoginFailed runs; while true, taps on the
     * verify view are ignored, so only one SDK session can be started at a time.
     */
    private boolean isFaceVerifyInService;

    private String corIdNo;
    private String corporationName;
    /**
     * Read again on each tap; an empty or null value stops the flow before any request is sent.
     */
    private String deviceId;
    /**
     * Read once in onCreate with an empty-string default and sent by getFaceId and uploadData;
     * saveFaceInfo and uploadAgreeData read the stored value again at call time instead.
     */
    private String mercNum;
    /**
     * Default options passed to the SDK under the keys "compareType", "WBFaceVerifyLanguage" and
     * "colorMode".
     */
    private String compareType = "idCard";
    private String language = "WBFaceVerifyLanguage_zh_cn";
    private String color = "white";

    /**
     * Single spinner shared by all requests; each request shows it and its callbacks hide it
     * through hideLoading.
     */
    private ProgressDialog progressDlg;

    /**
     * 页面加载
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_face_verify);

        // getStringExtra returns null when the launching intent has no such extra.
        corporationName = getIntent().getStringExtra("corporationName");
        // This local TextView, not the Button field of the same name, is the view that receives
        // the click listener below.
        TextView faceVerifyReflect=(TextView)findViewById(R.id.tv_face_verify);
        // Reading mercNum here means a value stored later in BaseApplication is not seen by
        // getFaceId or uploadData until the activity is recreated.
        mercNum= BaseApplication.getInstance().get("mercNum","");

        // Must run before the click listener can fire, because the listener calls
        // progressDlg.show() without a null check.
        initProgress();

        faceVerifyReflect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click faceVerifyReflect!");

                // Guard against starting a second SDK session while one is logging in or
                // verifying.
                if (isFaceVerifyInService) {
                    Log.w(TAG, "already in Service!No more clicks!");
                    return;
                }
                deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
                System.out.println("设备id="+deviceId);
                // With no device id the tap does nothing visible: no spinner, no request and no
                // message.
                if (!TextUtils.isEmpty(deviceId)) {
                    // Hidden by either getFaceId callback; on success the SDK login callback also
                    // calls hideLoading.
                    progressDlg.show();
                    getFaceId();
                }
            }
        });

        //运行时权限请求
        ActivityCompat.requestPermissions(FaceVerifyBaseActivity.this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_PHONE_STATE);
    }

    /**
     * Dismisses any existing dialog before replacing the field, so an older instance does not stay
     * on screen unreachable.
     */
    private void initProgress() {

        if(progressDlg != null) {
            progressDlg.dismiss();
        }

        // Both branches create the same dialog; only versions below ICE_CREAM_SANDWICH
        // additionally force the inverse background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            progressDlg = new ProgressDialog(this);
        } else {

            progressDlg = new ProgressDialog(this);
            progressDlg.setInverseBackgroundForced(true);
        }

        progressDlg.setMessage("加载中...");
        progressDlg.setIndeterminate(true);
        // Neither back nor outside touches close the spinner, so it stays up until a callback
        // calls hideLoading.
        progressDlg.setCancelable(false);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * The null check allows calls before initProgress has created the dialog.
     */
    public void hideLoading() {
        if(progressDlg!=null){
            progressDlg.dismiss();
        }
    }

    /**
     * 人脸核身页面试样设置
     */
    private void setListeners() {

        // Sets the version label and resets every SDK option field to the defaults that
        // openCloudFaceService later copies into the bundle.
        sitEnv.setText("v5.1.0.1");
        //默认 语言模式为简体中文
        language = "WBFaceVerifyLanguage_zh_cn";
        //默认 白色模式
        color = "white";
        //默认 成功不需要展示   false
        isShowSuccess = false;
        isShowFail = false;
        //默认不开启 录制视频
        isRecordVideo = false;
        //默认不开启 语音播报
        isPlayVoice = false;
        //默认比对类型：身份证
        compareType="idCard";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHONE_STATE) {
            // Android can deliver an empty grantResults array when the request is interrupted, so
            // the first element is read only when present.
            if (grantResults.length > 0) {
                int state = grantResults[0];
            }
        }
    }

    /**
     * 配置http请求的超时与日志级别
     */
    private void initHttp() {
        // Applies three timeout values of 20 and BODY-level logging to myOkHttp's configuration.
        myOkHttp.config()
                .timeout(20, 20, 20)
                .log(WeLog.Level.BODY);
    }

    /**
     * 从服务端获取拉起sdk所需的参数
     */
    public void getFaceId(){
        Log.d(TAG, "start getFaceId");
        // The request carries three form fields: merchant number, device id and the fixed platform
        // "Android".
        Map<String, String> allParams=new HashMap<>();
        allParams.put("mercNum",mercNum);
        allParams.put("deviceId",deviceId);
        allParams.put("platformId","Android");
        LogUtils.d(allParams.toString());
        try {
            String requestUrl = "https://api.merchant.example/kyReport/getFaceId";

            OkGo.<String>post(requestUrl)//
                    .params(allParams)//
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            // The spinner is hidden before the body is inspected, so it is gone in
                            // every branch, including parse failures.
                            hideLoading();
                            LogUtils.d(body);
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                // Only resultCode "1" starts the SDK; any other code shows the
                                // server's errorDesc. For example,
                                // {"resultCode":"0","errorDesc":"x"} shows "x". A missing key or
                                // non-JSON body throws and falls to the generic server-error
                                // toast.
                                if(jsonObject.getString("resultCode").equals("1")){
                                    Log.e(TAG, "onSuccess: 去拉起sdk");
                                    // Throws JSONException when any of the ten expected fields is
                                    // absent; the catch below turns that into the generic toast.
                                    openCloudFaceService(jsonObject);
                                }else{
                                    ToastUtil.ToastLong(getApplicationContext(),jsonObject.getString("errorDesc"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Network or HTTP failures hide the spinner and show the same generic
                            // message as a malformed body.
                            hideLoading();
                            ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                        }
                    });
        }catch (Exception e){
            // Catches failures while building or submitting the request synchronously; errors
            // reported later arrive in onError instead.
            e.printStackTrace();
        }
    }

    /**
     * 拉起人脸核身sdk
     *
     * @param  jsonObject 服务端返回的核身参数
     */
    public void openCloudFaceService(JSONObject jsonObject) throws JSONException {
        // Every field is read with getString, which throws when a key is absent, so a partial
        // response never reaches initSdk.
        String licence = jsonObject.getString("licence");
        String orderNo = jsonObject.getString("orderNo");
        // orderId and pubKey are not passed to the SDK; the result listener captures them for
        // saveFaceInfo after a successful match.
        String orderId = jsonObject.getString("orderId");
        String wbAppId = jsonObject.getString("appId");
        String sign = jsonObject.getString("sign");
        String faceId = jsonObject.getString("faceId");
        String userId = jsonObject.getString("userId");
        String nonce = jsonObject.getString("nonce");
        String apiVersion = jsonObject.getString("apiVersion");
        String pubKey = jsonObject.getString("pubKey");

        Log.d(TAG, "openCloudFaceService");

        Bundle data = new Bundle();
        // The SDK input is built from the server values in this argument order, with GRADE mode
        // and the server-issued licence.
        data.putSerializable("inputData",  new WbCloudFaceVerifySdk.InputData(faceId,orderNo,wbAppId,apiVersion,nonce,userId,sign, FaceVerifyStatus.Mode.GRADE,licence));
        data.putString("WBFaceVerifyLanguage", language);
        data.putString("colorMode",color);
        data.putBoolean("videoUpload",isRecordVideo);
        data.putBoolean("playVoice",isPlayVoice);
        data.putString("compareType", compareType);

        Log.d(TAG, "WbCloudFaceVerifySdk initSdk");
        // Set before initSdk so a tap during the asynchronous login is rejected; both the
        // login-failure and finish callbacks clear it.
        isFaceVerifyInService = true;
        // initSdk logs in asynchronously; verification may only start from onLoginSuccess, and
        // onLoginFailed ends the flow.
        WbCloudFaceVerifySdk.getInstance().initSdk(FaceVerifyBaseActivity.this, data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                //登录成功后再去调用刷脸核身方法
                hideLoading();
                // Starts face capture; onFinish receives the outcome, and after handling every
                // outcome it calls release on the SDK instance.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(FaceVerifyBaseActivity.this, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // Cleared first, so the user can tap again whatever the outcome, including
                        // a null result.
                        isFaceVerifyInService = false;
                        if (result != null) {
                            // Only a successful match continues the chain to saveFaceInfo and then
                            // uploadData; every other outcome ends here after the SDK is released.
                            if (result.isSuccess()) {
                                Log.d(TAG, "刷脸成功! liveRate=" + result.getLiveRate()
                                        + "; similarity=" + result.getSimilarity());
                                Toast.makeText(FaceVerifyBaseActivity.this, "刷脸成功", Toast.LENGTH_SHORT).show();

                                //人脸比对成功后走这方法，保存成功后再提交视频认证结果
                                saveFaceInfo(orderId,pubKey);

                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc()+";reason="+error.getReason());
                                    // Compare-server failures additionally log liveRate and
                                    // similarity next to the error fields.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate()
                                                + "; similarity=" + result.getSimilarity());
                                    }
                                    // The failure toast depends on isShowSuccess being false,
                                    // which it is by default.
                                    if (!isShowSuccess) {
                                        Toast.makeText(FaceVerifyBaseActivity.this, "刷脸失败!" + error.getDesc(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                }
                            }
                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                        }
                        //注销实例
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });

            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i(TAG, "onLoginFailed!");
                // Login failure clears the guard flag and spinner, so the user can tap to retry
                // immediately.
                isFaceVerifyInService = false;
                hideLoading();
                if (error != null) {
                    Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc()+";reason="+error.getReason());
                    // Parameter-domain errors get their own message; every other domain shows the
                    // generic SDK login failure text.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Toast.makeText(FaceVerifyBaseActivity.this, "传入参数有误！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FaceVerifyBaseActivity.this, "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "sdk返回error为空！");
                }
            }
        });
    }
    /**
     * 上报人脸核身订单信息
     */
    private void saveFaceInfo(String orderId,String pubKey){
        // Shown again because getFaceId's callback and the SDK login have already hidden it.
        progressDlg.show();
        try {
            String requestUrl = "https://api.merchant.example/kyReport/searchFaceInfo";
            // Sends the captured orderId and pubKey, the platform and the current stored merchant
            // number.
            OkGo.<String>post(requestUrl)//
                    .params("orderId",orderId)
                    .params("pubKey",pubKey)
                    .params("platformId","Android")
                    .params("mercNum",BaseApplication.getInstance().get("mercNum",""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            hideLoading();
                            LogUtils.d(body);
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                // Only resultCode "1" moves on to uploadData; any other code or a
                                // parse error shows the same recording-failed toast and ends the
                                // flow.
                                if(!jsonObject.getString("resultCode").equals("1")){
                                    ToastUtil.ToastLong(getApplicationContext(),"人脸录制失败");
                                }else{
                                    uploadData();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.ToastLong(getApplicationContext(),"人脸录制失败");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            hideLoading();
                            ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the merchant number in the encrypted envelope and, when the decrypted code is "0000",
     * continues to uploadData; other codes and exceptions end silently with the spinner hidden.
     */
    private void uploadAgreeData(){
        progressDlg.show();
        Map<String, String> allParams=new HashMap<>();
        allParams.put("mercNum",BaseApplication.getInstance().get("mercNum",""));
        LogUtils.d(allParams.toString());

        // The envelope is the JSON form of the map, encoded by Des3Util.encode and sent as the
        // single field requestData; the reply's responseData is decoded the same way before
        // parsing.
        Gson gson = new Gson();
        String data = gson.toJson(allParams);
        try {
            OkGo.<String>post("https://portal.merchant.example/pmsmerchantinfo/mercAgreeServiceFee.action")
                    .params("requestData",Des3Util.encode(data))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            hideLoading();
                            LogUtils.d(body);
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                String nDataString = Des3Util.decode(jsonObject.getString("responseData"));
                                LogUtils.d(nDataString);
                                jsonObject = new JSONObject(nDataString);
                                if(jsonObject.getString("code").equals("0000")){
                                    uploadData();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            hideLoading();
                            ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 提交视频认证结果
     */
    private void uploadData(){
        // Submits the video-check request using the envelope format of uploadAgreeData and records
        // the outcome in BaseApplication.
        progressDlg.show();
        Map<String, String> allParams=new HashMap<>();
        allParams.put("mercNum",mercNum);
        LogUtils.d(allParams.toString());

        Gson gson = new Gson();
        String data = gson.toJson(allParams);
        try {
            OkGo.<String>post("https://portal.merchant.example/pmsmerchantinfo/mercVedioCheck.action")//
                    .params("requestData",Des3Util.encode(data))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            // hideLoading runs before parsing, so the spinner closes even when
                            // decoding throws.
                            hideLoading();
                            LogUtils.d(body);
                            try {
                                JSONObject jsonObject=new JSONObject(body);
                                String nDataString = Des3Util.decode(jsonObject.getString("responseData"));
                                LogUtils.d(nDataString);
                                jsonObject = new JSONObject(nDataString);
                                if(jsonObject.getString("code").equals("0000")){
                                    // Stores "1" under videoCheck on code "0000"; other codes and
                                    // network errors store "0", while a decode or parse exception
                                    // is only printed and leaves the stored value unchanged.
                                    BaseApplication.getInstance().set("videoCheck","1");
                                    // The dialog cannot be cancelled, so the user must press one
                                    // of the two buttons.
                                    final ColorDialog dialog = new ColorDialog(FaceVerifyBaseActivity.this);
                                    dialog.setTitle("提示");
                                    dialog.setContentText("认证已通过！").setAnimationEnable(true)
                                            .setColor(ContextCompat.getColor(FaceVerifyBaseActivity.this, R.color.white))
                                            .setCancelable(false);
                                    // Both buttons call onBackPressed, so either choice leaves
                                    // this screen once verification has passed.
                                    dialog.setPositiveListener("确定", new ColorDialog.OnPositiveListener() {
                                        @Override
                                        public void onClick(ColorDialog dialog) {
                                            onBackPressed();
                                        }
                                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(ColorDialog dialog) {
                                            dialog.dismiss();
                                            onBackPressed();
                                        }
                                    }).show();
                                }else{
                                    // A non-"0000" code records failure without any message; only
                                    // the spinner closing shows the request ended.
                                    BaseApplication.getInstance().set("videoCheck","0");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            hideLoading();
                            // Network failures also mark videoCheck as "0" before showing the
                            // generic error toast.
                            BaseApplication.getInstance().set("videoCheck","0");
                            ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle overrides only call the superclass and log; none of them touches the SDK or
     * the spinner.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

}
