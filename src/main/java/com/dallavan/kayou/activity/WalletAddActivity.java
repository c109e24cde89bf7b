/*
 * Collects the details needed to bind a credit card: cardholder, phone, card number, dates, CVV, a
 * bank, province, city and branch picked from server lists, and a card photo taken with the camera
 * or chosen from the gallery and kept as base64. init wires the click handlers, asks for
 * permissions after a short delay, pre-fills the name, starts GPS updates and an IP lookup, and in
 * update mode loads the existing card. The picker callbacks and the location and IP callbacks
 * write shared fields: proCode, cityId, bankId, branchName, mSysNumber, longitude, latitude and
 * mIp. The submit handler then reads those fields into one encoded JSON map. A "0000" reply to
 * submit swaps the form for an SMS-code panel, whose confirm call completes the binding. A "00"
 * reply closes the screen straight away.
 */
package com.dallavan.kayou.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.BaseRequestBean;
import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.Bean.CardHeadDTO;
import com.dallavan.kayou.Bean.CityRequestDTO;
import com.dallavan.kayou.Bean.CityResponseDTO;
import com.dallavan.kayou.Bean.CreditCardBean;
import com.dallavan.kayou.Bean.InfoBean;
import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.Bean.UploadRequestDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.adapter.BankAdapter;
import com.dallavan.kayou.adapter.BranchAdapter;
import com.dallavan.kayou.adapter.BranchSelectAdapter;
import com.dallavan.kayou.adapter.CardStringAdapter;
import com.dallavan.kayou.adapter.CityAdapter;
import com.dallavan.kayou.adapter.HeadAdapter;
import com.dallavan.kayou.adapter.ProVinceAdapter;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Base64Utils;
import com.dallavan.kayou.utils.BitmapUtils;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.ErrorDialogUtil;
import com.dallavan.kayou.utils.FastJsonUtils;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.utils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views route their clicks to onClick below. The province and city fields get their own
 * anonymous listeners in init.
 */
