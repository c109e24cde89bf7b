/*
 * Runs an NFC card payment from amount entry through to a signed receipt. init wires the pay
 * button, reads the merchant identifiers from the application store and starts a one-shot location
 * fix whose coordinates land in longitude and latitude. Pressing pay initialises the payment
 * library and, once it reports status 0 and a fix exists, opens NfcReadActivity. A later intent
 * carrying an NfcRequestDTO leads to the PIN screen (request 1009), then to requestNfcTrans, whose
 * success stores mercSysNo and opens the signature screen (request 100); the signature image is
 * then sent by uploadSign. onResume re-checks runtime permissions until the user has denied them
 * once.
 */
package com.dallavan.kayou.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.NfcRequestDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.signature.PaintActivity;
import com.dallavan.kayou.utils.Base64Utils;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.RsaUtils;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.view.colordialog.LoadingPayDialog;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.obrotix.library.ObroTixLibrary;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import b.a.a.e;

/**
 * 银联支付
 */
public class NfcPayActivity extends BaseActivity {

    /**
     * Decrypted from the "id" entry of the application store in init; the pay button refuses to
     * start while this is empty, including when decoding throws.
     */
    String corpIdNo;
    /**
     * Read from the application store in init and passed with corpIdNo to the payment library
     * initialisation.
     */
    String yinlianMercNum;
    /**
     * Set from the "data" field of a successful transaction response and sent with the signature
     * upload, so uploadSign depends on requestNfcTrans having succeeded first.
     */
    String mercSysNo;

    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL = 1;
    private LoadingPayDialog mLoadingDialog;
    EditText et_transamt;
    /**
     * Filled by onNewIntent and later completed with the PIN and location in requestNfcTrans; it
     * must be set before the 1009 result arrives.
     */
    private NfcRequestDTO nfcRequestDTO;
    /**
     * Base64 text of the signature image, produced from the path returned by request 100.
     */
    String imageToBase64;
    /**
     * While false, findDeniedPermissions leaves the background location permission out of any
     * request.
     */
    private boolean needCheckBackLocation = false;

    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Requested together in checkPermissions; init replaces this list on newer systems to add
     * background location.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * init appends this to needPermissions only when both the device and the target SDK are above
     * P.
     */
    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";

