/*
 * Runs the screen where a merchant replaces the bank card that settlements are paid to, then
 * submits the new card details together with photos of both card faces. The card holder's name is
 * filled in from locally stored data. The province/city, head bank and branch are picked from
 * server-supplied bottom sheets, or filled in automatically when a front-face photo is read by OCR
 * and its card number is looked up. The selected codes are kept in fields (mProvinceCode,
 * mCityCode, mHeadID, mSysNumber) that later requests and the final submission read. An SMS code
 * is requested with a 60-second resend countdown. The submit button checks every field and posts
 * them all, with the Base64 images, in one multipart request.
 */
package com.dallavan.kayou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.BaseRequestBean;
import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.Bean.CardHeadDTO;
import com.dallavan.kayou.Bean.CityBean;
import com.dallavan.kayou.Bean.CityRequestDTO;
import com.dallavan.kayou.Bean.LinkfaceIDBean;
import com.dallavan.kayou.Bean.PCDTO;
import com.dallavan.kayou.Bean.ProvinceBean;
import com.dallavan.kayou.R;
import com.dallavan.kayou.adapter.BranchAdapter;
import com.dallavan.kayou.adapter.HeadAdapter;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Base64Utils;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.FastJsonUtils;
import com.dallavan.kayou.utils.GlideEngine;
import com.dallavan.kayou.utils.HideNumberUtil;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.utils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * context, mTipDialog and showErrorInfo are not declared in this class, so they come from
 * BaseActivity; every network call here shows mTipDialog before it starts and dismisses it in its
 * callbacks.
 */
public class ChangeCardActivity extends BaseActivity {