public class WalletAddActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.limit)
    EditText limit;
    @ViewInject(R.id.bt_code)
    Button   bt_code;
    @ViewInject(R.id.start_day)
    EditText start_day;
    @ViewInject(R.id.end_day)
    EditText end_day;
    @ViewInject(R.id.bank_branch)
    TextView bank_branch;
    @ViewInject(R.id.card_date)
    EditText card_date;
    @ViewInject(R.id.bank_pro)
    TextView bank_pro;
    @ViewInject(R.id.bank_city)
    TextView bank_city;


    @ViewInject(R.id.scan)
    ImageView mScan;
    @ViewInject(R.id.et_cvv)
    EditText  et_cvv;



    /**
     * Starts as "" rather than null because the city click handler tests proCode.equals("") before
     * it will fetch cities. It is set only when a province is picked.
     */
    String proCode = "";
    /**
     * The city code of the picked city. It is null until a city is chosen, and it is reset to ""
     * whenever the province changes. It becomes the citycode query parameter for branches and the
     * second half of bankProvinceCity at submit.
     */
    String cityId;

    CardStringAdapter cardStringAdapter;
    @ViewInject(R.id.cb_service)
    AppCompatCheckBox cb_service;
    @ViewInject(R.id.tv_service)
    TextView          tv_service;

    /**
     * The bank or branch bottom sheet that is currently shown. Every item-click listener in both
     * sheets dismisses the sheet through this field, so it must be assigned before any item can be
     * tapped.
     */
    private QMUIBottomSheet mBuild;
    @ViewInject(R.id.bank_name)
    TextView      bank_name;
    @ViewInject(R.id.et_name)
    TextView      et_name;
    @ViewInject(R.id.phone)
    EditText      phone;
    @ViewInject(R.id.et_code)
    EditText      et_code;
    @ViewInject(R.id.card_num)
    EditText      card_num;
    /**
     * The branch code from the last branch pick, sent as bankSysNum. It stays "" until a branch is
     * chosen.
     */
    private String mSysNumber    = "";
    /**
     * Filled asynchronously by the IP lookup started in init. If that call has not returned or
     * failed to parse, submit sends "" as trxDeviceIp.
     */
    private String mIp           = "";
    /**
     * Set only by updatelocation. While longitude is still "", submit builds trxDeviceGps from
     * randomLonLat instead of these fields.
     */
    private String longitude     = "";
    private String latitude      = "";
    @ViewInject(R.id.bt_submit)
    Button        bt_submit;
    @ViewInject(R.id.fl_id_front)
    FrameLayout   fl_id_front;

    @ViewInject(R.id.top_back)
    LinearLayout  top_back;
    @ViewInject(R.id.top_title)
    TextView      top_title;
    @ViewInject(R.id.iv_id_front)
    ImageView     iv_id_front;
    @ViewInject(R.id.ll_date)
    LinearLayout  ll_date;
    @ViewInject(R.id.ll_content)
    LinearLayout  ll_content;
    @ViewInject(R.id.ll_code)
    LinearLayout  ll_code;
    /**
     * Base64 of the compressed card photo, written by both photo paths in onActivityResult. Submit
     * refuses to proceed while it is "".
     */
    private        String      base64bit = "";
    /**
     * Static mode switch. When true, init loads the existing card through getOldData and submit
     * posts to the update endpoint instead of the add endpoint. The back button and onDestroy both
     * reset it to false.
     */
    public static boolean      ReLoad    = false;
    /**
     * Request code for the gallery pick. The storage permission request in
     * onRequestPermissionsResult also uses the literal 1.
     */
    public static final int    CHOICE    = 1;
    /**
     * Request code for the camera capture. It doubles as the camera permission request code in
     * checkPermission.
     */
    public static final int    SCAN      = 0;
    CityAdapter                cityAdapter;
    ProVinceAdapter            proVinceAdapter;
    /**
     * The province list from the last fetch. Item positions in the province dialog index straight
     * into it.
     */
    List<ProvinceResponseDTO>  provinceResponseDTOList;
    private List<CityResponseDTO>      cityResponseDTOList;
    private HeadAdapter              mItemAdapter;
    /**
     * The list inside the current search sheet. The search watcher swaps in a filtered adapter on
     * it each time the text changes.
     */
    private ListView                 mMListView;
    private EditText                 mStation_key_words;
    BranchSelectAdapter branchSelectAdapter;
    BankAdapter         bankAdapter;
    private Uri imageUri;

    /**
     * Requests only CAMERA, with code SCAN, whenever either camera or storage access is missing.
     * onRequestPermissionsResult then chains the storage request. For example, if the camera is
     * granted but storage is not, the camera request is re-issued, and its callback asks for
     * storage.
     */
    private void checkPermission() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ||
                PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, SCAN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SCAN) {
            // Camera step. Once it is granted, storage is requested next only if it is still
            // missing, using code 1.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(context, "请先授予相机权限");
                finish();
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Storage step of the chain. It uses the literal 1, which equals CHOICE.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(context, "请先授予内存卡权限");
                finish();
            }
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_wallet_add1;
    }

    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Runs only in update mode. It sends the merchant number and the "card" intent extra as
     * Des3Util-encoded JSON in requestData. The reply's responseData field is decoded the same way
     * before Gson maps it to CreditCardBean.
     */
    private void getOldData() throws Exception {
        mTipDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
        map.put("cardValue", getIntent().getStringExtra("card"));
        String json = new Gson().toJson(map);
        System.out.println(json);
        OkGo.<String>post("https://merchant-api.example/quickbindcard/getQuickBindCardList.action")
                .params("requestData", Des3Util.encode(json)).execute(new StringCallback() {
            // Holds the card list from the decoded reply. Only its first entry is used.
            List<CreditCardBean.ResponseBean> mList;
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    mTipDialog.dismiss();
                    JSONObject object = new JSONObject(s);
                    s = object.getString("responseData");
                    s = Des3Util.decode(s);

                    Gson gson = new Gson();
                    CreditCardBean bean = gson.fromJson(s, CreditCardBean.class);
                    // Only a "0000" code fills the form. An empty list returns early and leaves
                    // every field as it was.
                    if (bean.getCode().equals("0000")) {
                        mList = bean.getResponse();
                        if (mList.isEmpty()) return;
                        CreditCardBean.ResponseBean responseBean = mList.get(0);
                        et_name.setText(responseBean.getCardName());
                        phone.setText(responseBean.getCardPhone());
                        // The card number is encoded separately inside the payload. If that decode
                        // fails, the field stays blank, but the remaining fields are still filled.
                        try {
                            card_num.setText(Des3Util.decode(responseBean.getCardNum()+""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        card_num.setTextColor(ContextCompat.getColor(context,R.color.grey));
                        // The card number is greyed and disabled because an update keeps the same
                        // card. The toast that follows tells the user so.
                        card_num.setEnabled(false);
                        start_day.setText(responseBean.getCreditDay());
                        end_day.setText(responseBean.getOrderDate());
                        et_cvv.setText(responseBean.getCreditCvv());
                        bank_name.setText(responseBean.getBankName());
                        ToastUtil.ToastCenter(context,"变更信息不可更改信用卡卡号");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                mTipDialog.dismiss();
                ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaving by this button clears the static update flag, so the next open defaults to
            // add mode.
            case R.id.top_back:
                ReLoad = false;
                finish();
                break;
            case R.id.tv_service:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://user.95516.com/pages/misc/newAgree.html");
                startActivity(intent);
                break;
            case R.id.fl_id_front:
                // Photo source sheet: position 0 opens the camera with code SCAN, and position 1
                // opens the gallery with code CHOICE.
                new QMUIBottomSheet.BottomListSheetBuilder(this)
                        .addItem("拍照")
                        .addItem("从图库选取")
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                dialog.dismiss();
                                switch (position) {
                                    case 0:
                                        takePhoto(SCAN);
                                        break;
                                    case 1:
                                        choicePhoto(CHOICE);
                                        break;
                                }
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.bt_submit:
                // Fields are checked in a fixed order: agreement, name, phone, card number, card
                // date, bank, province, city, branch, CVV, photo. The first failure shows a toast
                // and stops. The limit, bill-day and repayment-day fields are not checked and may
                // be sent empty.
                if (!cb_service.isChecked()) {
                    ToastUtil.ToastCenter(this, "请先勾选协议");
                    return;
                }
                if (et_name.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "姓名不能为空");
                    return;
                }
                if (phone.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "手机号不能为空");
                    return;
                }
                if (card_num.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "卡号不能为空");
                    return;
                }
                if (card_date.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "请输入信用卡日期");
                    return;
                }

                if (bank_name.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "请选择银行");
                    return;
                }
                if (bank_pro.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "请选择省");
                    return;
                }
                if (bank_city.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "请选择市");
                    return;
                }
                if (bank_branch.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "请选择分行");
                    return;
                }
                if (et_cvv.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(context, "cvv2不能为空");
                    return;

                }
                if (base64bit.equals("")) {
                    ToastUtil.ToastCenter(context, "请选择信用卡照片");
                    return;
                }
                mTipDialog.show();
                String url = "";
                // The static flag chooses the endpoint. Both endpoints receive the same map.
                if (ReLoad) {
                    System.out.println("更新信用卡");
                    url = "https://merchant-api.example/pmsmerchantcreditcard/upDate.action";
                } else {
                    url = "https://merchant-api.example/quickbindcard/addQuickBindCard.action";
                }

                Map<String, String> map = new HashMap<>();
                map.put("cardNum", card_num.getText().toString().trim());
                map.put("username", et_name.getText().toString().trim());
                map.put("cardPhone", phone.getText().toString().trim());
                map.put("bankName", bank_name.getText().toString().trim());
                map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                map.put("limit", limit.getText().toString().trim());
                map.put("billDay", start_day.getText().toString().trim());
                map.put("repaymentDay", end_day.getText().toString().trim());
                map.put("creditCvv", et_cvv.getText().toString().trim());
                map.put("creditDay", card_date.getText().toString().trim());
                // Joined as province code, a dash, then city code. For example, proCode "11" and
                // cityId "1101" give "11-1101". The city check above means cityId has been set to
                // a city code here.
                map.put("bankProvinceCity", proCode + "-" + cityId);
                // branchName and mSysNumber come only from a branch pick. A pick sets them
                // together with the branch text that was validated above.
                map.put("shortBankName", branchName);
                map.put("bankSysNum", mSysNumber);
                map.put("trxDeviceIp", mIp);
                // When no GPS fix has arrived, randomLonLat supplies a latitude in [36,39) and a
                // longitude in [117,119), each with six decimals and each from a separate call.
                // The string is written as "+lat,-lon", for example "+37.250000,-118.500000". A
                // real fix uses the same layout with the truncated strings from updatelocation.
                if (longitude.equals("")) {
                    map.put("trxDeviceGps", "+" + randomLonLat(117, 119, 36, 39, "Lat") + ",-" + randomLonLat(117, 119, 36, 39, "Lon"));
                } else {
                    map.put("trxDeviceGps", "+" + latitude + ",-" + longitude);
                }
                map.put("creditBase", base64bit);
                String json = new Gson().toJson(map);
                // Des3Util.encode is the call that can throw here. The catch only prints the
                // exception, so the progress dialog shown above would stay up.
                try {
                    OkGo.<String>post(url)
                            .params("requestData", Des3Util.encode(json))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    mTipDialog.dismiss();
                                    JSONObject jsonObject;
                                    try {
                                        LogUtils.d(s);
                                        jsonObject = new JSONObject(s);
                                        // Unlike getOldData, this reply is read as plain JSON
                                        // without decoding. code and msg are fetched as Objects,
                                        // so equals matches only when code arrives as a JSON
                                        // string.
                                        Object msg = jsonObject.get("msg");
                                        Object o = jsonObject.get("code");

                                        // "0000" means an SMS code was sent. The form is hidden,
                                        // the code panel is shown, and the response value is kept
                                        // in orderId. "00" means the card was bound outright: the
                                        // wallet list is flagged for refresh and the screen
                                        // closes. Any other code shows both an error dialog and a
                                        // toast.
                                        if (o.equals("0000")) {
                                            ll_content.setVisibility(View.GONE);
                                            ll_code.setVisibility(View.VISIBLE);
                                            orderId = jsonObject.getString("response");
                                            System.out.println("orderId---------------------" + orderId);
                                            ToastUtil.ToastCenter(context, msg.toString());
                                        } else if (o.equals("00")) {
                                            ToastUtil.ToastCenter(context, msg.toString());
                                            WalletActivity.LIST.INSTANCE.setRefresh(true);
                                            finish();
                                        } else {
                                            ErrorDialogUtil.showDialog(context, msg.toString());
                                            ToastUtil.ToastCenter(context, msg.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mTipDialog.dismiss();
                                        ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_code:
                // Confirmation step after a "0000" submit reply. The card number is still read
                // from the form, so it must not be cleared between the two calls.
                if (et_code.getText().toString().equals("")) {
                    ToastUtil.ToastCenter(this, "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(card_num.getText().toString().trim())) {
                    ToastUtil.ToastCenter(this, "卡号不能为空");
                    return;
                }
                mTipDialog.show();

                Map<String, String> maps = new HashMap<>();
                maps.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                maps.put("cardNum", card_num.getText().toString().trim());
                maps.put("smsCode", et_code.getText().toString());
                String jsons = new Gson().toJson(maps);
                try {

                    OkGo.<String>post("https://merchant-api.example/quickbindcard/quickBindCardConfirm.action")
                            .params("requestData", Des3Util.encode(jsons))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    mTipDialog.dismiss();
                                    JSONObject jsonObject;
                                    try {

                                        jsonObject = new JSONObject(s);
                                        Object msg = jsonObject.get("msg");
                                        Object code = jsonObject.get("code");
                                        // Only "0000" completes the binding. It flags the wallet
                                        // list for refresh and closes the screen. Any other code
                                        // leaves the panel open so the user can re-enter the code.
                                        if (code.equals("0000")) {
                                            ToastUtil.ToastCenter(context, msg.toString());
                                            WalletActivity.LIST.INSTANCE.setRefresh(true);
                                            finish();
                                        } else {
                                            ErrorDialogUtil.showDialog(context, msg.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mTipDialog.dismiss();
                                        ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 选择支行
            case R.id.bank_branch:
                // Branch lookup needs the bank and the city, which supply bankId and cityId for
                // the query. Both province and city failures show the same message.
                if (TextUtils.isEmpty(bank_name.getText().toString().trim())) {
                    ToastUtil.ToastCenter(context, "请选择总行");
                    return;
                }
                if (TextUtils.isEmpty(bank_pro.getText().toString().trim())) {
                    ToastUtil.ToastCenter(context, "请选择省市");
                    return;
                }
                if (TextUtils.isEmpty(bank_city.getText().toString().trim())) {
                    ToastUtil.ToastCenter(context, "请选择省市");
                    return;
                }
                mTipDialog.show();
                // Plain GET with unencoded parameters, unlike the merchant endpoints. A null
                // bankId or cityId here would mean the text fields were set by something other
                // than the pickers.
                OkGo.<String>get("https://bank-api.example/bankinfo/getSubBranch")
                        .params("citycode", cityId)
                        .params("mainbank", bankId)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.d(s);
                                mTipDialog.dismiss();
                                try {
                                    JSONObject jsonObject=new JSONObject(s);

                                    // The data array is mapped by FastJsonUtils into the full
                                    // branch list. The search filter below always filters this
                                    // original list, not the last filtered result.
                                    final List<BranchResponseDTO> rspData = FastJsonUtils.getList(jsonObject.getJSONArray("data").toString(), BranchResponseDTO.class);
                                    QMUIBottomSheet.BottomListSheetBuilder orderSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                                    View mDialogView = View.inflate(context, R.layout.search_layout, null);
                                    mStation_key_words = mDialogView.findViewById(R.id.station_key_words);
                                    mStation_key_words.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            final List<BranchResponseDTO> data = new ArrayList<>();
                                            for (BranchResponseDTO responseDTO : rspData) {
                                                if (responseDTO.getBranchName().contains(s.toString().trim())) {
                                                    data.add(responseDTO);
                                                }
                                            }
                                            if (data.size() == 0) {
                                                ToastUtil.ToastCenter(context,"暂无数据");
                                                return;
                                            }

                                            // A fresh adapter and a fresh click listener are
                                            // installed together. Positions in the filtered list
                                            // differ from positions in rspData, so the listener
                                            // must index into data.
                                            BranchAdapter filteredAdapter = new BranchAdapter(context, data);
                                            mMListView.setAdapter(filteredAdapter);
                                            filteredAdapter.notifyDataSetChanged();
                                            ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                            mMListView.setFocusable(true);
                                            mMListView.setClickable(true);
                                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // The keyboard is open only while the user is
                                                    // searching, so only the filtered-list listener
                                                    // hides it.
                                                    hideSoftKey();
                                                    bank_branch.setText(data.get(position).getBranchName());
                                                    branchName = data.get(position).getBranchName();
                                                    mSysNumber = data.get(position).getBranchCode();
                                                    mBuild.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    TextView tv_title = mDialogView.findViewById(R.id.tv_title);
                                    // Assigned after the watcher is registered. That is enough,
                                    // because the watcher only reads mMListView once the user
                                    // types, and by then this sheet's list is in the field.
                                    mMListView = mDialogView.findViewById(R.id.lv_search);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    BranchAdapter branchAdapter = new BranchAdapter(context, rspData);
                                    mMListView.setAdapter(branchAdapter);
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    orderSheetBuilder.addHeaderView(mDialogView);
                                    mBuild = orderSheetBuilder.build();
                                    mBuild.show();
                                    // Listener for the unfiltered list, indexing rspData directly.
                                    // The filter replaces it on the first search.
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            bank_branch.setText(rspData.get(position).getBranchName());
                                            branchName = rspData.get(position).getBranchName() ;
                                            mSysNumber = rspData.get(position).getBranchCode();
                                            mBuild.dismiss();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showErrorInfo(e,mTipDialog);
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.ToastCenter(context,"服务器异常");
                                mTipDialog.dismiss();

                            }
                        });

                break;

            case R.id.bank_name:
                mTipDialog.show();

                // Fetches the bank list with an empty requestData as a multipart post. The reply
                // is parsed with Gson rather than org.json, so a malformed reply lands in the
                // generic catch below.
                OkGo.<String>post("https://merchant-api.example/pmssupportbankinfo/findQuickBankInfo.action")
                        .params("requestData", "")
                        .isMultipart(true)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                System.out.println(s);
                                Gson gson = new Gson();
                                try {
                                    CardHeadDTO cardHeadDTO = gson.fromJson(s, CardHeadDTO.class);
                                    final List<CardHeadDTO.ResponseBean.ListBean> rspData = cardHeadDTO.getResponse().getList();
                                    QMUIBottomSheet.BottomListSheetBuilder orderSheetBuilder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                                    View mDialogView = View.inflate(context, R.layout.search_layout, null);
                                    mStation_key_words = mDialogView.findViewById(R.id.station_key_words);
                                    mStation_key_words.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            final List<CardHeadDTO.ResponseBean.ListBean> data = new ArrayList<>();
                                            for (CardHeadDTO.ResponseBean.ListBean responseDTO : rspData) {
                                                // Same search pattern as the branch sheet, matching
                                                // on the bank name. An empty query restores the full
                                                // list.
                                                if (responseDTO.getBankname().contains(s.toString().trim())) {
                                                    data.add(responseDTO);
                                                }
                                            }
                                            if (data.size() == 0) {
                                                ToastUtil.ToastCenter(context,"暂无数据!");
                                                return;
                                            }

                                            HeadAdapter filteredAdapter = new HeadAdapter(WalletAddActivity.this, data);
                                            mMListView.setAdapter(filteredAdapter);
                                            filteredAdapter.notifyDataSetChanged();
                                            ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                            mMListView.setFocusable(true);
                                            mMListView.setClickable(true);
                                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    hideSoftKey();
                                                    bank_name.setText(data.get(position).getBankname());
                                                    // The chosen bank's sub-bank code becomes bankId,
                                                    // the mainbank parameter of the branch lookup.
                                                    // Picking a new bank does not clear a branch chosen
                                                    // earlier.
                                                    bankId = data.get(position).getSubBankCode();
                                                    mBuild.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    mMListView = mDialogView.findViewById(R.id.lv_search);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    mItemAdapter = new HeadAdapter(WalletAddActivity.this, rspData);
                                    mMListView.setAdapter(mItemAdapter);
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    orderSheetBuilder.addHeaderView(mDialogView);
                                    mBuild = orderSheetBuilder.build();
                                    mBuild.show();
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            bank_name.setText(rspData.get(position).getBankname());
                                            // Unfiltered pick. It writes the same two values as
                                            // the filtered pick, but does not hide the keyboard.
                                            bankId = rspData.get(position).getSubBankCode();
                                            mBuild.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                                mTipDialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void choicePhoto(int requestCode) {
        // Recreates an empty outputImage.jpg and passes its Uri as EXTRA_OUTPUT, together with
        // crop extras. A failure of createNewFile is ignored. The CHOICE result is resolved from
        // the returned data Uri, not from this file.
        File outputImage = new File(Environment.getExternalStorageDirectory(), "outputImage.jpg");
        if (outputImage.exists()) {
            outputImage.delete();
        }
        try {
            outputImage.createNewFile();
        } catch (IOException e) {
        }
        imageUri = Uri.fromFile(outputImage);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra("scale", true);
        intent.putExtra("crop", true);
        intent.setType("image/*");
        //设置生成文件路径名称
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCode);
    }

    private void takePhoto(int requestCode) {
        initPhotoError();
        // Deletes and recreates tempImage.jpg, so a photo from an earlier attempt is never read
        // back as the new one. The camera app writes the full-size image into this file.
        File file = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //将图片声明其存放地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCode);//activity的回调
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture is ignored, and any previous photo and base64bit stay in
        // place. The two switches handle the gallery and camera codes separately.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOICE:
                    handleImageOnKitkat(data, requestCode);
                    break;
            }
            switch (requestCode) {
                case SCAN:
                    File file;

                    try {
                        file = new File(new URI(imageUri.toString()));
                        String path = file.getPath();

                        // Scales the photo to fit 1920 by 1080, the same bounds as the gallery
                        // path. A null bitmap returns without touching the preview or base64bit.
                        Bitmap photo = Base64Utils.compressBitmap(path, 1920, 1080);
                        if (photo == null) {
                            return;
                        }
                        iv_id_front.setImageBitmap(photo);
                        base64bit = BitmapUtils.bitmapToBase64(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }

        }


    }

    /**
     * Sends the base64 image wrapped in BaseRequestBean as plain multipart JSON, with action
     * "bankcard" and ext "png". On "0000" it copies the returned cardno into the card number
     * field. Any other code, a cardno of "[]", or a parse error clears the card number and asks
     * for manual entry.
     */
    public void scanCard(String base64) {
        mTipDialog.show();
        UploadRequestDTO uploadRequestDTO = new UploadRequestDTO();
        uploadRequestDTO.setBase64(base64);
        uploadRequestDTO.setAction("bankcard");
        uploadRequestDTO.setExt("png");
        BaseRequestBean<UploadRequestDTO> uploadRequestDTOBaseRequestBean = new BaseRequestBean<UploadRequestDTO>(uploadRequestDTO);
        Gson gson = new Gson();
        String requestData = gson.toJson(uploadRequestDTOBaseRequestBean);
        System.out.println(requestData);
        OkGo.<String>post("https://merchant-api.example/Pmsimage/findImageInfo.action")
                .params("requestData", requestData)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        System.out.println(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject object = (JSONObject) jsonObject.get("response");
                            Object o = jsonObject.get("code");
                            if (o.equals("0000")) {
                                if (!object.getString("cardno").equals("[]")) {
                                    card_num.setText(object.getString("cardno"));
                                } else {
                                    ToastUtil.ToastCenter(context,"识别失败，请手动输入");
                                    card_num.setText("");
                                }
                            } else {
                                ToastUtil.ToastCenter(context,"识别失败，请手动输入");
                                card_num.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            card_num.setText("");
                            ToastUtil.ToastCenter(context,"识别失败，请手动输入");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                    }
                });
    }

    private void handleImageOnKitkat(Intent data, int type) {
        // Returns silently when the picker gave no data, leaving the preview unchanged.
        if (data == null) {
            return;
        }

        String imagePath = null;
        Uri uri = data.getData();
        //Document类型的uri需要通过Document id解析
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //通过uri来获取Document id进行解析
            String docId = DocumentsContract.getDocumentId(uri);
            //判断是否是media类型
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //如果是media进行解析
                //获取分隔符
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                //获取储存的路径
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                //如果是download进行解析类型
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的uri 进行解析
            imagePath = getImagePath(uri, null);
        }
        // Only a resolved path is decoded. A null bitmap shows a toast and keeps the previous
        // photo and base64bit.
        if (imagePath != null) {
            Bitmap imgBitmap = compressBitmap(imagePath);
            if (imgBitmap == null) {
                ToastUtil.ToastCenter(context, "照片错误，请重新选择！");
                return;
            }
            iv_id_front.setImageBitmap(imgBitmap);
            base64bit = BitmapUtils.bitmapToBase64(imgBitmap);
        }

    }

    /**
     * 指定宽高压缩图片
     */
    private Bitmap compressBitmap(String imgPath) {
        // Shares the 1920 by 1080 bounds used for camera photos, so both sources produce images of
        // a similar size before base64 encoding.
        return Base64Utils.compressBitmap(imgPath, 1920, 1080);
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * The finally block closes the cursor even if reading the column throws.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;

    }

    private void hideSoftKey() {
        try {
            // Uses the decor view's token, so whichever field currently has the keyboard loses it.
            // Any exception is only logged.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sub-bank code of the chosen bank. It is the mainbank parameter of the branch lookup and
     * stays null until a bank is picked.
     */
    private String bankId;
    /**
     * The name of the chosen branch, sent as shortBankName.
     */
    private String branchName;
    private String cityName;
    private String headquarterName;
    private String proName;
    /**
     * The response value of a "0000" submit reply. It is "" until then.
     */
    private String orderId = "";

    /**
     * Kept in a field so onDestroy can unregister the same listener that init registered.
     */
    private LocationListener locationListener;

    @Override
    protected void onDestroy() {
        // Resets the static flag so the next instance starts in add mode. It also stops GPS
        // updates if any were registered.
        super.onDestroy();
        ReLoad = false;
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    public void init() {
        // Views must be injected first. Every listener and text call below uses the injected
        // fields, which are null before this line.
        com.lidroid.xutils.ViewUtils.inject(this);
        Handler handler = new Handler();
        // Posted 300 ms after init on the main thread. The permission dialog, and any finish()
        // after a refusal, happen only after the screen is up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 300);

        start_day.setOnClickListener(this);
        end_day.setOnClickListener(this);
        bank_name.setOnClickListener(this);
        top_back.setOnClickListener(this);
        top_title.setText("快捷绑卡");

        bt_submit.setOnClickListener(this);
        fl_id_front.setOnClickListener(this);
        bank_branch.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        tv_service.setOnClickListener(this);

        // The existing card is loaded only in update mode. Its name can overwrite the settlement
        // name fetched below, or be overwritten by it, depending on which reply arrives last.
        if (ReLoad) {
            try {
                getOldData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Location is read only if fine-location access is already granted. This screen never
        // requests it. Without it, submit always falls back to random coordinates.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationManager mLUObject = (LocationManager) getSystemService(LOCATION_SERVICE);
                // The last known GPS fix fills the fields at once when one exists. updatelocation
                // ignores null. Updates are then requested every 3000 ms with no minimum distance.
                Location location = mLUObject.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                updatelocation(location);
                mLUObject.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        updatelocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Takes the segment after the first "=" in the reply, trims it, parses it as JSON and
        // keeps its "cip" value as mIp. Any failure only logs, so mIp stays "".
        OkGo.<String>get("http://pv.sohu.com/cityjson?ie=utf-8").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {

                    String str = s.split("=")[1].trim();

                    JSONObject jsonObject = new JSONObject(str);
                    mIp = jsonObject.getString("cip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Pre-fills the cardholder name with the merchant's settlement name, decoded with
        // Des3Util. A decode failure leaves the name field unchanged. A bad reply shows a
        // server-error toast.
        OkGo.<String>post("https://merchant-api.example/merController/findByMercNum.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        try {
                            InfoBean infoBean = gson.fromJson(s, InfoBean.class);
                            if (infoBean.getCode().equals("0000")) {
                                try {
                                    String name = Des3Util.decode(infoBean.getResponse().getSettlementname());
                                    et_name.setText(name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastCenter(context,"服务器异常,请稍后再试！");
                        }
                    }
                });

        bank_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipDialog.show();

                OkGo.<String>post("https://merchant-api.example/tsysprovince/findByList.action")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String code = jsonObject.getString("code");
                                    // A non-"0000" code shows nothing, and the progress dialog has
                                    // already been dismissed.
                                    if (code.equals("0000")) {
                                        JSONObject object = jsonObject.getJSONObject("response");
                                        JSONArray jsonArray = object.getJSONArray("list");

                                        provinceResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), ProvinceResponseDTO.class);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WalletAddActivity.this);
                                        LayoutInflater inflater = getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.select_dialog, null);//自定义布局
                                        builder.setTitle("选择");
                                        builder.setView(dialogView);
                                        final Dialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        builder.setCancelable(true);
                                        dialog.show();
                                        ListView listView = dialogView.findViewById(R.id.listView);
                                        proVinceAdapter = new ProVinceAdapter(WalletAddActivity.this, provinceResponseDTOList);
                                        listView.setAdapter(proVinceAdapter);

                                        //点击监听
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Choosing a province clears the city name, cityId
                                                // and the city text. This way the submit check on
                                                // the city text cannot pass with a city from another
                                                // province. Any branch chosen earlier is not
                                                // cleared.
                                                proName = provinceResponseDTOList.get(position).getProvinceName();
                                                bank_pro.setText(provinceResponseDTOList.get(position).getProvinceName());
                                                proCode = provinceResponseDTOList.get(position).getProvinceCode();
                                                cityName = "";
                                                cityId = "";
                                                bank_city.setText("");
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                mTipDialog.dismiss();
                                ToastUtil.ToastShort(getApplicationContext(),"服务器异常");

                            }
                        });

            }


        });

        bank_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities can be fetched only after a province is picked, because its code is the
                // only request parameter.
                if (proCode.equals("")) {
                    ToastUtil.ToastCenter(WalletAddActivity.this, "请选择省");
                    return;
                }
                mTipDialog.show();
                CityRequestDTO cityRequestDTO = new CityRequestDTO();
                cityRequestDTO.setProvinceCode(proCode);
                BaseRequestBean<CityRequestDTO> cityRequestDTOBaseRequestBean = new BaseRequestBean<>(cityRequestDTO);
                Gson gson = new Gson();
                // The request is wrapped in BaseRequestBean and sent as plain JSON in requestData,
                // without Des3Util encoding.
                String json = gson.toJson(cityRequestDTOBaseRequestBean);
                Map<String, String> map = new HashMap<>();
                map.put("requestData", json);
                LogUtils.d("提交参数  " + json);
                OkGo.<String>post("https://merchant-api.example/tsyscity/findByProvinceOne.action")
                        .params(map)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The reply code is not checked. A reply without response.list
                                    // throws, and the exception is only logged, so no dialog
                                    // appears.
                                    JSONObject object = jsonObject.getJSONObject("response");
                                    JSONArray jsonArray = object.getJSONArray("list");

                                    cityResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), CityResponseDTO.class);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WalletAddActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogView = inflater.inflate(R.layout.select_dialog, null);//自定义布局
                                    builder.setTitle("选择");
                                    builder.setView(dialogView);
                                    final Dialog dialog = builder.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    builder.setCancelable(true);
                                    dialog.show();
                                    ListView listView = dialogView.findViewById(R.id.listView);
                                    cityAdapter = new CityAdapter(WalletAddActivity.this, cityResponseDTOList);
                                    listView.setAdapter(cityAdapter);

                                    //点击监听
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The city code is stored together with the displayed
                                            // name. Submit relies on the city text being non-empty
                                            // only when cityId is set.
                                            cityName = cityResponseDTOList.get(position).getName();
                                            cityId = cityResponseDTOList.get(position).getCityCode();
                                            bank_city.setText(cityResponseDTOList.get(position).getName());
                                            dialog.dismiss();
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                mTipDialog.dismiss();
                                ToastUtil.ToastShort(getApplicationContext(),"服务器异常");
                            }
                        });
            }
        });
    }

    private void updatelocation(Location location) {
        // A null location, such as a missing last-known fix, leaves the previous strings in place.
        if (null != location) {
            String lon = String.valueOf(location.getLongitude());
            String lat = String.valueOf(location.getLatitude());
            // Truncates rather than rounds: longitude keeps at most 10 characters and latitude at
            // most 9. For example, 118.12345678 becomes "118.123456" and 37.98765432 becomes
            // "37.987654". Shorter strings are kept whole.
            longitude = lon.substring(0, Math.min(10, lon.length()));
            latitude = lat.substring(0, Math.min(9, lat.length()));
            System.out.println("longitude----" + longitude);
            System.out.println("latitude----" + latitude);
        }
    }

    public String randomLonLat(double MinLon, double MaxLon, double MinLat, double MaxLat, String type) {
        Random random = new Random();

        // Draws a value uniformly in [min, max) and rounds it half-up to six decimals. For
        // example, a draw of 0.25 over 117 to 119 gives 117.5, which prints as "117.500000".
        String lon = new BigDecimal(Math.random() * (MaxLon - MinLon) + MinLon).setScale(6, BigDecimal.ROUND_HALF_UP).toString();//定义经度
        String lat = new BigDecimal(Math.random() * (MaxLat - MinLat) + MinLat).setScale(6, BigDecimal.ROUND_HALF_UP).toString();//定义纬度
        // Both values are computed on every call, but only one is returned. Any type other than
        // "Lon" returns the latitude.
        if (type.equals("Lon")) {
            return lon;
        } else {
            return lat;
        }
    }

    private String getTime(Date date) {
        // Formats the date as a four-digit year, two-digit month and two-digit day joined by dots,
        // in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);

    }


}