    //声明mlocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    public com.amap.api.location.AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // On error code 0 the coordinates are stored as decimal strings; on any other code the
            // previous values are kept, so an earlier fix stays usable.
            if (null != loc) {
                if (loc.getErrorCode() == 0) {
                    Logger.e(JSON.toJSONString(loc));
                    longitude = String.valueOf(loc.getLongitude());
                    latitude = String.valueOf(loc.getLatitude());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo());
                }
            }
        }
    };
    /**
     * Carries only the sign-in location purpose; the accuracy and one-shot settings go on
     * mLocationOption instead.
     */
    AMapLocationClientOption option = new AMapLocationClientOption();
    /**
     * Both stay empty until the first successful fix, and the pay callback refuses to open the
     * card reader while either is empty.
     */
    String longitude = "";
    String latitude = "";

    /**
     * Creates the dialog once and reuses it on later taps.
     */
    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingPayDialog(this);
            mLoadingDialog.setMsg("正在启动银联支付控件...");
        }
        mLoadingDialog.show();
    }

    /**
     * Assumes showLoading ran first; it is only called from the payment library callback started
     * right after showLoading.
     */
    final void hideLoading() {
        mLoadingDialog.dismiss();
    }


    @Override
    public int initLayout() {
        return R.layout.activity_yun_pay;
    }

    @Override
    public void init() {
        // Wires the screen, then loads merchant data and starts location; the button handler reads
        // corpIdNo and the coordinates only when pressed, so values that arrive later are still
        // seen.
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_unTh = findViewById(R.id.tv_unTh);
        tv_unTh.setText("单笔限额 10.00 - 50000.00");
        tv_title.setText("NFC支付");
        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());
        et_transamt = findViewById(R.id.et_transamt);
        findViewById(R.id.btn_pay).setOnClickListener(v-> {
            String transAmt = et_transamt.getText().toString().trim();
            // The amount must parse as a whole number from 10 to 50000 inclusive, so "10" passes
            // and "9" or "50001" is rejected with a toast.
            if (TextUtils.isEmpty(transAmt) || Integer.parseInt(transAmt) < 10 || Integer.parseInt(transAmt) > 50000) {
                ToastUtil.ToastCenter(getApplicationContext(), "输入金额有误");
                return;
            }
            if (TextUtils.isEmpty(corpIdNo)) {
                ToastUtil.ToastCenter(getApplicationContext(), "获取商户信息失败!");
                return;
            }
            showLoading();
            // The callback arrives later; transAmt is captured here, so the amount typed at tap
            // time is passed on even if the field changes meanwhile.
            ObroTixLibrary.getInstance().initLibrary(this, "702", "YOUR_SDK_KEY", "YOUR_SDK_APP_ID", yinlianMercNum, corpIdNo, new e() {
                //成功状态为0
                @Override
                public void a(int i, String s) {
                    Logger.e("获取到的状态" + i + "信息:" + s);
                    hideLoading();
                    // Status 0 means the library is ready; any other status shows the library's
                    // own message text.
                    if (i == 0) {
                        // Location may still be pending because init started it asynchronously;
                        // the user is told to wait and must tap pay again.
                        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                            ToastUtil.ToastCenter(getApplicationContext(), "正在获取定位信息...");
                        } else {
                            // The amount travels to the reader screen as the "transamt" extra.
                            Intent intent = new Intent(NfcPayActivity.this, NfcReadActivity.class);
                            intent.putExtra("transamt", transAmt);
                            startActivityForResult(intent, 1008);
                        }
                    }else{
                        ToastUtil.ToastCenter(getApplicationContext(), s);
                    }
                }
            });
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                && getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
            needPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,BACKGROUND_LOCATION_PERMISSION
            };
        }
        try {
            // A decode failure leaves corpIdNo null, which the pay button then treats as missing
            // merchant data.
            corpIdNo = Des3Util.decode(BaseApplication.getInstance().get("id",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        yinlianMercNum = BaseApplication.getInstance().get("yinlianMercNum","");
        try {
            //初始化client
            mLocationClient = new com.amap.api.location.AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位回调监听
        if (mLocationClient != null) {
            mLocationClient.setLocationListener(mLocationListener);

            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();

            // The purpose is applied through option and the client is restarted, then the second
            // option block below replaces it before the final start.
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            mLocationClient.setLocationOption(option);
            // 设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
            mLocationClient.stopLocation();
            mLocationClient.startLocation();

            //高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果
            mLocationOption.setOnceLocation(true);
            // With once-location set, the listener receives one fix per start; asking for the
            // latest fix works together with the disabled cache below.
            mLocationOption.setOnceLocationLatest(true);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 重新检测权限(避免应用权限被管理权限中禁止了)
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On older systems or targets permissions are granted at install, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // isNeedCheck turns false after a denial, so returning from the settings dialog does
            // not prompt again in a loop.
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes getIntent return this new intent, so the DTO read here is the one
        // just delivered.
        nfcRequestDTO = (NfcRequestDTO) getIntent().getSerializableExtra("nfcRequestDTO");
        if (nfcRequestDTO != null) {
            Logger.e("Intent111");
            // The PIN screen returns "cardPwd" under request 1009, which onActivityResult puts
            // into this same DTO.
            Intent intentNfc = new Intent(this, CardPayPwdActivity.class);
            startActivityForResult(intentNfc, 1009);
        }
    }

    /**
     * 检测权限
     */
    private void checkPermissions(String... permissions) {
        // Requests only permissions not yet granted; any error from lookup or the reflective call
        // is swallowed and simply results in no request.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    // The call goes through reflection on the activity's own class, passing
                    // PERMISSON_REQUESTCODE so onRequestPermissionsResult can recognise the reply.
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});
                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            new Class[]{String.class});
                    // A permission counts as needed when it is not granted or when the system says
                    // a rationale should be shown, so a granted permission is still requested in
                    // the latter case.
                    if ((Integer) checkSelfMethod.invoke(this, new Object[]{perm}) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, new Object[]{perm})) {


                        // Background location is dropped while needCheckBackLocation is false,
                        // even if it appears in the list.
                        if (!needCheckBackLocation
                                && BACKGROUND_LOCATION_PERMISSION.equals(perm)) {
                            continue;
                        }
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {

            }
        }
        // Returns an empty list on older systems; if reflection fails partway, the permissions
        // collected so far are returned.
        return needRequestPermissonList;
    }


    /**
     * Cleared after the first denial so onResume stops re-requesting.
     */
    private boolean isNeedCheck = true;

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);
        // Replies with other request codes are ignored here.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancelable, so the user must choose between closing the screen and opening the
        // settings.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's detail page, where permissions can be changed.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the signature screen, which returns the saved image path under "path".
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            String path = data.getStringExtra("path");

            Logger.e("保存的地址是 " + path);

            // If encoding yields empty text, uploadSign logs and returns without sending.
            imageToBase64 = Base64Utils.imageToBase64(path);
            //上传图片验证
            uploadSign();
        }else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            // The raw PIN is stored here and encoded only inside requestNfcTrans.
            String cardPwd = data.getStringExtra("cardPwd");
            nfcRequestDTO.setCardPin(cardPwd);
            requestNfcTrans(nfcRequestDTO);
        }
    }

    /**
     * 签名图片上传
     */
    private void uploadSign() {
        if (TextUtils.isEmpty(imageToBase64)) {
            Logger.e("签名图片为空");
            return;
        }
        // mTipDialog is dismissed in both the success and error callbacks.
        mTipDialog.show();
        //提交参数
        Map<String, String> params = new HashMap<>();
        //商户号
        params.put("mercNum", BaseApplication.getInstance().get("business_number",""));
        // mercSysNo links this upload to the transaction created by requestNfcTrans.
        params.put("mercSysNo",mercSysNo);
        //电子面签图片
        params.put("electronicPic",imageToBase64);

        LogUtils.d(params.toString());
        OkGo.<String>post("https://api.pos-service.example/posptransinfo/electronicPicUpload.action")
                .params(params)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        mTipDialog.dismiss();
                        LogUtils.d(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only "0000" is logged as success, but the server message is shown in
                            // every parsed case; a missing code or malformed body lands in the
                            // catch.
                            if (jsonObject.get("code").equals("0000")) {
                                Logger.e("签名图片上传成功");
                            }
                            ToastUtil.ToastCenter(context, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mTipDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showErrorInfo(e, mTipDialog);
                    }
                });
    }


    public List<String> getTowerInfo() {
        // 国家号#运营商号#位置区域码#基站编号#信号强度
        List<String> list = null;
        // Builds one entry per visible cell as "mcc#system#network#station#dBm", for example
        // "460#0#4321#12345#-85" for an LTE cell.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 获取运营商的MCC,MNC
        String operatorString = tm.getNetworkOperator();
        // The first three characters of the network operator string give the mobile country code
        // shared by every entry.
        int mcc = Integer.parseInt(operatorString.substring(0, 3));
        int systemId = -1;
        int networkId = -1;
        int baseStationId = -1;
        int signalStrength = -1;

        List<CellInfo> cellInfoList = tm.getAllCellInfo();
        list = new ArrayList<String>();
        // The four id variables are reused across iterations, so a WCDMA cell on SDK below 18
        // repeats the previous cell's values, or -1 for the first cell.
        for (final CellInfo cellInfo : cellInfoList) {
            if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentityCdma = cdma.getCellIdentity();
                systemId = cellIdentityCdma.getSystemId();
                networkId = cellIdentityCdma.getNetworkId();
                baseStationId = cellIdentityCdma.getBasestationId();
                signalStrength = cdma.getCellSignalStrength().getCdmaDbm();
            } else if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = gsm.getCellIdentity();
                systemId = cellIdentityGsm.getMnc();
                networkId = cellIdentityGsm.getLac();
                baseStationId = cellIdentityGsm.getCid();
                signalStrength = gsm.getCellSignalStrength().getDbm();
            } else if (cellInfo instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = lte.getCellIdentity();
                systemId = cellIdentityLte.getMnc();
                networkId = cellIdentityLte.getTac();
                baseStationId = cellIdentityLte.getCi();
                signalStrength = lte.getCellSignalStrength().getDbm();
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                if (Build.VERSION.SDK_INT >= 18) {
                    CellIdentityWcdma cellIdentityWcdma = wcdma.getCellIdentity();
                    systemId = cellIdentityWcdma.getMnc();
                    networkId = cellIdentityWcdma.getLac();
                    baseStationId = cellIdentityWcdma.getCid();
                    signalStrength = wcdma.getCellSignalStrength().getDbm();
                }
            } else {
                // An unrecognised cell type aborts the whole method with null instead of a partial
                // list.
                Logger.e("get CellInfo error");
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(mcc).append("#").append(systemId).append("#").append(networkId).append("#").append(baseStationId).append("#").append(signalStrength);
            Logger.e(stringBuilder.toString());
            list.add(stringBuilder.toString());
        }
        // With more than six entries the list is cut to the first five; with fewer than three it
        // is padded with empty strings, so one entry becomes three with two blanks, and three to
        // six entries pass unchanged.
        if (list.size() > 6) {
            list = list.subList(0, 5);
        } else if (list.size() < 3) {
            int num = 3 - list.size();
            for (int i = 0; i < num; i++) {
                list.add("");
            }
        }
        return list;
    }


    /**
     * Flattens an object's fields into a map of field name to string value, sorted by key.
     */
    public TreeMap<String, String> objToMap(Object obj) throws IllegalAccessException {
        TreeMap<String, String> map = new TreeMap();
        // Walks from the object's class up to, but not including, the root class; a subclass field
        // is written first, so a same-named superclass field overwrites it.
        for (Class<?> clazz = obj.getClass(); clazz.getSuperclass() != null; clazz = clazz.getSuperclass()) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                String key = field.getName();
                // The previous accessibility is restored after reading, leaving the Field object
                // as it was found.
                boolean flag = field.isAccessible();
                field.setAccessible(true);
                Object objVal = field.get(obj);
                field.setAccessible(flag);
                // Null fields and fields whose text is empty are left out, so the request omits
                // them rather than sending blank values.
                if (objVal != null && !TextUtils.isEmpty(objVal.toString())) {
                    map.put(key, objVal.toString());
                }
            }
        }
        return map;
    }


    private void requestNfcTrans(NfcRequestDTO nfcRequestDTO) {
        try {
            mTipDialog.show();
            // Replaces the plain PIN on the DTO with its encoded hex form before the map is built,
            // so only the encoded value is sent.
            nfcRequestDTO.setCardPin(RsaUtils.encodeHexStr(nfcRequestDTO.getCardPin()));
            nfcRequestDTO.setMercNum(BaseApplication.getInstance().get("business_number",""));
            nfcRequestDTO.setLatitude(latitude);
            nfcRequestDTO.setLongitude(longitude);
            // The map holds every declared non-empty field of the DTO and its superclasses, static
            // ones included.
            TreeMap<String, String> map = objToMap(nfcRequestDTO);
            // Only the keys are logged.
            Logger.e("请求参数" + JSON.toJSONString(map.keySet()));
            OkGo.<String>post("https://api.pos-service.example/posptransinfo/nfc.action")
                    .params(map)
                    .isMultipart(true)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String result, Call call, Response response) {
                            mTipDialog.dismiss();
                            Logger.e("响应" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The server message is shown before the code is checked, so it
                                // appears on both success and failure.
                                ToastUtil.ToastCenter(context, jsonObject.getString("message"));
                                if(jsonObject.get("code").equals("0000")){
                                    Logger.e("响应11" + jsonObject.get("data"));
                                    // The returned data becomes mercSysNo, which uploadSign later
                                    // sends.
                                    mercSysNo = jsonObject.get("data").toString();
                                    //电子面签
                                    Intent it = new Intent(NfcPayActivity.this, PaintActivity.class);
                                    it.putExtra("crop", true);
                                    it.putExtra("format", "JPG");
                                    // Request 100 brings the signature image path back to
                                    // onActivityResult.
                                    startActivityForResult(it, 100);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.ToastCenter(context, "服务器异常");
                                mTipDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            showErrorInfo(e, mTipDialog);
                        }
                    });
        } catch (Exception e) {
            // Covers failures before the request is sent, such as PIN encoding or field
            // reflection.
            e.printStackTrace();
            ToastUtil.ToastCenter(context, "请求失败");
        }

    }
}