    /**
     * These request codes travel through takePhoto and choicePhoto into their result callbacks,
     * where they decide whether the picture fills the front or the back slot. Only the front codes
     * also trigger OCR.
     */
    public static final int UPLOAD_BACK_CHOICE = 5;
    public static final int UPLOAD_BACK_TAKE = 4;
    public static final int UPLOAD_FROUNT_CHOICE = 3;
    public static final int UPLOAD_FROUNT_TAKE = 2;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.img_front)
    ImageView img_front;
    @BindView(R.id.card)
    EditText mCard;
    @BindView(R.id.code)
    TextView mCode;
    @BindView(R.id.head)
    TextView mHead;
    @BindView(R.id.branch)
    TextView mBranch;
    @BindView(R.id.card_name)
    TextView mCardName;
    @BindView(R.id.province_city)
    TextView mProvinceCity;
    @BindView(R.id.input_code)
    EditText mPhone;
    @BindView(R.id.title)
    TextView mTopTitle;

    private HeadAdapter mItemAdapter;
    /**
     * Created on the first SMS request and reused afterwards, so each later successful request
     * restarts the same 60-second countdown.
     */
    private TimeCount timer;
    /**
     * Both Base64 strings are set only from photo results. filter() refuses to submit while either
     * is empty, and they are sent as imageStr_z and imageStr_f.
     */
    private String mFrontBase64;
    private String mBackBase64;
    private PCDTO mPcdto;
    /**
     * Head bank code, set by a head-bank selection or by the card-number lookup. getBeanch sends
     * it as "mainbank", so branches can only be listed once it is set.
     */
    private String mHeadID;
    /**
     * Branch code, sent as bankSysNumber on submit. It is set by a branch selection or by the
     * card-number lookup.
     */
    private String mSysNumber;
    /**
     * Holds whichever searchable sheet (head bank or branch) was built last, so that the item
     * click handlers of that sheet can dismiss it.
     */
    private QMUIBottomSheet mBuild;
    private int mPosition;
    /**
     * Combined with mProvinceCode into the "province-city" value on submit, and sent as "citycode"
     * when branches are listed.
     */
    private String mCityCode;
    /**
     * Optional ID number passed in by the caller. When it is absent, submission falls back to the
     * decoded ID number kept in BaseApplication.
     */
    private String mId;
    @BindView(R.id.vertity_code)
    EditText vertity_code;
    /**
     * The head-bank and branch sheets both reassign mMListView and mStation_key_words each time
     * they are built. The filter watchers read these fields when they fire, so they always act on
     * the list of the most recently built sheet.
     */
    private ListView mMListView;
    private TextView mProvince_search;
    private EditText mStation_key_words;
    private ProvinceBean mProvinceBean;
    /**
     * Name and code of the chosen province. They are set either from the province sheet or from
     * the card-number lookup, and showCity reads the code to request the cities.
     */
    private String mProvinceName;
    private String mProvinceCode;
    private BranchAdapter mBranchAdapter;
    private Uri imageUri;

    /**
     * The province sheet posts a delayed message to this handler, so the city sheet opens on the
     * next pass, 200 ms after the province sheet is dismissed. The message's what value is never
     * read. Returning false also lets the Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // mPosition and mProvinceName hold the values stored when the province was tapped, so
            // the city request uses the latest choice even though it runs later.
            showCity(mPosition,mProvinceName);
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep ticking into this closed screen's views.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drops any city sheet still queued from a province choice, so returning to this screen
        // does not pop up a stale city list.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Both permissions are checked, but only CAMERA is requested here, with request code 0.
     * Storage is requested afterwards, with code 1, from onRequestPermissionsResult once the
     * camera has been granted.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            //先判断有没有权限 ，没有就在这里进行权限的申请
            ActivityCompat.requestPermissions(context,
                    new String[]{android.Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera result: a denial closes the screen. A grant chains into the storage request if
        // storage is still missing.
        if (requestCode == 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(context, "请先授予相机权限");
                finish();
            } else if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(context,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Storage result: a denial also closes the screen, so photos can only be taken with both
        // permissions granted.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(context, "请先授予SD卡权限");
                finish();
            }
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_change_card;
    }

    @Override
    public void init() {
        // Views must be bound before the title and the name field are set below, because the
        // @BindView fields are null until then.
        ButterKnife.bind(this);
        mTopTitle.setText("变更结算卡");
        try {
            // A missing extra leaves mId null, which the submit branch treats as "use the stored
            // ID number".
            mId = getIntent().getStringExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stored corporate name is decoded and then passed through HideNumberUtil before
            // display. If decoding throws, the field keeps its layout text, and filter() rejects
            // submission when that text is empty.
            mCardName.setText(HideNumberUtil.hideCardNo(1, 0,
                    Des3Util.decode(BaseApplication.getInstance().get("corporatname", ""))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.province_city, R.id.branch, R.id.code, R.id.head, R.id.img_back, R.id.img_front, R.id.back, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Branches are queried by head bank and city, so both selections must be visible
            // before the branch sheet can be built.
            case R.id.branch:
                if (TextUtils.isEmpty(mHead.getText().toString().trim())) {
                    ToastUtil.ToastCenter(context, "请选择总行");
                    return;
                }
                if (TextUtils.isEmpty(mProvinceCity.getText().toString().trim())) {
                    ToastUtil.ToastCenter(context, "请选择省市");
                    return;
                }
                // The checks read the label text only. A label filled by the card-number lookup
                // counts as well, because that lookup also sets mHeadID and mCityCode.
                getBeanch();
                break;
            case R.id.province_city:
                // Province list: the dialog is dismissed in both callbacks. A malformed body lands
                // in the catch, which reports the error through showErrorInfo.
                mTipDialog.show();
                OkGo.<String>post("https://merchant.example/tsysprovince/findByList.action")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String response, Call call, Response response2) {
                                mTipDialog.dismiss();
                                try {
                                    // A null response or list makes the chained getters throw,
                                    // which the surrounding catch turns into an error message
                                    // instead of an empty sheet.
                                    mProvinceBean = new Gson().fromJson(response, ProvinceBean.class);
                                    QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                                    List<ProvinceBean.ResponseBean.ListBean> provinces = mProvinceBean.getResponse().getList();
                                    for (int i = 0; i < provinces.size(); i++) {
                                        builder.addItem(provinces.get(i).getProvinceName());
                                    }
                                    builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                            dialog.dismiss();
                                            // Position, name and code are captured before the
                                            // delayed message, because showCity runs later and
                                            // reads them from the fields.
                                            mPosition = position;
                                            mProvinceName = provinces.get(position).getProvinceName();
                                            mProvinceCode = provinces.get(position).getProvinceCode();
                                            // For example, tapping the third province stores
                                            // position 2 and that province's code, and 200 ms
                                            // later showCity asks the server for that province's
                                            // cities.
                                            mHandler.sendEmptyMessageDelayed(6, 200);
                                        }
                                    }).build().show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorInfo(e, mTipDialog);
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                showErrorInfo(e, mTipDialog);
                            }
                        });
                break;
            case R.id.head:
                getCardHead();
                break;
            case R.id.code:
                // The phone number must be non-empty and exactly 11 characters after trimming. For
                // example, "1380013800" (10 digits) is rejected before any request is sent.
                String phone = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.ToastCenter(context, "请输入手机号");
                    return;
                }

                if (phone.length() != 11) {
                    ToastUtil.ToastCenter(context, "请输入正确的手机号");
                    return;
                }
                // Timer of 60000 ms with 1000 ms ticks, so the button counts down about once per
                // second for one minute.
                if (timer == null) {
                    timer = new TimeCount(60000, 1000);
                }
                mTipDialog.show();
                Map<String, String> mVerMap = new HashMap<>();
                mVerMap.put("mobile", mPhone.getText().toString());
                OkGo.<String>post("https://merchant.example/commsmscaptcha/sms/send.action")
                        .params(mVerMap)
                        .execute(new StringCallback() {

                            @Override
                            public void onSuccess(String response, Call call, Response response2) {
                                mTipDialog.dismiss();
                                String code = null;
                                String msg = null;
                                try {
                                    code = (String) new JSONObject(response).get("code");
                                    msg = (String) new JSONObject(response).get("msg");
                                    // The countdown starts only when the server answers code
                                    // "0000". The server's msg is shown in every case, so a failed
                                    // send still shows why.
                                    if (code.equals("0000")) {
                                        timer.start();
                                    }
                                    ToastUtil.ToastCenter(context, msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showErrorInfo(e, mTipDialog);
                                }
                            }


                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                showErrorInfo(e, mTipDialog);
                            }
                        });
                break;
            case R.id.img_back:
                // Both image sheets offer two rows. Row 0 opens the camera and row 1 opens the
                // gallery, and the request code passed on marks the back face.
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this)
                        .addItem("拍照")
                        .addItem("从图库选取")
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            @Override
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String s) {
                                dialog.dismiss();
                                switch (position) {
                                    case 0:
                                        takePhoto(UPLOAD_BACK_TAKE);
                                        break;
                                    case 1:
                                        choicePhoto(UPLOAD_BACK_CHOICE);
                                        break;
                                }
                            }
                        });
                builder.build().show();
                break;
            case R.id.img_front:
                // Same sheet for the front face. Front results also start the OCR step in
                // scanCard.
                QMUIBottomSheet.BottomListSheetBuilder builder2 = new QMUIBottomSheet.BottomListSheetBuilder(this)
                        .addItem("拍照")
                        .addItem("从图库选取")
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            @Override
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String s) {
                                dialog.dismiss();
                                switch (position) {
                                    case 0:
                                        takePhoto(UPLOAD_FROUNT_TAKE);
                                        break;
                                    case 1:
                                        choicePhoto(UPLOAD_FROUNT_CHOICE);
                                        break;
                                }
                            }
                        });
                builder2.build().show();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // filter() shows its own message for the first missing field, so nothing is sent
                // unless every field is filled.
                if (filter()) {
                    mTipDialog.show();
                    Map<String, String> mChangeCard = new HashMap<>();
                    // The merchant number and the encrypted name and ID come from values stored in
                    // BaseApplication, not from the form.
                    mChangeCard.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                    try {
                        // If decoding throws, the settlementname key is left out of the request
                        // instead of being sent empty.
                        mChangeCard.put("settlementname", Des3Util.decode(
                                BaseApplication.getInstance().get("corporatname", "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mChangeCard.put("clrMerc", mCard.getText().toString().trim());
                    // An ID passed in by the caller takes precedence over the stored, decoded ID
                    // number.
                    if (TextUtils.isEmpty(mId)) {
                        try {
                            mChangeCard.put("crpIdNo", Des3Util.decode(BaseApplication.getInstance().get("id", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mChangeCard.put("crpIdNo", mId);
                    }
                    mChangeCard.put("headquartersbank", mHead.getText().toString().trim());
                    mChangeCard.put("bankName", mBranch.getText().toString().trim());
                    mChangeCard.put("captcha", vertity_code.getText().toString().trim());
                    mChangeCard.put("corporationPhone", mPhone.getText().toString().trim());
                    mChangeCard.put("bankSysNumber", mSysNumber);
                    // For example, province code "44" and city code "4401" are sent as "44-4401".
                    // If either was never set, the literal "null" appears in its place.
                    mChangeCard.put("bankProvinceCity", mProvinceCode + "-" + mCityCode);
                    // The images are sent as Base64 text fields inside the multipart body, with
                    // fixed type labels and the "jpg" extension.
                    mChangeCard.put("imageStr_z", mFrontBase64);
                    mChangeCard.put("imageStr_f", mBackBase64);
                    mChangeCard.put("imageType_z", "front");
                    mChangeCard.put("imageType_f", "back");
                    mChangeCard.put("ext", "jpg");
                    mChangeCard.put("telephone", "android");
                    //发请求
                    OkGo.<String>post("https://merchant.example/merController/updateCard.action")
                            .params(mChangeCard)
                            .isMultipart(true)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String response, Call call, Response response2) {
                                    mTipDialog.dismiss();
                                    LogUtils.d(response);
                                    try {
                                        JSONObject mRJson = new JSONObject(response);
                                        // get("code") returns an Object, so the check passes only
                                        // when the server's code is the string "0000".
                                        if (mRJson.get("code").equals("0000")) {
                                            ToastUtil.ToastCenter(context,
                                                    mRJson.getString("msg"));
                                            // RESULT_OK tells the calling screen that the card was
                                            // changed, and the empty intent carries no extra data.
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        } else {
                                            ToastUtil.ToastCenter(context, mRJson.getString("msg"));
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
                }
                break;
        }
    }

    /**
     * Checks the form in this order: name, card number, province/city, head bank, branch, phone,
     * SMS code, front photo, back photo. It stops at the first empty value, so the user sees one
     * message at a time. Values are trimmed first, so fields holding only spaces count as empty.
     */
    private boolean filter() {
        if (TextUtils.isEmpty(mCardName.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请输入姓名");
            return false;
        }
        if (TextUtils.isEmpty(mCard.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请输入卡号");
            return false;
        }
        if (TextUtils.isEmpty(mProvinceCity.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请选择省市");
            return false;
        }
        if (TextUtils.isEmpty(mHead.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请选择总行");
            return false;
        }
        if (TextUtils.isEmpty(mBranch.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请选择分行");
            return false;
        }
        if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请输入手机号");
            return false;
        }
        if (TextUtils.isEmpty(vertity_code.getText().toString().trim())) {
            ToastUtil.ToastCenter(context, "请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(mFrontBase64)) {
            ToastUtil.ToastCenter(context, "请上传银行卡正面面照片");
            return false;
        }
        if (TextUtils.isEmpty(mBackBase64)) {
            ToastUtil.ToastCenter(context, "请上传银行卡背面照片");
            return false;
        }
        return true;
    }

    /**
     * Fetches the branches of the chosen head bank in the chosen city and shows them in a bottom
     * sheet with a search box above a list.
     */
    private void getBeanch() {
        mTipDialog.show();
        OkGo.<String>get("https://gateway.example/bankinfo/getSubBranch")
                .params("citycode", mCityCode)
                .params("mainbank", mHeadID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        LogUtils.d(response);
                        mTipDialog.dismiss();
                        try {
                            JSONObject mJ = new JSONObject(response);
                            // Branches are read from the "data" array. A missing array throws a
                            // JSONException, which the catch reports through showErrorInfo.
                            String branchListJson = mJ.getJSONArray("data").toString();
                            List<BranchResponseDTO> rspData = FastJsonUtils.getList(branchListJson, BranchResponseDTO.class);
                            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                            // The search box and the list both live in this inflated header view,
                            // which is attached to the sheet below.
                            View view = View.inflate(context, R.layout.search_layout, null);
                            mStation_key_words = view.findViewById(R.id.station_key_words);
                            mStation_key_words.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Every keystroke filters the full server list again, so
                                    // deleting characters widens the results again.
                                    List<BranchResponseDTO> data = new ArrayList<>();
                                    for (BranchResponseDTO bean : rspData) {
                                        // Plain substring match on the trimmed query. An empty
                                        // query matches every branch, because contains("") is
                                        // always true.
                                        if (bean.getBranchName().contains(s.toString().trim())) {
                                            data.add(bean);
                                        }
                                    }
                                    // When nothing matches, only a message is shown and the list
                                    // keeps its previous contents and click handler.
                                    if (data.size() == 0) {
                                        ToastUtil.ToastCenter(context, "暂无数据");
                                        return;
                                    }
                                    // Each filtered list gets its own adapter and click handler,
                                    // because list positions now index into the filtered data
                                    // rather than the full list.
                                    BranchAdapter branchAdapter = new BranchAdapter(context, data);
                                    mMListView.setAdapter(branchAdapter);
                                    branchAdapter.notifyDataSetChanged();
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    // Replaces the handler set for the full list. Picking a
                                    // filtered branch hides the keyboard opened by the search box,
                                    // fills the label and code, and closes the sheet.
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            hideSoftKey();
                                            mBranch.setText(data.get(position).getBranchName());
                                            mSysNumber = data.get(position).getBranchCode();
                                            mBuild.dismiss();
                                        }
                                    });
                                }
                            });
                            mProvince_search = view.findViewById(R.id.station_choice);
                            // The list is looked up after the watcher is registered. This works
                            // because the watcher only reads mMListView when text changes, by
                            // which time the field is set.
                            mMListView = view.findViewById(R.id.lv_search);
                            mMListView.setFocusable(true);
                            mMListView.setClickable(true);
                            mBranchAdapter = new BranchAdapter(context, rspData);
                            mMListView.setAdapter(mBranchAdapter);
                            // The list sits inside the sheet's header, so its height is fixed to
                            // fit all rows rather than scrolling on its own.
                            ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                            builder.addHeaderView(view);
                            mBuild = builder.build();
                            mBuild.show();
                            // Initial handler for the unfiltered list: positions map directly onto
                            // the full server list.
                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mBranch.setText(rspData.get(position).getBranchName());
                                    mSysNumber = rspData.get(position).getBranchCode();
                                    mBuild.dismiss();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorInfo(e, mTipDialog);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.ToastCenter(context, "服务器异常");
                        mTipDialog.dismiss();
                    }
                });
    }

    /**
     * Loads the list of head banks and shows it in the same kind of searchable sheet as the branch
     * picker, matching on the bank name.
     */
    private void getCardHead() {
        mTipDialog.show();

        OkGo.<String>post("https://merchant.example/pmssupportbankinfo/findPSBankInfo.action")
                .params("requestData", "")
                .isMultipart(true)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        mTipDialog.dismiss();
                        LogUtils.d(response);
                        // The response must parse into CardHeadDTO with a non-null response and
                        // list; anything else ends in the catch below.
                        try {
                            CardHeadDTO mHeadDTO = new Gson().fromJson(response, CardHeadDTO.class);
                            // A null response or list throws inside the try, and the catch shows a
                            // server-error message. The dialog is already dismissed by then.
                            List<CardHeadDTO.ResponseBean.ListBean> rspData = mHeadDTO.getResponse().getList();
                            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                            View view = View.inflate(context, R.layout.search_layout, null);
                            mStation_key_words = view.findViewById(R.id.station_key_words);
                            mStation_key_words.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    List<CardHeadDTO.ResponseBean.ListBean> data = new ArrayList<>();
                                    for (CardHeadDTO.ResponseBean.ListBean bean : rspData) {
                                        // Same substring filter as for branches, applied to bank
                                        // names. An empty query shows every bank.
                                        if (bean.getBankname().contains(s.toString().trim())) {
                                            data.add(bean);
                                        }
                                    }
                                    if (data.size() == 0) {
                                        ToastUtil.ToastCenter(context, "暂无数据");
                                        return;
                                    }
                                    HeadAdapter headAdapter = new HeadAdapter(context, data);
                                    mMListView.setAdapter(headAdapter);
                                    headAdapter.notifyDataSetChanged();
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            hideSoftKey();
                                            mHead.setText(data.get(position).getBankname());
                                            // Any branch chosen before belongs to the old head
                                            // bank, so the label is cleared, and the branch check
                                            // in onViewClicked forces a new choice.
                                            mBranch.setText("");
                                            mHeadID = data.get(position).getSubBankCode();
                                            mBuild.dismiss();
                                        }
                                    });
                                }
                            });

                            mProvince_search = view.findViewById(R.id.station_choice);
                            mMListView = view.findViewById(R.id.lv_search);
                            mMListView.setFocusable(true);
                            mMListView.setClickable(true);

                            // The full list is shown first, and the watcher swaps in filtered
                            // adapters as the user types.
                            mItemAdapter = new HeadAdapter(context, rspData);
                            mMListView.setAdapter(mItemAdapter);
                            ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                            builder.addHeaderView(view);
                            mBuild = builder.build();
                            mBuild.show();

                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mHead.setText(rspData.get(position).getBankname());
                                    // The unfiltered selection also clears the branch label and
                                    // stores the bank's sub-bank code as mHeadID for the next
                                    // branch query.
                                    mBranch.setText("");
                                    mHeadID = rspData.get(position).getSubBankCode();
                                    mBuild.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastCenter(context, "服务器异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.ToastCenter(context, "服务器异常");
                        mTipDialog.dismiss();
                    }
                });
    }

    private void hideSoftKey() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard when it is showing. It is called after a filtered
        // pick, when the search box has focus.
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 拍照上传
     */
    private void takePhoto(int i) {
        // Opens the camera for one image, compresses it, and stores its Base64 form in the slot
        // that i selects.
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        // Luban skips compression for files under 100 KB and passes their path
                        // through. On a compression error the callback gets a null path, so the
                        // result below is ignored.
                        Luban.with(context).load(source).ignoreBy(100)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        if (call != null) {
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null) {
                                            call.onCallback(source, null);
                                        }
                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Nothing happens unless an image came back with a compressed path, so a
                        // failed compression leaves the previous photo and Base64 in place.
                        if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            String data = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            // Only the two camera codes are handled here. Any other value of i
                            // reads the image but stores nothing.
                            switch (i) {
                                case ChangeCardActivity.UPLOAD_BACK_TAKE:
                                    mBackBase64 = data;
                                    Glide.with(ChangeCardActivity.this).load(result.get(0).getCompressPath()).into(img_back);
                                    break;
                                case ChangeCardActivity.UPLOAD_FROUNT_TAKE:
                                    Glide.with(ChangeCardActivity.this).load(result.get(0).getCompressPath()).into(img_front);
                                    mFrontBase64 = data;
                                    // The front face is sent to OCR so the card number and bank
                                    // details can be filled in automatically.
                                    scanCard(data);
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 选取照片上传
     */
    private void choicePhoto(int i) {
        // Opens the gallery for a single image, compresses it the same way as the camera path, and
        // stores it in the front or back slot.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        Luban.with(context).load(source).ignoreBy(100)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        if (call != null) {
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null) {
                                            call.onCallback(source, null);
                                        }
                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            String data = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            // Only UPLOAD_FROUNT_CHOICE selects the front face, and every other
                            // value, including UPLOAD_BACK_CHOICE, fills the back slot.
                            if (i == ChangeCardActivity.UPLOAD_FROUNT_CHOICE) {
                                Glide.with(ChangeCardActivity.this).load(result.get(0).getCompressPath()).into(img_front);
                                scanCard(data);
                                mFrontBase64 = data;
                            } else {
                                Glide.with(ChangeCardActivity.this).load(result.get(0).getCompressPath()).into(img_back);
                                mBackBase64 = data;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Sends the front-face image for card OCR. A recognised number fills the card field and starts
     * the bank lookup.
     */
    public void scanCard(String base64) {
        mTipDialog.show();
        Map<String, String> mScanMap = new HashMap<>();
        mScanMap.put("image_base64", base64);
        // The image is sent as Base64 text together with a fixed "type" value of "2".
        mScanMap.put("type", "2");
        OkGo.<String>post("https://gateway.example/cface/cardOcr")
                .params(mScanMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        mTipDialog.dismiss();
                        Logger.e("扫描结果 " + response);
                        try {
                            JSONObject mJ = new JSONObject(response);
                            // Only resultCode "1" is handled. Any other code just closes the
                            // dialog, with no message, and leaves the form unchanged.
                            if (mJ.get("resultCode").equals("1")) {
                                Gson gson = new Gson();
                                LinkfaceIDBean mBean = gson.fromJson(mJ.getString("data"), LinkfaceIDBean.class);
                                LinkfaceIDBean.Info cardInfo = mBean.getInfo();
                                // An empty number clears the card field and asks for a new photo
                                // of the numbered face, so a stale number from an earlier scan is
                                // not kept.
                                if (TextUtils.isEmpty(cardInfo.getCard_number())) {
                                    ToastUtil.ToastShort(getContext(), "识别失败，请重新上传银行卡卡号面");
                                    mCard.setText("");
                                } else {
                                    // The lookup runs asynchronously, so the card field is filled
                                    // at once and the bank fields follow when the lookup answers.
                                    requetCardBankInfo(cardInfo.getCard_number());
                                    mCard.setText(cardInfo.getCard_number());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastShort(getContext(), "识别失败，请手动输入");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastShort(getContext(), "识别失败，请重新上传");
                    }
                });
    }

    /**
     * Looks up the bank of a card number and pre-fills the province/city, head bank and branch
     * with both their labels and codes. The user can then submit without opening the pickers.
     */
    private void requetCardBankInfo(String s) {
        OkGo.<String>post("https://merchant.example/pmssupportbankinfo/bankInfo.action")
                .params("cardNo", s)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        LogUtils.d(response);
                        try {
                            JSONObject mJ = new JSONObject(response);
                            // Only code "0000" fills anything. Other codes and parse errors are
                            // ignored without a message, and this request never touches the
                            // dialog.
                            if (mJ.getString("code").equals("0000")) {
                                JSONObject mResJ = mJ.getJSONObject("response");
                                JSONObject mListJ = mResJ.getJSONObject("list");
                                // Each part is optional and filled on its own. A part that is
                                // missing leaves the earlier label and code unchanged.
                                if (!mListJ.isNull("provinceCity")) {
                                    JSONObject mCityJ = mListJ.getJSONObject("provinceCity");
                                    mProvinceName = mCityJ.getString("province");
                                    mProvinceCode = mCityJ.getString("provinceCodeF");
                                    String mCityName = mCityJ.getString("city");
                                    mProvinceCity.setText(mProvinceName + " " + mCityName);
                                    mCityCode = mCityJ.getString("cityCodeF");
                                }
                                // Filling mHeadID here lets a later branch query run without the
                                // user choosing a head bank.
                                if (!mListJ.isNull("bankInfo")) {
                                    JSONObject mBankJ = mListJ.getJSONObject("bankInfo");
                                    String mBankName = mBankJ.getString("bankname");
                                    mHead.setText(mBankName);
                                    mHeadID = mBankJ.getString("subBankCode");
                                }
                                // Setting mSysNumber here supplies the bankSysNumber that
                                // submission sends.
                                if (!mListJ.isNull("bankSubBranchInfo")) {
                                    JSONObject mBranchJ = mListJ.getJSONObject("bankSubBranchInfo");
                                    mSysNumber = mBranchJ.getString("branchCode");
                                    String branchName = mBranchJ.getString("branchName");
                                    mBranch.setText(branchName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * Requests the cities of the province in mProvinceCode and shows them in a bottom sheet. pName
     * is used only to build the combined label.
     */
    private void showCity(int position,String pName) {
        mTipDialog.show();
        CityRequestDTO mDTO = new CityRequestDTO();
        // The province code comes from the field, not from the position argument, so it must be
        // set before this runs.
        mDTO.setProvinceCode(mProvinceCode);
        BaseRequestBean<CityRequestDTO> mBase = new BaseRequestBean<>(mDTO);
        // The DTO is wrapped in BaseRequestBean and sent as JSON text in the multipart field
        // requestData.
        String mJsonQuest = new Gson().toJson(mBase);
        OkGo.<String>post("https://merchant.example/tsyscity/findByProvinceOne.action")
                .params("requestData", mJsonQuest)
                .isMultipart(true)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        mTipDialog.dismiss();
                        LogUtils.d(response);
                        // The response must parse into CityBean with a non-null response and list;
                        // anything else ends in the catch below.
                        try {
                            CityBean mCityBean = new Gson().fromJson(response, CityBean.class);
                            mCityBean.getResponse().getList();
                            List<CityBean.ResponseBean.ListBean> citys = mCityBean.getResponse().getList();
                            QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
                            for (int i = 0; i < citys.size(); i++) {
                                builder.addItem(citys.get(i).getName());
                            }
                            builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                @Override
                                public void onClick(QMUIBottomSheet dialog, View itemView, int position, String s) {
                                    dialog.dismiss();
                                    // The label joins province and city with a space, for example
                                    // "P C". The city code is stored separately for submission and
                                    // branch queries.
                                    mProvinceCity.setText(pName+" "+s);
                                    mCityCode = citys.get(position).getCityCode();
                                }
                            }).build().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorInfo(e, mTipDialog);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        showErrorInfo(e, mTipDialog);
                    }
                });
    }

    /**
     * Resend countdown for the SMS button: each tick shows the remaining seconds and disables the
     * button, and the finish restores it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown finishes, the button becomes clickable again and shows the resend
            // text with its normal background.
            mCode.setText("重新获取");
            mCode.setClickable(true);
            mCode.setBackgroundResource(R.drawable.get_ver_code_btn_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates the seconds. For example, 45,300 ms left shows "45秒", and
            // the button stays unclickable until onFinish.
            mCode.setText((millisUntilFinished / 1000) + "秒");
            mCode.setClickable(false);
            mCode.setBackgroundResource(R.drawable.register_get_ver_code_bg);
        }
    }
}
