/*
 * Collects one merchant's registration on a single screen and posts it to the server. Before the
 * user submits, OCR, location and server lookups fill in as many fields as they can. Click
 * handlers either open local pickers or call requestData with a kind code. requestData picks the
 * endpoint and body, posts through OkGo, and passes each "0000" reply to processBusinessWork,
 * which switches on the same kind to fill views, store codes or open a selection dialog. Dialogs,
 * OCR and lookups write shared fields (bank, area and industry codes, event numbers, base64
 * images) that the submit branch reads later. Some steps need an order: the SN lookup must run
 * before the event and fee requests, a province before a city, and a city plus a head bank before
 * a branch.
 */
package com.dallavan.kayou.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.AreaRequestDTO;
import com.dallavan.kayou.Bean.BankCardRequestDTO;
import com.dallavan.kayou.Bean.BankCardResponseDTO;
import com.dallavan.kayou.Bean.BankInformationRequestDTO;
import com.dallavan.kayou.Bean.BankInformationResposeDTO;
import com.dallavan.kayou.Bean.BankResponseDTO;
import com.dallavan.kayou.Bean.BankSubmitRequestDTO;
import com.dallavan.kayou.Bean.BankValidationResponseDTO;
import com.dallavan.kayou.Bean.BaseRequestBean;
import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.Bean.BusinessTypeBean;
import com.dallavan.kayou.Bean.CityRequestDTO;
import com.dallavan.kayou.Bean.CityResponseDTO;
import com.dallavan.kayou.Bean.ClearImagesRequestDTO;
import com.dallavan.kayou.Bean.ExbandBean;
import com.dallavan.kayou.Bean.HuodongDTO;
import com.dallavan.kayou.Bean.IdCardResponseDTO;
import com.dallavan.kayou.Bean.IndustryNumResponseDTO;
import com.dallavan.kayou.Bean.LinkfaceIDBean;
import com.dallavan.kayou.Bean.LiquidationTypeRequestDTO;
import com.dallavan.kayou.Bean.LiquidationTypeResponseDTO;
import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.Bean.SearchMercFeeResponseDTO;
import com.dallavan.kayou.Bean.TSysProvinceCityArea;
import com.dallavan.kayou.Bean.UploadRequestDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.URLManager;
import com.dallavan.kayou.adapter.BankAdapter;
import com.dallavan.kayou.adapter.BranchSelectAdapter;
import com.dallavan.kayou.adapter.CityAdapter;
import com.dallavan.kayou.adapter.CodeAdapter;
import com.dallavan.kayou.adapter.ProVinceAdapter;
import com.dallavan.kayou.utils.Base64Utils;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.ErrorDialogUtil;
import com.dallavan.kayou.utils.ExbandFeeDialog;
import com.dallavan.kayou.utils.FastJsonUtils;
import com.dallavan.kayou.utils.GlideEngine;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.view.NatureFeeDialog;
import com.dallavan.kayou.view.ReboundScrollView;
import com.dallavan.kayou.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Implements the base class's hooks initView, requestData, processBusinessWork, filter and
 * getDialog, so the kind constants below are the contract between building a request and handling
 * its reply.
 */
public class MerchantsJoinActivity extends BaseJoinActivity {

    /**
     * Kept as a literal string. onCreate appends it to needPermissions only when both the device
     * API level and the target SDK are above 28. findDeniedPermissions then leaves it out of the
     * request while needCheckBackLocation keeps its initial false.
     */
    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";

    /**
     * These are image slot tags, not activity request codes. Each plain code goes to takePhoto and
     * each _CHOICE code goes to choicePhoto. The switch in that method's callback uses the tag to
     * pick the ImageView and the base64 field to fill. Each switch only knows its own set, so
     * passing IDCARD_FROUNT to choicePhoto matches no case and stores nothing.
     */
    private static final int IDCARD_FROUNT = 111;
    private static final int IDCARD_FROUNT_CHOICE = 1111;
    private static final int IDCARD_BACK = 2;
    private static final int IDCARD_BACK_CHOICE = 22;
    private static final int CARD_FROUNT = 3;
    private static final int CARD_FROUNT_CHOICE = 33;
    private static final int CARD_BACK = 4;
    private static final int CARD_BACK_CHOICE = 44;
    private static final int MTZZP = 5;
    private static final int MTZZP_CHOICE = 55;
    private static final int DPQJZP = 6;
    private static final int DPQJZP_CHOICE = 66;

    /**
     * Kind codes shared by requestData and processBusinessWork. Several callers pass the literal
     * numbers instead: 8 for PROVINCE, 9 for CITY_CODE, 7 for bankCode, 11 for INDUSTRY_NUM, 6 for
     * SUNMIT_CODE and 4 for INFORMATION_CODE. Renumbering a constant therefore also means changing
     * those calls. The values overlap the image tags above, but the two sets are only compared in
     * different switches.
     */
    private static final int INFORMATION_CODE = 4;
    private static final int BANKCARD_CODE = 5;
    private static final int SUNMIT_CODE = 6;
    private static final int bankCode = 7;
    private static final int PROVINCE = 8;
    private static final int CITY_CODE = 9;
    private static final int SEARCH_QS_TYPE = 10;
    private static final int INDUSTRY_NUM = 11;
    private static final int SEARCH_AGENT_CODE = 12;
    private static final int SEARCH_QS_CATEGARY = 13;
    private static final int CLEARIMAGES_CODE = 14;
    private static final int HUODONG_TYPE = 16;

    /**
     * Found by id in initView rather than bound. submit disables it, and it is enabled again when
     * validation fails or in requestData's JSON-body callbacks.
     */
    private Button mSubmit;
    private Uri imageUri;

    /**
     * Must equal the literal 0 that checkPermissions passes to requestPermissions.
     * onRequestPermissionsResult compares against it to tell the location request apart from the
     * camera request, which uses YINGYEZHIZHAO_CODE.
     */
    private final static int PERMISSON_REQUESTCODE = 0;

    /**
     * POS serial number. The scanner result is written here, and from ten characters on every edit
     * triggers the silent business-type lookup and clears the chosen event.
     */
    @BindView(R.id.ed_sn)
    EditText ed_sn;
    @BindView(R.id.et_bank_card_number)
    EditText et_bank_card_number;
    @BindView(R.id.tv_head_bank)
    TextView tv_head_bank;
    @BindView(R.id.tv_branch_bank)
    TextView tv_branch_bank;
    @BindView(R.id.tv_province)
    TextView tv_province;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.tv_mcc_name)
    TextView tv_mcc_name;
    @BindView(R.id.select_business_area)
    TextView select_business_area;

    /**
     * filter treats a slot as uploaded when its ImageView has a drawable, which Glide sets once
     * the compressed photo is loaded.
     */
    @BindView(R.id.iv_id_front)
    ImageView iv_id_front;
    @BindView(R.id.iv_id_back)
    ImageView iv_id_back;
    @BindView(R.id.iv_card_back)
    ImageView iv_card_back;
    @BindView(R.id.iv_card_front)
    ImageView iv_card_front;
    @BindView(R.id.iv_mtzzp)
    ImageView iv_mtzzp;
    @BindView(R.id.iv_dpqjzp)
    ImageView iv_dpqjzp;


    @BindView(R.id.et_card_address)
    EditText et_card_address;
    @BindView(R.id.et_id_number)
    EditText et_id_number;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_phone)
    EditText et_phone;
    /**
     * Filled with street and street number by the location callback; submit sends it as the
     * business address.
     */
    @BindView(R.id.et_area_detail)
    TextView et_area_detail;
    @BindView(R.id.et_short_name)
    TextView et_short_name;
    @BindView(R.id.et_debit_cards_fees)
    TextView et_debit_cards_fees;
    /**
     * The start and end dates are filled by the date pickers or by OCR of the ID card back, and
     * are sent as displayed.
     */
    @BindView(R.id.valid_kaishi)
    TextView valid_kaishi;
    @BindView(R.id.valid_jieshu)
    TextView valid_jieshu;

    @BindView(R.id.top_title)
    TextView top_title;

    @BindView(R.id.rela_huodong_type)
    TextView rela_huodong_type;
    @BindView(R.id.joinBonus)
    TextView joinBonus;
    @BindView(R.id.joinBonusLayout)
    LinearLayout joinBonusLayout;

    /**
     * Set to types[0], which is "02", in onCreate. The submit branch passes its own "02" literal
     * to setTransCardType instead of reading this field.
     */
    private String transCardType;

    @BindView(R.id.et_business_reg_number)
    EditText et_business_reg_number;
    @BindView(R.id.et_business_reg_name)
    EditText et_business_reg_name;

    @BindView(R.id.scan_business_license)
    ImageView scan_business_license;

    @BindView(R.id.tv_name_pre)
    TextView tv_name_pre;

    @BindView(R.id.et_industry_number)
    TextView et_industry_number;
    @BindView(R.id.ll_feilv)
    LinearLayout ll_feilv;

    /**
     * Filled only from the "类型" line of a scanned business licence. The submit branch sends ""
     * when no licence was scanned.
     */
    private String customertype;

    /**
     * Holds the key of the first merchant-type entry from the SN lookup. It is "" when that lookup
     * returns no entries or a non-"0000" code. daijika refuses to run while it is empty, and the
     * HUODONG_TYPE and agent-fee requests send it.
     */
    private String mBuniss_key = "";

    /**
     * The event choice spans three fields. The event dialog sets all three together, and they are
     * cleared together when that dialog is cancelled or the SN text changes. A choice therefore
     * never outlives the SN it was fetched for. mHuodongType and mChildEventNum always receive the
     * same child event number.
     */
    private String mEventNum = "";  //活动特殊处理字段
    private String mChildEventNum = "";

    /**
     * Location and phone-state permissions, checked on every resume until a denial turns
     * isNeedCheck off. Once all of them are granted the location client starts.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Province and city codes of the settlement account, sent at submit as "province-city". The
     * province and city dialogs set them, and so does the card-to-bank lookup.
     */
    private String cityCodeOne;
    private String proCodeOne;

    private String mHuodongType = "";

    /**
     * Province codes for which checkCode returns 0. For those, the shop-name prefix becomes the
     * city and district names of the business area.
     */
    private List<String> provinceCodeList = Arrays.asList("1000", "1100", "4500", "6500", "7300", "8500");

    /**
     * Set to false after the user denies a permission, so later resumes stop asking. Nothing sets
     * it back, so the check returns only with a new activity instance.
     */
    private boolean isNeedCheck = true;
    private boolean needCheckBackLocation = false;
    /**
     * Created once by initmapSDK. Its listener fills the detailed address and starts the area
     * lookup with the fix's administrative code.
     */
    public LocationClient mLocationClient = null;

    /**
     * Scratch fields written by each requestData call and read in the same call, before the
     * request is queued.
     */
    String url;
    String jsonParamsString;
    /**
     * City code sent as citycode by requestBranch. The city dialog, the card-to-bank lookup and
     * the card information reply set cityId. The bank dialog and both lookups set bankId, the
     * mainbank code.
     */
    String cityId;
    private String cityName;
    private List<CityResponseDTO> cityResponseDTOList;
    private String bankId;
    /**
     * Branch code of the settlement bank. Only BankNumOne is sent, as banksysnumber. The branch
     * dialog and the card-to-bank lookup write it; the card information reply sets banknum alone.
     */
    private String banknum;
    private String BankNumOne;
    private String branchName;
    /**
     * Bank display names kept next to their codes; submit reads the TextViews instead.
     */
    private String headquarterName;
    /**
     * Fee text returned by the SN lookup. While it is non-empty, daijika returns at once, so the
     * server-supplied fee is not queried again.
     */
    private String distincMercFee;

    /**
     * Base64 of the compressed photos, written by the photo callbacks and put into the submit body
     * unchanged.
     */
    private String id_front_base64;
    private String id_back_base64;
    private String card_front_base64;
    private String card_back_base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants_join);
        ViewUtils.inject(this);
        ButterKnife.bind(this);
        initView();
        transCardType = types[0];
        if (Build.VERSION.SDK_INT > 28 && getApplicationContext().getApplicationInfo().targetSdkVersion > 28) {
            needPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    BACKGROUND_LOCATION_PERMISSION
            };
        }
    }

    /**
     * Sorts a province code into three groups for the shop-name prefix rule: 0 for any code in
     * provinceCodeList, 1 for "5800", and 2 for anything else. For example, "1100" gives 0. A null
     * code throws, because it passes the list lookup and equals is then called on it.
     */
    public int checkCode(String code) {
        if (provinceCodeList.contains(code)) {
            return 0;
        }
        if (code.equals("5800")) {
            return 1;
        }
        return 2;
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Any message scrolls the form down slowly. The only sender is the bank-verification
     * success path, which posts message 0 with a 500 ms delay.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Scrolls by the scroll view's measured height minus 300 px over 2000 ms. For example,
            // a height of 2400 moves the content down 2100 px.
            int i = mFast_scrllview.getMeasuredHeight();
            mFast_scrllview.smoothScrollBySlow(0, i - 300, 2000);
        }
    };
    BankAdapter bankAdapter;
    CityAdapter cityAdapter;
    BranchSelectAdapter branchSelectAdapter;
    ProVinceAdapter proVinceAdapter;
    List<ProvinceResponseDTO> provinceResponseDTOList;
    private ReboundScrollView mFast_scrllview;
    private String biaoshiId;
    private String province_city;
    String proCode;
    private String proName;
    /**
     * Serves as both the camera permission request code and the scanner's activity request code,
     * so both onRequestPermissionsResult and onActivityResult can recognise the scan flow by it.
     */
    private int  YINGYEZHIZHAO_CODE=2;
    private boolean initSdk = false;
    private String tax_cert_id;
    private int DATE_REGISTER = 0;
    private int DATE_GET_CERT = 1;
    private String commerce_name;
    private String registeredaddress;
    private String startbusinessdate;
    private String normalbusinessdate;
    private String valid_period;
    /**
     * 1 while the industry dialog shows a search result, 0 while it shows the full list. The item
     * click reads it to decide which list its position refers to.
     */
    private int flag=0;
    private int headBranchFlag=0;
    private int flag_fen=0;
    /**
     * Search result of the industry dialog. It is created on the first search and cleared on each
     * later one, so it is the same list instance across dialogs.
     */
    private List<IndustryNumResponseDTO> newChildList;
    /**
     * Industry code and name picked in the industry dialog. mcc_cd is sent as the category code,
     * and mcc_name becomes the last part of the merchant name.
     */
    private String mcc_cd;
    private String mcc_name;
    /**
     * Mirrors mBuniss_key. The submit branch only logs it and sends the fixed "prefer" as
     * mer_type.
     */
    private String mer_type;

    /**
     * Agent numbers from the SN lookup. The event and fee requests send mAgentNum, and submit
     * sends both. Until a lookup succeeds they are null.
     */
    private String mAgentNum;
    private String mSysNumber;

    /**
     * Snapshot of the bank fields, taken when the four-element check succeeds. submit and
     * reSetData copy a value back only into a view that is empty at that moment, so later user
     * edits are kept. mId_card_temp holds the bank card number, not the ID number.
     */
    private String mPhone_temp;
    private String mId_card_temp;
    private String mCity_temp;
    private String mProvince_temp;
    private String mBranch_bank_temp;
    private String mHead_bank_temp;

    private String dpqjzp_base64;
    private String mtzzp_base64;

    /**
     * Formats a picked date as a four-digit year, month and day joined by dots. A new formatter is
     * built on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    /**
     * Hides the keyboard through the decor view's window token, so it works whichever field has
     * focus. Any failure is printed and ignored.
     */
    private void hideSoftKey() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a year-month-day picker preset to the current date and writes the choice, formatted by
     * getTime, into the start-date view. OCR of the ID card back writes the server's own text into
     * the same view.
     */
    @OnClick(R.id.valid_kaishi)
    public void valid_kaishi(View view) throws IOException {
        try {
            hideSoftKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                valid_kaishi.setText(time);
            }
        })
                .setType( new boolean[]{true, true, true, false, false, false} )
                .setCancelText( "取消" )
                .setSubmitText( "确定" )
                .setLabel( "年", "月", "日", "", "", "" )
                .isCenterLabel( false )
                .build();
        pvTime.setDate( Calendar.getInstance() );
        pvTime.show();
    }

    /**
     * Same picker as the start date, writing into the end-date view. Nothing compares the two
     * dates, so an end before the start is accepted.
     */
    @OnClick(R.id.valid_jieshu)
    public void valid_jieshu(View view) throws IOException {
        try {
            hideSoftKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                valid_jieshu.setText(time);
            }
        })
                .setType( new boolean[]{true, true, true, false, false, false} )
                .setCancelText( "取消" )
                .setSubmitText( "确定" )
                .setLabel( "年", "月", "日", "", "", "" )
                .isCenterLabel( false )
                .build();
        pvTime.setDate( Calendar.getInstance() );
        pvTime.show();
    }

    /**
     * Dismisses the base class's tip dialog, tolerating any failure, and shows a generic
     * server-error toast. The SN lookup and requestData's error callbacks use it.
     */
    public void showErrorInfo() {
        try {
            getTipDialog().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.ToastShortErr(mContext, "服务器异常！");
    }
    /**
     * Passes "1", the interactive mode. In that mode an empty result is reported and the event
     * dialog is shown; any other msgType runs the same request silently.
     */
    @OnClick(R.id.rela_huodong_type)  //活动类型
    public void huodong(View view) throws IOException {
        getHuodongType("1");
    }

    /**
     * Offers "是" and "否" and copies the chosen text into joinBonus. Submit turns "是" into "1" and
     * anything else, including an empty view, into "0". The row is visible only when the SN lookup
     * returned joinBonus "1".
     */
    @OnClick(R.id.joinBonus)
    public void joinBonus(View view){
        NatureFeeDialog dialog= null;
        List<LiquidationTypeResponseDTO> lists=new ArrayList<>();
        LiquidationTypeResponseDTO dto1=new LiquidationTypeResponseDTO();
        dto1.setKey("是");
        lists.add(dto1);
        LiquidationTypeResponseDTO dto2=new LiquidationTypeResponseDTO();
        dto2.setKey("否");
        lists.add(dto2);

        dialog = new NatureFeeDialog(mContext);
        dialog.setTitle("是否参与抽红包的活动");
        dialog.setData(lists);
        dialog.setMessageListener(new NatureFeeDialog.MessageListener() {

            @Override
            public void No() {

            }

            @Override
            public void Yes(String response) {
                joinBonus.setText(response);
            }
        });
        dialog.show();
    }

    /**
     * Builds a JSON map of agentNum, posNum and mercType "prefer" and passes it through
     * Des3Util.encode as requestData. It then decodes the reply's responseData field with
     * Des3Util.decode before reading code, msg and the event list. The tip dialog shown here is
     * dismissed in both callbacks. mAgentNum comes from the SN lookup, so that lookup must have
     * succeeded first.
     */
    private void getHuodongType(String msgType) {
        getTipDialog().show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("agentNum", mAgentNum);
        hashMap.put("posNum", ed_sn.getText().toString().trim());
        hashMap.put("mercType","prefer");
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        System.out.println(json);
        try {
            OkGo.<String>post("https://merchant-api.example/pmsevent/getPmsEventList.action").params("requestData", Des3Util.encode(json)).execute(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, okhttp3.Response response2) {
                    getTipDialog().dismiss();
                    try {
                        LogUtils.d(response);
                        String decode = Des3Util.decode((new JSONObject(response)).getString("responseData"));
                        LogUtils.d(decode);
                        JSONObject jsonObject = new JSONObject(decode);
                        // A non-"0000" code only shows msg. Parsing exceptions are printed and
                        // nothing else happens, so a malformed reply leaves the previous event
                        // choice in place.
                        if (jsonObject.getString("code").equals("0000")) {
                            ExbandBean exbandBean = new Gson().fromJson(decode, ExbandBean.class);
                            List<ExbandBean.ResponseBean> list = exbandBean.getResponse();
                            // Explains an empty list only in interactive mode, and returns before
                            // any dialog is built.
                            if (list == null || list.isEmpty()) {
                                if (msgType.equals("1")) {
                                    ErrorDialogUtil.showAlertDialog(mContext, "未查询到活动类型");
                                }
                                return;
                            }
                            // The dialog is built for a silent call too, but shown only in
                            // interactive mode.
                            ExbandFeeDialog erbandFeeRateDialog = new ExbandFeeDialog(mContext);
                            // Cancelling wipes the previous choice as well as the label, so a user
                            // who dismisses the dialog has no event until they pick one again.
                            erbandFeeRateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    rela_huodong_type.setText("");
                                    mEventNum = "";
                                    mHuodongType = "";
                                    mChildEventNum = "";
                                }
                            });
                            erbandFeeRateDialog.setTitle("活动类型");
                            erbandFeeRateDialog.setMessageListener(new ExbandFeeDialog.MessageListener() {

                                @Override
                                public void onItemChoiced(int parentPos, int childPos) {
                                    // For parentPos 0 and childPos 1 the label reads "<event 0
                                    // name> / <child 1 name>". mEventNum takes event 0's number,
                                    // and both child fields take child 1's number.
                                    rela_huodong_type.setText(list.get(parentPos).getEventName() + " / " + list.get(parentPos).getEventChildList().get(childPos).getChildEventName());
                                    mHuodongType = list.get(parentPos).getEventChildList().get(childPos).getChildEventNum();
                                    mEventNum = list.get(parentPos).getEventNum();
                                    mChildEventNum = list.get(parentPos).getEventChildList().get(childPos).getChildEventNum(); //活动子单列单号
                                }
                            });
                            erbandFeeRateDialog.setData(list);
                            if (msgType.equals("1")) {
                                erbandFeeRateDialog.show();
                            }
                        } else {
                            ToastUtil.ToastShort(mContext, jsonObject.getString("msg"));
                        }
                        LogUtils.d(decode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, okhttp3.Response response, Exception e) {
                    super.onError(call, response, e);
                    getTipDialog().dismiss();
                    ToastUtil.ToastShort(mContext, "服务器异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Opens the area picker. Its result is handled in the REQUEST_FROM_PROVINCE branch of
     * onActivityResult, which overwrites the business area and prefix that the location lookup may
     * have set.
     */
    @OnClick(R.id.select_business_area)
    public void select_business_area(View view) throws IOException {
        Intent intent = new Intent(MerchantsJoinActivity.this, ProvinceListActivity.class);
        startActivityForResult(intent, URLManager.REQUEST_FROM_PROVINCE);
    }

    /**
     * Requests the industry list; the reply is stored and shown by showIndustryNumDialog.
     */
    @OnClick(R.id.rela_industry_number)  //行业编码
    public void rela_industry_number(View view) throws IOException {
        requestData(11);
    }

    /**
     * City and branch depend on the province, so both texts are cleared before the province list
     * is requested. The codes behind them stay until new picks replace them.
     */
    @OnClick(R.id.tv_province)
    public void setTv_province(View view) throws IOException {
        tv_city.setText("");
        tv_branch_bank.setText("");
        requestData(8);
    }

    /**
     * The city list is requested with proCode, so a province must be shown first. Only the text is
     * checked, so a province filled by the card-to-bank lookup also satisfies the check.
     */
    @OnClick(R.id.tv_city)
    public void setTv_city(View view) throws IOException {
        tv_branch_bank.setText("");
        if (tv_province.getText().toString().equals("")) {
            ToastUtil.ToastShort(mContext, "请选择开户省份");
        } else {
            requestData(9);
        }
    }

    /**
     * A new head bank makes the old branch meaningless, so the branch text is cleared before the
     * bank list is requested.
     */
    @OnClick(R.id.bankSelectOnclick)
    public void bankSelectOnclick(View view) throws IOException {
        tv_branch_bank.setText("");
        requestData(7);
    }

    /**
     * The branch list is queried with cityId and bankId, so a city and a head bank must be shown
     * first. The guard checks the TextViews, not those codes.
     */
    @OnClick(R.id.branchSelectOnclick)
    public void branchSelectOnclick(View view) {

        if (tv_city.getText().toString().equals("")) {
            ToastUtil.ToastShort(mContext, "请选择开户城市");
        } else if (tv_head_bank.getText().toString().equals("")) {
            ToastUtil.ToastShort(mContext, "请选择总行名称");
        } else {
            requestBranch();
        }
    }

    /**
     * The scanner's text result comes back in onActivityResult under YINGYEZHIZHAO_CODE. There it
     * is written into the SN field and also parsed for business-licence fields.
     */
    @OnClick(R.id.scan_business_license)
    private void scanBusinessLincense (View view){
        // -1 is PERMISSION_DENIED. The camera request uses the scan's own code, so granting it in
        // onRequestPermissionsResult opens the scanner.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, YINGYEZHIZHAO_CODE);
        } else {
            Intent intent2 = new Intent(MerchantsJoinActivity.this, CaptureActivity.class);
            startActivityForResult(intent2, YINGYEZHIZHAO_CODE);
        }
    }

    /**
     * Closes the form; nothing entered is kept.
     */
    @OnClick(R.id.back)
    private void toBack(View view) {
        this.finish();
    }

    /**
     * Disables the button first to block repeated taps. It is enabled again right away when
     * validation fails, or by requestData's callbacks once the server answers.
     */
    @OnClick(R.id.submit)
    private void submit(View view) throws IOException {

        mSubmit.setClickable(false);
        // Each restore runs only when the view is empty and its snapshot is non-empty. Before any
        // successful bank verification the snapshots are null and nothing changes.
        if (tv_province.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mProvince_temp)) {
                tv_province.setText(mProvince_temp);
            }
        }
        if (tv_city.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mCity_temp)) {
                tv_city.setText(mCity_temp);
            }
        }
        if (tv_head_bank.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mHead_bank_temp)) {
                tv_head_bank.setText(mHead_bank_temp);
            }
        }
        if (tv_branch_bank.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mBranch_bank_temp)) {
                tv_branch_bank.setText(mBranch_bank_temp);
            }
        }
        if (et_bank_card_number.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mId_card_temp)) {
                et_bank_card_number.setText(mId_card_temp);
            }
        }
        if (et_phone.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mPhone_temp)) {
                et_phone.setText(mPhone_temp);
            }
        }

        // filter shows its own toast for the first failing check. requestData(6) is the
        // SUNMIT_CODE branch, which builds the full submit body.
        if (filter()){
            requestData(6);
        }else {
            mSubmit.setClickable(true);
        }
    }

    /**
     * Bottom sheet whose position 0 opens the camera and position 1 the gallery. The front ID
     * photo is OCR'd afterwards, which fills name, ID number and address.
     */
    @OnClick(R.id.iv_id_front)
    public void id_front(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.IDCARD_FROUNT);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.IDCARD_FROUNT_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();
    }
    /**
     * Back of the ID card. Its OCR fills the validity dates; when only the issuing authority is
     * read, it enables manual date entry instead.
     */
    @OnClick(R.id.iv_id_back)
    public void id_back(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.IDCARD_BACK);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.IDCARD_BACK_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();


    }

    /**
     * Front of the bank card. Its OCR fills the card number and starts the card-to-bank lookup.
     */
    @OnClick(R.id.iv_card_front)
    public void card_front(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.CARD_FROUNT);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.CARD_FROUNT_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();
    }

    /**
     * Back of the bank card. The photo is stored and displayed, but no OCR runs for it.
     */
    @OnClick(R.id.iv_card_back)
    public void card_back(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.CARD_BACK);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.CARD_BACK_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();


    }

    /**
     * Shop-front photo; it is only stored and displayed.
     */
    @OnClick(R.id.iv_mtzzp)
    public void mtzzpClick(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.MTZZP);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.MTZZP_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();
    }

    /**
     * The click target is the fl_dpqjzp container, while the image goes into iv_dpqjzp. The photo
     * is only stored and displayed.
     */
    @OnClick(R.id.fl_dpqjzp)
    public void fl_dpqjzp(View view) {
        new  QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("拍照")
                .addItem("从图库选取")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        switch (position){
                            case 0:
                                takePhoto(MerchantsJoinActivity.DPQJZP);
                                break;
                            case 1:
                                choicePhoto(MerchantsJoinActivity.DPQJZP_CHOICE);
                                break;
                        }
                    }
                })
                .build().show();
    }

    /**
     * Opens the camera through PictureSelector and compresses the shot with Luban, which skips
     * files under 100 KB. The compress engine reports the compressed path back through call, or
     * null on error. The tag decides in onResult which slot receives the image.
     */
    private void takePhoto(int type){
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                // call is checked because the engine may be handed none; the
                                // source string keys the compressed path to its item.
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

                        // Only the first item is read. A result without a compressed path is
                        // dropped, so a failed compression leaves the slot and its base64
                        // untouched.
                        if (!result.isEmpty()&&!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            // The base64 is made from the compressed file, which keeps the submit
                            // body smaller than the original photo would.
                            String type_base64 = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            switch (type){
                                case MerchantsJoinActivity.IDCARD_FROUNT:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_id_front);
                                    id_front_base64 = type_base64;
                                    // OCR runs only for the ID front, the ID back and the card
                                    // front. scanCard shows the tip dialog and fills fields when
                                    // its reply arrives.
                                    scanCard(id_front_base64,"id1");
                                    break;
                                case MerchantsJoinActivity.IDCARD_BACK:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_id_back);
                                    id_back_base64 = type_base64;
                                    scanCard(id_back_base64,"id2");
                                    break;
                                case MerchantsJoinActivity.CARD_FROUNT:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_card_front);
                                    card_front_base64 = type_base64;
                                    scanCard(card_front_base64,"card1");
                                    break;
                                case MerchantsJoinActivity.CARD_BACK:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_card_back);
                                    card_back_base64 = type_base64;
                                    break;
                                case MerchantsJoinActivity.MTZZP:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_mtzzp);
                                    mtzzp_base64 = type_base64;
                                    break;
                                case MerchantsJoinActivity.DPQJZP:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_dpqjzp);
                                    dpqjzp_base64 = type_base64;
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
     * Gallery counterpart of takePhoto. It is limited to one image, uses the same Luban
     * compression, and expects the _CHOICE tags.
     */
    private void choicePhoto(int type) {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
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
                        if (!result.isEmpty()&&!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            String type_base64 = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            switch (type){
                                case MerchantsJoinActivity.IDCARD_FROUNT_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_id_front);
                                    id_front_base64 = type_base64;
                                    scanCard(id_front_base64,"id1");
                                    break;
                                case MerchantsJoinActivity.IDCARD_BACK_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_id_back);
                                    id_back_base64 = type_base64;
                                    scanCard(id_back_base64,"id2");
                                    break;
                                case MerchantsJoinActivity.CARD_FROUNT_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_card_front);
                                    card_front_base64 = type_base64;
                                    scanCard(card_front_base64,"card1");
                                    break;
                                case MerchantsJoinActivity.CARD_BACK_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_card_back);
                                    card_back_base64 = type_base64;
                                    break;
                                case MerchantsJoinActivity.MTZZP_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_mtzzp);
                                    mtzzp_base64 = type_base64;
                                    break;
                                case MerchantsJoinActivity.DPQJZP_CHOICE:
                                    Glide.with(MerchantsJoinActivity.this).load(result.get(0).getCompressPath()).into(iv_dpqjzp);
                                    dpqjzp_base64 = type_base64;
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
     * Replies from the recognition kinds 1 and 2 and the card information lookup. The first two
     * also supply biaoshiId, the record id sent at submit.
     */
    private BankInformationResposeDTO bankInformationResposeDTO;
    private IdCardResponseDTO idCardResponseDTO;
    private BankCardResponseDTO bankCardResponseDTO;

    /**
     * Posts the administrative code from the location fix as plain JSON built with FastJsonUtils,
     * without Des3Util. On "0000" it reads response.provinceCityArea to fill province_city, the
     * business-area text and the shop-name prefix. Any parsing failure is printed and leaves those
     * fields unchanged.
     */
    private void requestProvinceCityArea(String adCode) {
        AreaRequestDTO data=new AreaRequestDTO();
        data.setAreaCodeS(adCode);
        BaseRequestBean<AreaRequestDTO> requestDTOBaseRequestBean=new BaseRequestBean<>(data);
        String jsonStr = FastJsonUtils.toJson(requestDTOBaseRequestBean);
        try {
            OkGo.<String>post("https://merchant-api.example/tsyscity/findProvinceCityArea.action").params("requestData",jsonStr).execute(new StringCallback() {
                @Override
                public void onSuccess(String response, Call call, okhttp3.Response response2) {
                    getTipDialog().dismiss();
                    LogUtils.d(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject response1 = jsonObject.getJSONObject("response");
                            TSysProvinceCityArea bean = FastJsonUtils.getBean(response1.get("provinceCityArea").toString(), TSysProvinceCityArea.class);
                            if (bean != null) {

                                // Joins the codes as "province-city-area" so that checkCode and
                                // the submit branch can split them. The display text uses the same
                                // order with names.
                                province_city = bean.getProvinceCodeF() + "-"+ bean.getCityCodeF() + "-"+bean.getAreaCodeF();
                                select_business_area.setText(bean.getProvince()+"-"+bean.getCity()+"-"+bean.getArea());
                                String[] split = province_city.split("-");
                                int checkCode1 = checkCode(split[0]);
                                // For a province in provinceCodeList, or for "5800" with city
                                // "5840", the prefix becomes the city name followed by the area
                                // name; city "X" and area "Y" give "XY". Any other area clears the
                                // prefix.
                                if (checkCode1  == 0  || (checkCode1  == 1 && "5840".equals(split[1]))) {
                                    tv_name_pre.setText(bean.getCity() + bean.getArea());
                                } else {
                                    tv_name_pre.setText("");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Call call, okhttp3.Response response, Exception e) {
                    super.onError(call, response, e);
                    getTipDialog().dismiss();
                    ToastUtil.ToastShort(getApplicationContext(), "服务器异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every resume, including the return from the app settings screen, so permissions
     * granted there start location without further taps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
            if (isNeedCheck) {
                checkPermissions(needPermissions);
            }
        }
    }

    /**
     * Collects the missing permissions and requests them by calling requestPermissions through
     * reflection with code 0. When nothing is missing it starts location immediately. Every
     * Throwable is swallowed, so a reflection failure leads to neither a request nor a location
     * start.
     */
    private void checkPermissions(String... permissions) {
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    method.invoke(this, array, 0);
                } else {
                    initmapSDK();
                }
            }
        } catch (Throwable e) {

        }
    }
    /**
     * The initSdk guard ensures repeated resumes and permission results create only one client.
     * The option asks for address data, so each fix carries street, street number and
     * administrative code.
     */
    private void initmapSDK() {
        if (initSdk) return;
        initSdk = true;
        try {
            mLocationClient = new LocationClient(getApplicationContext());
            if (mLocationClient!=null) {
                LocationClientOption option = new LocationClientOption();
                option.setIsNeedAddress(true);
                mLocationClient.setLocOption(option);
                // 注册位置监听器
                mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        Logger.e(JSON.toJSONString(bdLocation));
                        // The street goes into the detailed address only when the fix has one. The
                        // area lookup runs for every fix, whether or not it has a street.
                        if (!TextUtils.isEmpty(bdLocation.getStreet())){
                            et_area_detail.setText(bdLocation.getStreet()+bdLocation.getStreetNumber());

                        }
                        requestProvinceCityArea(bdLocation.getAdCode());
                    }
                });
                // After start, every fix the listener receives repeats the area lookup and can
                // overwrite the address, business area and prefix, including values the user
                // changed.
                mLocationClient.start();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the permissions still to request, or an empty list on older API levels. On newer
     * levels background location stays out while needCheckBackLocation is false.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList();
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});

                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});


                    // A permission counts as missing when it is not granted or when the system
                    // would show a rationale for it.
                    // Reflection errors are swallowed and return whatever was collected so far.
                    if ((Integer) checkSelfMethod.invoke(this, new Object[]{perm}) != PackageManager.PERMISSION_GRANTED || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, new Object[]{perm})) {
                        if (needCheckBackLocation || !BACKGROUND_LOCATION_PERMISSION.equals(perm)) {
                            needRequestPermissonList.add(perm);
                        }
                    }
                }
            } catch (Throwable localThrowable) {
            }
        }
        return needRequestPermissonList;
    }
    /**
     * Shown after a denial. Cancel ends the activity, and the settings button opens the app's
     * detail page. setCancelable(false) leaves no third way out.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();

                    }
                });

        builder.setCancelable(false);

        builder.show();
    }
    /**
     * True only when every result is granted. For example, [0, -1] gives false, and an empty array
     * gives true.
     */
    private boolean verifyPermissions(int[] paramArrayOfInt) {
        for (int i : paramArrayOfInt) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * A "package:" URI with this app's package name opens the settings screen on this app.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] paramArrayOfInt) {
        super.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);
        // Any denied entry shows the non-cancelable settings dialog and stops further checks.
        // Granting everything starts location, which runs only once. A granted camera opens the
        // scanner the user asked for.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }else {
                initmapSDK();
            }
        } else if (requestCode == YINGYEZHIZHAO_CODE && verifyPermissions(paramArrayOfInt)) {
            startActivityForResult(new Intent(MerchantsJoinActivity.this, CaptureActivity.class), YINGYEZHIZHAO_CODE);
        }

    }
    /**
     * Sets the title, looks up the scroll view and the submit button, which are not bound by
     * annotation, and installs the SN watcher.
     */
    @Override
    public void initView() {
        top_title.setText("极速入网");
        mFast_scrllview = (ReboundScrollView) findViewById(R.id.fast_scrllview);
        mSubmit = (Button) findViewById(R.id.submit);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        ed_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入框变化归零
                rela_huodong_type.setText("");
                // The event list is fetched per SN, so every edit clears the chosen event, its
                // label and its numbers.
                mHuodongType = "";
                mEventNum = "";
                mChildEventNum = "";
                // Calls with mode 2, which shows no tip dialog and no toasts. Each further
                // keystroke repeats the lookup.
                if (s.toString().length() >= 10) {
                    //SN号长度达到10位时查询商户类型
                    getBusinessType(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Mode 1 is interactive and shows the tip dialog and all messages; mode 2, used by the SN
     * watcher, updates the same fields silently. An empty SN shows a toast and returns in both
     * modes. On success the reply sets the agent numbers, the join-bonus row, the fee text and the
     * type key.
     */
    private void getBusinessType(int code) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(ed_sn.getText().toString())) {
            ToastUtil.ToastShort(mContext, "请先输入SN号！");
            return;
        }
        if (code == 1) {
            getTipDialog().show();
        }
        hashMap.put("posNum", ed_sn.getText().toString().trim());
        LogUtils.d(hashMap.toString());
        // cancelAll cancels every pending OkGo request, not only earlier SN lookups. Fast typing
        // therefore keeps only the latest lookup, and any other request still running at that
        // moment is cancelled too.
        OkGo.getInstance().cancelAll();
        OkGo.<String>post("https://merchant-api.example/pmsagentinfo/findAgentProfitType.action")
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response2) {
                        // The dismiss also runs in silent mode, when this call showed no dialog.
                        getTipDialog().dismiss();
                        LogUtils.d(response);
                        BusinessTypeBean businessTypeBean = new Gson().fromJson(response, BusinessTypeBean.class);
                        try {
                            if (businessTypeBean.getCode().equals("0000")) {
                                // An empty type list clears the fee text and the type key, so
                                // daijika and the type-based requests see no type.
                                if (businessTypeBean.getResponse().getList().isEmpty()) {
                                    if (code == 1) {
                                        ToastUtil.ToastShort(mContext, "无商户类型");
                                    }
                                    et_debit_cards_fees.setText("");
                                    LogUtils.d(mBuniss_key);
                                    mBuniss_key = "";
                                    mer_type = mBuniss_key;
                                } else {
                                    // The agent fields and joinBonus are read in their own try
                                    // block. A missing joinBonus therefore only skips the
                                    // visibility change, and the type key and fee below are still
                                    // set.
                                    try {
                                        mAgentNum = businessTypeBean.getResponse().getAgentNum(); //联砖管
                                        mSysNumber = businessTypeBean.getResponse().getSysAgentNum();
                                        if (businessTypeBean.getResponse().getJoinBonus().equals("1")) {
                                            joinBonusLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            joinBonusLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    et_debit_cards_fees.setText("");
                                    List<BusinessTypeBean.ResponseBean.ListBean> list = businessTypeBean.getResponse().getList();
                                    LogUtils.d(mBuniss_key);
                                    // Only the first entry is used; a list [A, B] gives the key of
                                    // A.
                                    mBuniss_key = list.get(0).getKey();
                                    mer_type = mBuniss_key;
                                    distincMercFee=businessTypeBean.getResponse().getDistincMercFee();
                                    et_debit_cards_fees.setText(distincMercFee);
                                }
                            } else {
                                if (code == 1) {
                                    ErrorDialogUtil.showDialog(mContext, businessTypeBean.getMsg());
                                }
                                et_debit_cards_fees.setText("");
                                LogUtils.d(mBuniss_key);
                                mBuniss_key = "";
                                mer_type = mBuniss_key;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (code == 1) {
                                ToastUtil.ToastShort(mContext, "数据异常");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        showErrorInfo();
                    }
                });
    }

    /**
     * Asks for a debit fee only when the SN lookup supplied none and a type exists. It calls
     * getFee with productType "commonly", type "1" and empty profit limits.
     */
    public void daijika(View view) {
        if(!TextUtils.isEmpty(distincMercFee)){
            return;
        }
        if (TextUtils.isEmpty(mBuniss_key)) {
            ToastUtil.ToastShort(this,"请先选择商户类型");
            return;
        }
      try {
          getFee("commonly","1","","");
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    /**
     * Posts the agent, merchant type, event number and profit limits through Des3Util, like the
     * event lookup. On success it only reports a non-"0000" msg, so no field changes here. Network
     * errors go to the base class's showErr.
     */
    private void getFee(final String bankType,  final String cardType, final String creditProfit, final String debitProfitMax) throws Exception {
        getTipDialog().show();
        HashMap<String, String> map = new HashMap<>();
        map.put("productType",bankType);
        map.put("type",cardType);
        map.put("agentNum",mAgentNum);
        map.put("mercType","prefer");
        map.put("creditProfit",creditProfit);
        map.put("debitProfitMax",debitProfitMax);
        map.put("eventNum",mEventNum);
        String json=new Gson().toJson(map);
        System.out.println(json);
        Logger.e(Des3Util.encode(json));
        OkGo.<String>post("https://merchant-api.example/pmsagentinfo/mercUpdataFindAgentFeeList.action")
                .params("requestData",Des3Util.encode(json))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response2) {
                        getTipDialog().dismiss();
                        try {
                            LogUtils.d(response);
                            String decode = Des3Util.decode(new JSONObject(response).getString("responseData"));
                            LogUtils.d(decode);
                            JSONObject jsonObject = new JSONObject(decode);
                            if(!jsonObject.getString("code").equals("0000")){
                                ToastUtil.ToastShort(mContext,jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        showErr(getTipDialog());
                    }
                });
    }

    /**
     * Posts the chosen city and head-bank codes as form fields and passes the parsed reply to
     * handleDataBranch. The url field is reused as scratch.
     */
    public void requestBranch() {
        getTipDialog().show();
        url = "https://bank-api.example/bankinfo/getSubBranch";
        Map<String, String> map = new HashMap<>();
        map.put("citycode", cityId);
        map.put("mainbank", bankId);
        OkGo.<String>post(url)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response2) {
                        getTipDialog().dismiss();
                        LogUtils.d(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            handleDataBranch(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        getTipDialog().dismiss();
                        ToastUtil.ToastShort(getApplicationContext(), "服务器异常");
                    }
                });
    }

    /**
     * Reading response.code throws when that object or key is missing. The caller catches it, so
     * no dialog opens. The branch list itself comes from the reply's top-level data array.
     */
    public void handleDataBranch(JSONObject jsonObject) throws JSONException {
        jsonObject.getJSONObject("response").getString("code");
        List<BranchResponseDTO> list = FastJsonUtils.getList(jsonObject.getJSONArray("data").toString(), BranchResponseDTO.class);
        showbranchDialog(list);
    }

    /**
     * Shows the branches with a search box that filters by substring on every keystroke. An empty
     * or blank query matches every branch, because contains("") is true. A null or empty list
     * hides the search row and shows the empty notice instead.
     */
    public void showbranchDialog(final List<BranchResponseDTO> branchResponseDTOList) {

        flag_fen=0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择");
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog.show();

        ListView listView = (ListView) view.findViewById(R.id.listView);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);//用于显示搜索框
        EditText editText = (EditText) view.findViewById(R.id.station_key_words);//搜索框
        TextView search_tv = (TextView) view.findViewById(R.id.search);//搜索按钮

        LinearLayout no_order = (LinearLayout) view.findViewById(R.id.no_order);
        if (branchResponseDTOList == null || branchResponseDTOList.size() == 0) {
            relativeLayout.setVisibility(View.GONE);//判断是否需要搜索框
            no_order.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            no_order.setVisibility(View.GONE);
        }
        branchSelectAdapter = new BranchSelectAdapter(this,branchResponseDTOList);
        listView.setAdapter(branchSelectAdapter);
        // 每当编辑框的数据发生改变时触发
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<BranchResponseDTO> sstationbranchResponseDTOList = new ArrayList<>();

                for (BranchResponseDTO branchResponseDTO : branchResponseDTOList) {
                    if (branchResponseDTO.getBranchName().contains(s.toString().trim())) {
                        sstationbranchResponseDTOList.add(branchResponseDTO);
                    }
                }
                System.out.println(sstationbranchResponseDTOList);

                branchSelectAdapter.setDatas(sstationbranchResponseDTOList);
                branchSelectAdapter.notifyDataSetChanged();/*刷新数据*/

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The position is read against the list the adapter passes to the listener, not against
        // the captured full list.
        branchSelectAdapter.setClickListener(new BranchSelectAdapter.ItemClickListener() {
            @Override
            public void onClick(int position, List<BranchResponseDTO> branchResponseDTOList) {
                branchName = branchResponseDTOList.get(position).getBranchName();
                // Sets both banknum and BankNumOne, so submit's banksysnumber follows the latest
                // pick.
                banknum = branchResponseDTOList.get(position).getBranchCode();
                BankNumOne = banknum;
                LogUtils.d(banknum + branchName);
                tv_branch_bank.setText(branchName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the provinces stored by the last PROVINCE reply, with no search. A pick stores proCode
     * for the city request and proCodeOne for submit.
     */
    public void showProvinceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择");
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog.show();

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(proVinceAdapter = new ProVinceAdapter(this, provinceResponseDTOList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                proName = provinceResponseDTOList.get(i).getProvinceName();
                tv_province.setText(provinceResponseDTOList.get(i).getProvinceName());
                proCode = provinceResponseDTOList.get(i).getProvinceCode();
                proCodeOne = proCode;
                LogUtils.d("省...." + proCodeOne);

                dialog.dismiss();
            }
        });
    }

    /**
     * A pick stores cityId for the branch request and cityCodeOne for submit. cityName is kept,
     * but submit reads the TextView.
     */
    public void showCityDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择");
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog.show();

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(cityAdapter = new CityAdapter(this, cityResponseDTOList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cityName = cityResponseDTOList.get(i).getName();
                cityId = cityResponseDTOList.get(i).getCityCode();
                tv_city.setText(cityResponseDTOList.get(i).getName());
                String city_code = cityResponseDTOList.get(i).getCityCode();
                cityCodeOne = city_code;
                dialog.dismiss();
            }
        });
    }

    /**
     *
     * @param imgStr 图片文件的base64字符串
     * @param type id1 是身份证正面  id2 是身份证反面  card1 是银行卡正面
     */
    private void scanCard(String imgStr,String type) {
        // The type number sent is derived from the tag: "card1" maps to "2", "id1" to "0", and
        // every other tag to "1". The only other tag callers pass is "id2".
        getTipDialog().show();
        Map<String,String> map=new HashMap<>();
        map.put("image_base64",imgStr);
        if(type.equals("card1")){
            map.put("type","2");
        }else if (type.equals("id1")){
            map.put("type","0");
        }else {
            map.put("type","1");
        }
        OkGo.<String>post("https://bank-api.example/cface/cardOcr")
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response2) {
                        getTipDialog().dismiss();
                        Logger.e(type+"扫描结果 "+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // resultCode "1" marks a successful read. data is then parsed into
                            // LinkfaceIDBean and handled by tag. Any exception, such as missing
                            // data or info, lands in the catch and asks for manual input.
                            if(jsonObject.get("resultCode").equals("1")){

                                LinkfaceIDBean linkfaceIDBean = new Gson().fromJson(jsonObject.getString("data"), LinkfaceIDBean.class);
                                if(type.equals("id1")){

                                    // The side check rejects a back image uploaded as the front.
                                    // It clears only the name and leaves the number and address as
                                    // they were.
                                    if("front".equals(linkfaceIDBean.getSide())){
                                        LinkfaceIDBean.Validity validity = linkfaceIDBean.getValidity();
                                        // Name and number validity are judged separately, so one
                                        // can be filled while the other is cleared. The address
                                        // follows the number flag.
                                        if(validity.getName()){
                                            et_name.setText(linkfaceIDBean.getInfo().getName());
                                        }else{
                                            ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传身份证人像面" );
                                            et_name.setText("");
                                        }

                                        if(validity.getNumber()){
                                            et_id_number.setText(linkfaceIDBean.getInfo().getNumber());
                                            et_card_address.setText(linkfaceIDBean.getInfo().getAddress());
                                        }else{
                                            ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传身份证人像面" );
                                            et_id_number.setText("");
                                            et_card_address.setText("");
                                        }
                                    }else {
                                        ToastUtil.ToastShort(getApplicationContext(), "请上传身份证人像面" );
                                        et_name.setText("");
                                    }


                                }else if(type.equals("id2")){
                                    if("back".equals(linkfaceIDBean.getSide())){
                                        // The time limit is split on "-", so "A-B" gives start A
                                        // and end B. A value without "-" sets the start, then
                                        // throws at split[1], and the catch asks for manual input.
                                        if(linkfaceIDBean.getValidity().isTimelimit()){
                                            String[] split = linkfaceIDBean.getInfo().getTimelimit().split("-");
                                            valid_kaishi.setText(split[0]);
                                            valid_jieshu.setText(split[1]);
                                        }else if(linkfaceIDBean.getValidity().isAuthority()){
                                            // When only the issuing authority was read, both date
                                            // views are enabled for manual entry.
                                            ToastUtil.ToastShort(getApplicationContext(), "识别有效期失败，请手动输入" );
                                            valid_jieshu.setEnabled(true);
                                            valid_kaishi.setEnabled(true);
                                        }else{
                                            ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传身份证国徽面" );
                                        }
                                    }else {
                                        ToastUtil.ToastShort(getApplicationContext(), "请上传身份证国徽面" );
                                    }

                                }else if(type.equals("card1")){
                                    LinkfaceIDBean.Info info = linkfaceIDBean.getInfo();
                                    // A number that was read starts the card-to-bank lookup and is
                                    // written to the field. An empty number clears the field.
                                    if(TextUtils.isEmpty(info.getCard_number())){
                                        ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传银行卡卡号面" );
                                        et_bank_card_number.setText("");
                                    }else{
                                        requetCardBankInfo(info.getCard_number());
                                        et_bank_card_number.setText(info.getCard_number());
                                    }
                                }
                            }else {
                                ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传" );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastShort(getApplicationContext(), "识别失败，请手动输入" );
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        e.printStackTrace();
                        getTipDialog().dismiss();
                        ToastUtil.ToastShort(getApplicationContext(), "识别失败，请重新上传" );
                    }
                });
    }

    /**
     * Maps a card number to its bank. It posts cardNo and, on "0000", reads response.list. Its
     * provinceCity, bankInfo and bankSubBranchInfo parts are each optional, and each fills both
     * the TextViews and the codes that submit and requestBranch use. Failures are silent. The tip
     * dialog is dismissed once more here.
     */
    private void requetCardBankInfo(String card_number) {
        Logger.e("去获取银行卡信息");
        OkGo.<String>post( "https://merchant-api.example/pmssupportbankinfo/bankInfo.action" )
                .params( "cardNo", card_number )
                .execute( new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        getTipDialog().dismiss();
                        try {
                            LogUtils.d( s );
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString( "code" ).equals( "0000" ) ) {
                                JSONObject jsonObject1_1 = jsonObject.getJSONObject( "response" );
                                JSONObject jsonObject1_2 = jsonObject1_1.getJSONObject( "list" );

                                // Setting proCodeOne, cityCodeOne and cityId together keeps a
                                // later branch search and the submit codes consistent with the
                                // province and city shown.
                                if(!jsonObject1_2.isNull( "provinceCity")){
                                    JSONObject jsonObject1 = jsonObject1_2.getJSONObject( "provinceCity" );
                                    tv_province.setText( jsonObject1.getString( "province" ) );
                                    tv_city.setText( jsonObject1.getString( "city" ) );
                                    proCode = jsonObject1.getString( "provinceCodeF" ) ;
                                    proCodeOne = proCode;
                                    cityName = jsonObject1.getString("city");
                                    String cityCodeF = jsonObject1.getString("cityCodeF");
                                    cityCodeOne = cityCodeF;
                                    cityId = cityCodeF;
                                }

                                if(!jsonObject1_2.isNull( "bankInfo" )){
                                    JSONObject jsonObject3 = jsonObject1_2.getJSONObject( "bankInfo" );
                                    headquarterName = jsonObject3.getString( "bankname" );
                                    tv_head_bank.setText( headquarterName );
                                    bankId = jsonObject3.getString( "subBankCode" );
                                }

                                // When a branch is found, BankNumOne is set for submit and the
                                // branch dialog becomes optional.
                                if(!jsonObject1_2.isNull( "bankSubBranchInfo" )){
                                    JSONObject jsonObject2 = jsonObject1_2.getJSONObject( "bankSubBranchInfo" );
                                    banknum = jsonObject2.getString( "branchCode" );
                                    branchName = jsonObject2.getString( "branchName" );
                                    BankNumOne = banknum;
                                    tv_branch_bank.setText( branchName );
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError( call, response, e );

                    }
                } );
    }


    /**
     * 计算最合适的采样比例
     *
     * @param options
     * @param minSideLength 比例基值
     * @param maxNumOfPixels 最大像素范围值
     * @return
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels) {
        int initialSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // The pixel budget sets the lower bound, and -1 disables it. For 4000x3000 with
        // maxNumOfPixels 1,000,000, the bound is ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt((double) width * height / (double) maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor((double) width / (double) minSideLength),
                Math.floor((double) height / (double) minSideLength));

        // When the side limit asks for less shrinking than the budget allows, the budget wins.
        // Take the 4000x3000 case above. minSideLength 1000 gives min(4, 3) = 3, which is below 4,
        // so 4 is returned. minSideLength 500 gives min(8, 6) = 6, and 6 is returned.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        // With both limits at -1, lowerBound is 1 and upperBound is 128, so the sample size is 1.
        // With only minSideLength at -1, the pixel bound is returned.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        return initialSize;
    }

    /**
     * The scanner result is handled twice under the same code. The first block copies the text
     * into the SN field, which can start the SN lookup through the watcher. When data is present,
     * the second block parses the same text as a business licence. A null intent throws inside the
     * first block's try and is skipped by the second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == YINGYEZHIZHAO_CODE) {
            try {
                Bundle bundle = data.getExtras();
                String cannerResult = (String) bundle.get("result");

                ed_sn.setText(cannerResult);
                LogUtils.d("扫描结果:" + cannerResult);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Each licence field comes from the first line after its label. A missing label leaves
        // that field as it was. Any exception shows the camera-error toast.
        if (requestCode == YINGYEZHIZHAO_CODE&&data !=null) {
            try {
                Bundle bundle = data.getExtras();
                String businessLincense = (String) bundle.get("result");
                // The registration number is the first run of 15 digits on the line after "注册号",
                // or on the first line when that label is absent. For "注册号:<15 digits>\n...",
                // those digits are taken.
                if (businessLincense.contains("注册号")){
                    String s = businessLincense.split("注册号")[1];
                    String[] s1 = s.split("\n");
                    Pattern p = Pattern.compile("\\d{15}");
                    Matcher matcher = p.matcher(s1[0]);
                    if (matcher.find()) {
                        tax_cert_id = matcher.group();
                        et_business_reg_number.setText(matcher.group());
                    }
                }else {
                    String[] s1 = businessLincense.split("\n");
                    Pattern p = Pattern.compile("\\d{15}");
                    Matcher matcher = p.matcher(s1[0]);
                    if (matcher.find()) {
                        tax_cert_id = matcher.group();
                        et_business_reg_number.setText(matcher.group());
                    }
                }


                // Name, type and address take only the first run of CJK characters after the
                // label. Punctuation, digits and Latin letters end the value, so "名称:甲乙(丙)" yields
                // "甲乙".
                if (businessLincense.contains("名称")){
                    String s = businessLincense.split("名称")[1];
                    String[] s1 = s.split("\n");
                    Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
                    Matcher matcher = p.matcher(s1[0]);
                    if (matcher.find()) {
                        commerce_name = matcher.group(0);
                        et_business_reg_name.setText(matcher.group(0));
                    }
                }

              if(businessLincense.contains("类型")){
                  String s = businessLincense.split("类型")[1];
                  String[] s1 = s.split("\n");
                  Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
                  Matcher matcher = p.matcher(s1[0]);
                  if (matcher.find()) {
                      customertype = matcher.group(0);
                  }
              }
              if (businessLincense.contains("住所")){
                  String s = businessLincense.split("住所")[1];
                  String[] s1 = s.split("\n");
                  Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
                  Matcher matcher = p.matcher(s1[0]);
                  if (matcher.find()) {
                      registeredaddress = matcher.group(0);
                  }
              }

                // Only a yyyy-MM-dd date is taken; other formats leave startbusinessdate unset.
                if (businessLincense.contains("成立日期")){
                    String s = businessLincense.split("成立日期")[1];
                    String[] s1 = s.split("\n");
                    Pattern p = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})");
                    Matcher matcher = p.matcher(s1[0]);
                    if (matcher.find()) {
                        startbusinessdate = matcher.group(0);
                    }
                }

                // The end of the term is the text after "至" on that line, taken as it is; "X至Y"
                // gives "Y".
                if (businessLincense.contains("营业期限")){
                    String s = businessLincense.split("营业期限")[1];
                    String[] s1 = s.split("\n");
                    if(s1.length>0){
                        if (s1[0].contains("至")){
                            String[] s2 = s1[0].split("至");
                            if(s2.length>1){
                                normalbusinessdate = s2[1];
                            }
                        }
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.ToastShort(this,"获取摄像头异常，请手动输入");
            }
        } else if (requestCode == URLManager.REQUEST_FROM_PROVINCE
                && resultCode == RESULT_OK) {
            // Names and ids are joined with "-" in the same order, skipping missing parts. A city
            // without counties therefore gives two parts.
            StringBuilder builderList = new StringBuilder("");
            if (data.getStringExtra("province") != null) {
                builderList.append(data.getStringExtra("province"));
            }
            if (data.getStringExtra("city") != null) {
                builderList.append("-");
                builderList.append(data.getStringExtra("city"));
            }
            if (data.getStringExtra("county") != null) {
                builderList.append("-");
                builderList.append(data.getStringExtra("county"));
            }

            select_business_area.setText(builderList.toString());
            Logger.e( ": 营业区域"+builderList.toString());

            StringBuilder builderId = new StringBuilder("");
            if (data.getStringExtra("provinceId") != null) {
                builderId.append(data.getStringExtra("provinceId"));
            }
            if (data.getStringExtra("cityID") != null) {
                builderId.append("-");
                builderId.append(data.getStringExtra("cityID"));
            }
            if (data.getStringExtra("countyId") != null) {
                builderId.append("-");
                builderId.append(data.getStringExtra("countyId"));
            }
            // province_city is what submit sends as the business area codes. Its first part
            // selects the prefix rule through checkCode.
            province_city = builderId.toString();
            String[] split = province_city.split("-");
            int checkCode = checkCode(split[0]);
            // Same rule as in requestProvinceCityArea: "P-C-A" gives the prefix "CA", and "P-C"
            // (a city without counties) gives "C".
            if (checkCode == 0 || (checkCode == 1 && "5840".equals(split[1]))){
                String[] split1 = builderList.toString().split("-");
                tv_name_pre.setText(split1[1]+(split1.length > 2 ? split1[2] : ""));
            }else {
                tv_name_pre.setText("");
            }
        }
    }



    /**
     * Shows the tip dialog, then chooses url and, for most kinds, a JSON body wrapped in
     * BaseRequestBean. The reply is handed to processBusinessWork together with the same isKind
     * and params.
     */
    @Override
    public void requestData(int isKind, String... params) throws IOException {

        getTipDialog().show();

        UploadRequestDTO uploadRequestDTO = new UploadRequestDTO();
        if (isKind == CLEARIMAGES_CODE) {
            url = "https://merchant-api.example/Pmsimage/clearImages.action";

            ClearImagesRequestDTO clearImagesRequestDTO = new ClearImagesRequestDTO();
            if (biaoshiId != null) {
                clearImagesRequestDTO.setId(biaoshiId);
            }
            // CLEARIMAGES_CODE needs params[0]: "1" clears the ID scans and "2" the bank-card
            // scans. Calling it without params throws before any request is sent.
            if (params[0].equals("1")) {
                clearImagesRequestDTO.setAction("idcard.scan");
            } else if (params[0].equals("2")) {
                clearImagesRequestDTO.setAction("bankcard.scan");
            }
            BaseRequestBean< ClearImagesRequestDTO> clearImagesRequestDTOBaseRequestBean=new BaseRequestBean<>(clearImagesRequestDTO);

            jsonParamsString = new Gson().toJson(clearImagesRequestDTOBaseRequestBean);

        } else if (isKind == PROVINCE) {

            url = "https://merchant-api.example/tsysprovince/findByList.action";

        } else if (isKind == CITY_CODE) {
            url = "https://merchant-api.example/tsyscity/findByProvinceOne.action";

            CityRequestDTO cityRequestDTO=new CityRequestDTO();
            cityRequestDTO.setProvinceCode(proCode);
            BaseRequestBean<CityRequestDTO> cityRequestDTOBaseRequestBean=new BaseRequestBean<>(cityRequestDTO);

            jsonParamsString = new Gson().toJson(cityRequestDTOBaseRequestBean);

        } else if (isKind == bankCode) {


            url = "https://merchant-api.example/pmssupportbankinfo/findPSBankInfo.action";
        }else if (HUODONG_TYPE == isKind){

            url = "https://merchant-api.example/PmsRuleActivity/getRuleActivity.action";

            HuodongDTO huodongDTO=new HuodongDTO();
            huodongDTO.setActivityModel(mBuniss_key);
            BaseRequestBean<HuodongDTO> huodongDTOBaseRequestBean=new BaseRequestBean<>(huodongDTO);

            jsonParamsString = new Gson().toJson(huodongDTOBaseRequestBean);

        }else if (isKind == INFORMATION_CODE) {
            //获取卡信息
            url = "https://merchant-api.example/Pmsimage/findInformation.action";
            // Card information lookup with action "bankcard_one" and the card number. Its reply
            // fills province, city and head bank.
            BankInformationRequestDTO bankInformationRequestDTO=new BankInformationRequestDTO();
            bankInformationRequestDTO.setAction("bankcard_one");
            bankInformationRequestDTO.setBankcardno(et_bank_card_number.getText().toString());

            BaseRequestBean<BankInformationRequestDTO> bankInformationRequestDTOBaseRequestBean=new BaseRequestBean<>(bankInformationRequestDTO);

            jsonParamsString = new Gson().toJson(bankInformationRequestDTOBaseRequestBean);

        } else if (isKind == BANKCARD_CODE) {
            //四要素验证

            LogUtils.d("四要素验证");
            // Four-element check with action "bankcard_four". It posts ID number, name, phone and
            // card number to the same endpoint as the card lookup; the action value selects the
            // operation.
            url = "https://merchant-api.example/Pmsimage/findInformation.action";

            BankCardRequestDTO bankCardRequestDTO=new BankCardRequestDTO();
            bankCardRequestDTO.setAction("bankcard_four");
            bankCardRequestDTO.setIdcardno(et_id_number.getText().toString());
            bankCardRequestDTO.setName(et_name.getText().toString().trim());
            bankCardRequestDTO.setPhone(et_phone.getText().toString().trim());
            bankCardRequestDTO.setBankcardno(et_bank_card_number.getText().toString());

            BaseRequestBean<BankCardRequestDTO> bankCardRequestDTOBaseRequestBean=new BaseRequestBean<>(bankCardRequestDTO);

            jsonParamsString = new Gson().toJson(bankCardRequestDTOBaseRequestBean);

        } else if (isKind == SUNMIT_CODE) {
            //提交
            url = "https://merchant-api.example/pmsmerchantinfo/update.action";

            // Submit body. Values come from views, from codes stored by dialogs and lookups, and
            // from fixed strings. Empty views become "".
            BankSubmitRequestDTO bankSubmitRequestDTO=new BankSubmitRequestDTO();

            // An empty id is sent unless a recognition reply supplied biaoshiId.
            if (biaoshiId != null && !biaoshiId.equals("")) {
                bankSubmitRequestDTO.setId(biaoshiId);
            } else {
                bankSubmitRequestDTO.setId("");
            }
            // The platform is "android" followed by the versionCode, for example "android57". If
            // the package lookup fails it stays "android".
            String version = "android";
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                 version = "android"+versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            bankSubmitRequestDTO.setPlatform(version);

            // The merchant name is the area prefix, then the short name, then the industry name;
            // prefix "XY", short name "AB" and industry "Z" give "XYABZ". The same string is sent
            // as short_name, commerce_name, mainbusiness and shortName.
            String s = tv_name_pre.getText().toString().trim() + et_short_name.getText().toString().trim() + mcc_name;
            Logger.e( "商户名称:" + s);
            bankSubmitRequestDTO.setShort_name(s);
            bankSubmitRequestDTO.setCommerce_name(s);

            try {
                // Without a licence number, the current time in milliseconds is sent as the tax
                // id, so each such submit sends a different value.
                if(TextUtils.isEmpty(et_business_reg_number.getText().toString())){
                    bankSubmitRequestDTO.setTax_cert_id(System.currentTimeMillis()+"");
                }else {
                    bankSubmitRequestDTO.setTax_cert_id(et_business_reg_number.getText().toString().trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
                bankSubmitRequestDTO.setTax_cert_id("123456789");
            }

            if (this.customertype != null) {
                bankSubmitRequestDTO.setCustomertype(this.customertype);
            }else {
                bankSubmitRequestDTO.setCustomertype("");
            }
            // The ID-card address block further down writes registeredaddress again, so the value
            // set here is always replaced.
            if (this.registeredaddress != null) {
                bankSubmitRequestDTO.setRegisteredaddress(this.registeredaddress);
            }else {
                bankSubmitRequestDTO.setRegisteredaddress("");
            }
            if (this.startbusinessdate != null) {
                bankSubmitRequestDTO.setStartbusinessdate(this.startbusinessdate);
            }else {
                bankSubmitRequestDTO.setStartbusinessdate("");
            }
            bankSubmitRequestDTO.setMainbusiness(s);
            bankSubmitRequestDTO.setShortName(s);
            bankSubmitRequestDTO.setBusAddr(et_area_detail.getText().toString().trim());
            bankSubmitRequestDTO.setActivityReturnAmount(mHuodongType);
            if(this.normalbusinessdate !=null){
                bankSubmitRequestDTO.setNormalbusinessdate(this.normalbusinessdate);
            }else {
                bankSubmitRequestDTO.setNormalbusinessdate("");
            }


            if (!et_name.getText().toString().equals("")) {
                bankSubmitRequestDTO.setCorporation_name(et_name.getText().toString());
            } else {
                bankSubmitRequestDTO.setCorporation_name("");
            }
            if (!et_id_number.getText().toString().equals("")) {
                bankSubmitRequestDTO.setCrp_id_no(et_id_number.getText().toString());
            } else {
                bankSubmitRequestDTO.setCrp_id_no("");
            }
            if (!et_card_address.getText().toString().equals("")) {
                bankSubmitRequestDTO.setRegisteredaddress(et_card_address.getText().toString());
            } else {
                bankSubmitRequestDTO.setRegisteredaddress("");
            }
            if (!et_phone.getText().toString().equals("")) {
                bankSubmitRequestDTO.setCorporation_phone(et_phone.getText().toString().trim());
            } else {
                bankSubmitRequestDTO.setCorporation_phone("");
            }
            if (!et_phone.getText().toString().equals("")) {
                bankSubmitRequestDTO.setPhone(et_phone.getText().toString().trim());
            } else {
                bankSubmitRequestDTO.setPhone("");
            }
            // Both dates are sent as displayed, whether a picker or OCR filled them.
            bankSubmitRequestDTO.setCard_startdate(valid_kaishi.getText().toString());  //身份证 有效期 ，起始日期
            bankSubmitRequestDTO.setCard_enddate(valid_jieshu.getText().toString());   //身份证 有效期 结束日期

            bankSubmitRequestDTO.setCrp_id_typ("1");
            if (!tv_head_bank.getText().toString().equals("")) {
                bankSubmitRequestDTO.setHeadquartersbank(tv_head_bank.getText().toString());
            } else {
                bankSubmitRequestDTO.setHeadquartersbank("");
            }
            if (!tv_branch_bank.getText().toString().equals("")) {
                bankSubmitRequestDTO.setBankname(tv_branch_bank.getText().toString());
            } else {
                bankSubmitRequestDTO.setBankname("");
            }

            // BankNumOne stays null unless the branch dialog or the card-to-bank lookup set it.
            bankSubmitRequestDTO.setBanksysnumber(BankNumOne);
            // Both codes are sent only when both names are shown. The codes are those of the last
            // province and city picks or of the card-to-bank lookup.
            if (!tv_province.getText().toString().equals("") && !tv_city.getText().toString().equals("")) {
                bankSubmitRequestDTO.setBank_province_city(proCodeOne + "-" + cityCodeOne);
            } else {
                bankSubmitRequestDTO.setBank_province_city("");
            }

            if (!et_name.getText().toString().equals("")) {
                bankSubmitRequestDTO.setSettlementname(et_name.getText().toString());
            } else {
                bankSubmitRequestDTO.setSettlementname("");
            }

            if (!et_bank_card_number.getText().toString().equals("")) {
                bankSubmitRequestDTO.setClr_merc(et_bank_card_number.getText().toString());
            } else {
                bankSubmitRequestDTO.setClr_merc("");
            }

            // The settlement and POS values from here on are fixed strings, not read from the
            // form.
            bankSubmitRequestDTO.setBankTwoFlag("0");

            bankSubmitRequestDTO.setCard_type("");
            bankSubmitRequestDTO.setMcc_cd(mcc_cd);
            bankSubmitRequestDTO.setProvince_city(province_city);
            bankSubmitRequestDTO.setMer_type("prefer");
            LogUtils.d("费率类型 + " + mer_type);

            bankSubmitRequestDTO.setNaturebusiness("T0");

            bankSubmitRequestDTO.setTransCardType("02");
            bankSubmitRequestDTO.setDebitCardFixed("25");
            bankSubmitRequestDTO.setChildEventNum(mChildEventNum);
            bankSubmitRequestDTO.setEventNum(mEventNum);
            bankSubmitRequestDTO.setAdd_card_fee("0");
            bankSubmitRequestDTO.setPoscount("1");
            bankSubmitRequestDTO.setPosType("zbj");
            bankSubmitRequestDTO.setYaJin("200");
            //是否参与抽红包
            if(!TextUtils.isEmpty(joinBonus.getText().toString().trim())){
                if(joinBonus.getText().toString().trim().equals("是")){
                    bankSubmitRequestDTO.setJoinBonus("1");
                }else {
                    bankSubmitRequestDTO.setJoinBonus("0");
                }

            }else {
                bankSubmitRequestDTO.setJoinBonus("0");
            }
            String busAddrProAndCity = "";
            String busAddrCountry = "";
            // A business area "P-C-A" gives BusinessAera "PC" and ShortAera "A". With two parts,
            // index 2 throws after the first value is set, so ShortAera stays "". With a single
            // part both stay "".
            try {
                String[] split1 = select_business_area.getText().toString().split("-");
                busAddrProAndCity = split1[0] + split1[1];
                busAddrCountry = split1[2];
            }catch (Exception e){
                e.printStackTrace();
            }
            bankSubmitRequestDTO.setBusinessAera(busAddrProAndCity);
            bankSubmitRequestDTO.setShortAera(busAddrCountry);
            bankSubmitRequestDTO.setFlag("1");
            bankSubmitRequestDTO.setPosNum(ed_sn.getText().toString().trim());
            bankSubmitRequestDTO.setSysAgentNum(mSysNumber);
            bankSubmitRequestDTO.setAgentNum(mAgentNum);

            // The body is logged before the images are attached, so the log holds no base64.
            LogUtils.d("提交-------" + bankSubmitRequestDTO.toString());

            bankSubmitRequestDTO.setIdCard_f(id_front_base64);
            bankSubmitRequestDTO.setIdCard_b(id_back_base64);
            bankSubmitRequestDTO.setBankCard_f(card_front_base64);
            bankSubmitRequestDTO.setBankCard_b(card_back_base64);
            bankSubmitRequestDTO.setMtzzp(mtzzp_base64);
            bankSubmitRequestDTO.setDpqjzp(dpqjzp_base64);
            BaseRequestBean<BankSubmitRequestDTO> bankSubmitRequestDTOBaseRequestBean=new BaseRequestBean<>(bankSubmitRequestDTO);

            jsonParamsString = new Gson().toJson(bankSubmitRequestDTOBaseRequestBean);

        } else if (isKind == SEARCH_QS_TYPE) {

            url = "https://merchant-api.example/pmsdictionaryusers/findByclear.action";

            LiquidationTypeRequestDTO liquidationTypeRequestDTO=new LiquidationTypeRequestDTO();
            liquidationTypeRequestDTO.setType("clear_type");
            BaseRequestBean<LiquidationTypeRequestDTO> liquidationTypeRequestDTOBaseRequestBean=new BaseRequestBean<>(liquidationTypeRequestDTO);

            jsonParamsString = new Gson().toJson(liquidationTypeRequestDTOBaseRequestBean);

        } else if (isKind == INDUSTRY_NUM) {
            //获取行业编码

            url = "https://merchant-api.example/pmsmcc/findByMCC.action";
        } else if (SEARCH_AGENT_CODE == isKind) {
            //获取手续费
            url = "https://merchant-api.example/pmsagentinfo/findAgentFeeList.action";

        } else if (SEARCH_QS_CATEGARY == isKind) {
            url = "https://merchant-api.example/pmsagentinfo/findAgentProfitType.action";

        }
        // These two kinds post form fields instead of a JSON body: the stored "user" value as
        // agentNum and the current type key as feeType. Their callbacks leave the submit button
        // alone.
        if (isKind == SEARCH_AGENT_CODE || SEARCH_QS_CATEGARY == isKind) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("agentNum", BaseApplication.getInstance().get("user", ""));
            hashMap.put("feeType", mBuniss_key);
            OkGo.<String>post(url)
                    .params(hashMap)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String response, Call call, okhttp3.Response response2) {
                            getTipDialog().dismiss();
                            try {
                                LogUtils.d(response);
                                JSONObject jsonObject = new JSONObject(response);
                                processBusinessWork(MerchantsJoinActivity.this, jsonObject, isKind, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onError(Call call, okhttp3.Response response, Exception e) {
                            super.onError(call, response, e);
                            showErrorInfo();
                        }
                    });
        } else {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("requestData", jsonParamsString);
            LogUtils.d("提交参数  " + jsonParamsString );
            LogUtils.d("ID...........  " + biaoshiId );
            OkGo.<String>post(url)
                    .params(hashMap)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String response, Call call, okhttp3.Response response2) {
                            getTipDialog().dismiss();
                            // Any reply on this path enables submit again, whatever the kind,
                            // because the submit kind shares it.
                            mSubmit.setClickable(true);
                            try {
                                LogUtils.d(response);
                                JSONObject jsonObject = new JSONObject(response);
                                processBusinessWork(MerchantsJoinActivity.this, jsonObject, isKind, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, okhttp3.Response response, Exception e) {
                            super.onError(call, response, e);
                            mSubmit.setClickable(true);
                            showErrorInfo();
                            e.printStackTrace();
                        }
                    });
        }
    }


    /**
     * Returns no dialog; this class shows progress with the base class's tip dialog.
     */
    @Override
    public Dialog getDialog() {
        return null;
    }

    /**
     * Only types[0] is read, in onCreate.
     */
    String[] types = {"02", "00"};

    /**
     * Any non-"0000" reply stops here with its msg in an error dialog, or in a toast if the dialog
     * fails. The branches below may therefore assume success.
     */
    @Override
    public void processBusinessWork(Activity activity, JSONObject jsonObject, int isKind, String... params) throws IOException, JSONException {

        if (!jsonObject.getString("code").equals("0000")) {
            try {
                ErrorDialogUtil.showDialog(this, jsonObject.getString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.ToastShort(this, jsonObject.getString("msg"));
            }
            return;
        }

        // Kind 1 handles an ID-card recognition reply. The "识别失败" message asks for manual input.
        // Otherwise it stores biaoshiId and copies number and name unless they are null or the
        // string "[]".
        if (isKind == 1) {

            if (jsonObject.getString("msg").equals("识别失败")) {
                //没有被识别
                ToastUtil.ToastShort(mContext, "识别失败,请手动输入");

            } else {
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                idCardResponseDTO = FastJsonUtils.getBean(jsonObject1.toString(), IdCardResponseDTO.class);
                biaoshiId = idCardResponseDTO.getId();
                if (idCardResponseDTO.getCardno() != null && !idCardResponseDTO.getCardno().equals("[]")) {
                    et_id_number.setText(idCardResponseDTO.getCardno());
                }
                if (idCardResponseDTO.getName() != null && !idCardResponseDTO.getName().equals("[]")) {
                    et_name.setText(idCardResponseDTO.getName());
                }

                // A valid_period of "A-B" sets start A and end B. Without "-" nothing changes.
                valid_period = jsonObject1.getString("valid_period");           //身份证有效期
                if (valid_period != null && !idCardResponseDTO.getValid_period().equals("[]") && valid_period.contains("-")) {
                    String[] split = valid_period.split("-");
                    valid_kaishi.setText(split[0]);                             //有效期开始日期
                    if (split.length > 1){
                        valid_jieshu.setText(split[1]);                         //有效期结束日期
                    }
                }
            }

        } else if (isKind == 2) {

            // Kind 2 handles a bank-card recognition reply. It stores biaoshiId and writes the
            // number, and when a number exists it follows with the card information lookup (kind
            // 4).
            JSONObject jsonObject1 = jsonObject.getJSONObject("response");
            bankCardResponseDTO = FastJsonUtils.getBean(jsonObject1.toString(), BankCardResponseDTO.class);
            biaoshiId = bankCardResponseDTO.getId();

            et_bank_card_number.setText(bankCardResponseDTO.getCardno());

            if (bankCardResponseDTO.getCardno() != null) {
                //查询卡信息
                requestData(4);

            }
        } else if (isKind == CLEARIMAGES_CODE) {

            // After the scans are cleared, the matching fields become editable: "1" unlocks the ID
            // fields and dates, "2" the card number.
            if (params[0].equals("1")) {
                et_id_number.setEnabled(true);
                et_name.setEnabled(true);
                valid_kaishi.setEnabled(true);
                valid_jieshu.setEnabled(true);

            } else if (params[0].equals("2")) {

                et_bank_card_number.setEnabled(true);


            }


        } else if (isKind == PROVINCE) {

            // Stores the list for showProvinceDialog, whose item clicks index into it.
            List<ProvinceResponseDTO> list = FastJsonUtils.getList(jsonObject.getJSONObject("response").getJSONArray("list").toString(), ProvinceResponseDTO.class);
            provinceResponseDTOList = list;

            showProvinceDialog();
        } else if (isKind == CITY_CODE) {

            List<CityResponseDTO> list = FastJsonUtils.getList(jsonObject.getJSONObject("response").getJSONArray("list").toString(), CityResponseDTO.class);
            cityResponseDTOList = list;

            showCityDialog();


        } else if (isKind == bankCode) {

            List<BankResponseDTO> list = FastJsonUtils.getList(jsonObject.getJSONObject("response").getJSONArray("list").toString(), BankResponseDTO.class);
            showBankDialog(list);

        } else if (isKind == BANKCARD_CODE) {

            // On a successful four-element check, the bank fields are snapshotted for later
            // refills and a slow scroll is scheduled 500 ms ahead. Empty province and city are
            // refilled, and the form is submitted right away through requestData(6).
            mProvince_temp = tv_province.getText().toString();
            mCity_temp = tv_city.getText().toString();
            mHead_bank_temp = tv_head_bank.getText().toString();
            mBranch_bank_temp = tv_branch_bank.getText().toString();
            mId_card_temp = et_bank_card_number.getText().toString();
            mPhone_temp = et_phone.getText().toString();

            BankValidationResponseDTO bankValidationResponseDTO = FastJsonUtils.getBean(jsonObject.getJSONObject("response").toString(), BankValidationResponseDTO.class);

            mProvince_temp = tv_province.getText().toString();
            mCity_temp = tv_city.getText().toString();

            handler.sendEmptyMessageDelayed(0, 500);
            reSetData();
            requestData(6);


        } else if (isKind == INFORMATION_CODE) {
            //WEB端，通过卡号查询，卡信息

            BankInformationResposeDTO bankInformationResposeDTO = FastJsonUtils.getBean(jsonObject.getJSONObject("response").toString(), BankInformationResposeDTO.class);
            // Fills province, city and head bank and their codes, as used by requestBranch.
            // proCodeOne, cityCodeOne and BankNumOne are left as they were, so submit keeps the
            // earlier values for those.
            this.bankInformationResposeDTO = bankInformationResposeDTO;

            tv_province.setText(bankInformationResposeDTO.getProvince());//省
            tv_city.setText(bankInformationResposeDTO.getCity());//市
            cityName = bankInformationResposeDTO.getCity();
            cityId = bankInformationResposeDTO.getCityCode();
            tv_head_bank.setText(bankInformationResposeDTO.getBankname());//总行名称
            banknum = bankInformationResposeDTO.getBanknum();
            bankId = bankInformationResposeDTO.getSubBankCode();
            proCode = bankInformationResposeDTO.getProvinceCode();
            banknum = bankInformationResposeDTO.getBanknum();


        } else if (isKind == SUNMIT_CODE) {
            //提交

            String msg = jsonObject.getString("msg");

            LogUtils.d(msg);
            // Only reached with code "0000", because other codes return at the top, so the dialog
            // shows the server's success message.
            if (jsonObject.getString("code").equals("0000")) {
                ErrorDialogUtil erd = new ErrorDialogUtil();
                ErrorDialogUtil.showDialog(mContext, jsonObject.getString("msg"));
                erd.setonDissmiss(new ErrorDialogUtil.onDissmiss() {
                    @Override
                    public void onDissMiss() {

                        finish();
                    }
                });
            } else {
                ToastUtil.ToastShort(mContext, msg);
                return;
            }

        } else if (isKind == SEARCH_QS_TYPE) {

            //清算类型
            JSONObject jsonObject1 = jsonObject.getJSONObject("response");
            jsonObject1.getJSONArray("list");

        } else if (isKind == INDUSTRY_NUM) {

            // Stores the list for showIndustryNumDialog, which filters and indexes it.
            List<IndustryNumResponseDTO> list = FastJsonUtils.getList(jsonObject.getJSONObject("response").getJSONArray("list").toString(), IndustryNumResponseDTO.class);
            this.industryDTOList = list;

            showIndustryNumDialog();

        } else if (isKind == SEARCH_AGENT_CODE) {
            LogUtils.d("---------------------" + jsonObject.toString());
            Gson gson = new Gson();
            // Parses the whole reply again with Gson and keeps only its response part.
            SearchMercFeeResponseDTO searchMercFeeResponseDTO = gson.fromJson(jsonObject.toString(), SearchMercFeeResponseDTO.class);
            mSearchMercFeeResponseDTO = searchMercFeeResponseDTO.getResponse();

        }
    }


    SearchMercFeeResponseDTO.ResponseBean  mSearchMercFeeResponseDTO;

    private List<IndustryNumResponseDTO> industryDTOList;

    /**
     * Opens the industry picker with a search row. The empty-list toast comes after the dialog is
     * shown, so an empty dialog stays open. An item click sets the "code-name" text, mcc_cd and
     * mcc_name.
     */
    private void showIndustryNumDialog() {

        flag=0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择");
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog.show();

        final ListView listView = (ListView) view.findViewById(R.id.listView);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        final EditText station_key_words = (EditText) view.findViewById(R.id.station_key_words);
        final TextView search = (TextView) view.findViewById(R.id.search);
        final LinearLayout no_order = (LinearLayout) view.findViewById(R.id.no_order);
        relativeLayout.setVisibility(View.VISIBLE);

        if (industryDTOList.isEmpty()) {
            ToastUtil.ToastShort(mContext, "无数据");
            return;
        }
        final CodeAdapter codeAdapter = new CodeAdapter(this, industryDTOList);
        listView.setAdapter(codeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // During a search the position refers to newChildList. If that lookup throws, the
                // full list at the same position is used.
                if (flag == 1) {  //确定搜索按钮点击

                    try {
                        et_industry_number.setText(newChildList.get(i).getMcccode() + "-" + newChildList.get(i).getJzflfd());
                        mcc_cd = newChildList.get(i).getMcccode();
                        mcc_name = newChildList.get(i).getJzflfd();
                    }catch (Exception e){
                        e.printStackTrace();
                        et_industry_number.setText(industryDTOList.get(i).getMcccode() + "-" + industryDTOList.get(i).getJzflfd());
                        mcc_cd = industryDTOList.get(i).getMcccode();
                        mcc_name = industryDTOList.get(i).getJzflfd();
                    }
                } else {
                    et_industry_number.setText(industryDTOList.get(i).getMcccode() + "-" + industryDTOList.get(i).getJzflfd());
                    mcc_cd = industryDTOList.get(i).getMcccode();
                    mcc_name = industryDTOList.get(i).getJzflfd();
                }
                tv_mcc_name.setText(mcc_name);
                dialog.dismiss();
            }
        });


        // Search runs on the button, not per keystroke. An empty box restores the full list and
        // flag 0. Otherwise case-sensitive substring matches on the name fill newChildList and set
        // flag 1, and no match shows the empty notice.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (station_key_words.getText().toString().equals("")) {
                    flag = 0;
                    codeAdapter.setDatas(industryDTOList);
                    codeAdapter.notifyDataSetChanged();
                } else {
                    flag = 1;
                    if (newChildList == null) {
                        newChildList = new ArrayList();
                    } else {
                        newChildList.clear();
                    }
                    for (IndustryNumResponseDTO industryNumResponseDTO : industryDTOList) {
                        if (industryNumResponseDTO.getJzflfd().contains(station_key_words.getText().toString())) {
                            newChildList.add(industryNumResponseDTO);
                        }
                    }

                    if (newChildList == null || newChildList.size() == 0) {
                        no_order.setVisibility(View.VISIBLE);
                    } else {
                        no_order.setVisibility(View.GONE);
                    }
                    codeAdapter.setDatas(newChildList);
                    codeAdapter.notifyDataSetChanged();
                }

                hideSoftKey();
            }
        });


    }
    /**
     * Refills an empty province or city from the snapshot, the same rule submit applies to all six
     * bank fields.
     */
    private void reSetData(){
        if (tv_province.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mProvince_temp)) {
                tv_province.setText(mProvince_temp);
            }
        }
        if (tv_city.getText().toString().equals("")) {
            if (!TextUtils.isEmpty(mCity_temp)) {
                tv_city.setText(mCity_temp);
            }
        }
    }
    /**
     * Head-bank picker. It returns with a toast for an empty list, and otherwise filters by
     * untrimmed substring on each keystroke.
     */
    public void showBankDialog(final List<BankResponseDTO> bankResponseDTOList) {
        if (bankResponseDTOList.isEmpty()) {
            ToastUtil.ToastShort(mContext, "数据为空");
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.select_dialog, null);
        builder.setTitle("选择");
        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog.show();

        ListView listView = (ListView) view.findViewById(R.id.listView);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
        final EditText editText = (EditText) view.findViewById(R.id.station_key_words);
        relativeLayout.setVisibility(View.VISIBLE);
        listView.setAdapter(bankAdapter = new BankAdapter(this, bankResponseDTOList));
        //总行
        // 每当编辑框的数据发生改变时触发
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<BankResponseDTO> sbankResponseDTOList = new ArrayList<>();

                for (BankResponseDTO bankResponseDTO : bankResponseDTOList) {
                    if (bankResponseDTO.getBankname().contains(s.toString())) {
                        sbankResponseDTOList.add(bankResponseDTO);
                    }
                }
                bankAdapter.setDatas(sbankResponseDTOList);
                bankAdapter.notifyDataSetChanged();/*刷新数据*/
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        headBranchFlag = 0;
        bankAdapter.setOnIntemClickListener(new BankAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos, List<BankResponseDTO> bankResponseDTOList) {

                // The stored subBankCode becomes bankId, which requestBranch later sends as
                // mainbank.
                headquarterName = bankResponseDTOList.get(pos).getBankname();
                bankId = bankResponseDTOList.get(pos).getSubBankCode();
                LogUtils.d(bankId);

                tv_head_bank.setText(headquarterName);
                dialog.dismiss();
            }
        });


    }

    //校验数据有效性
    @Override
    public boolean filter() {

        // Checks run in a fixed order and stop at the first failure, each with its own toast, so
        // the user sees one problem at a time.
        if (select_business_area.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择营业区域");
            return false;
        }
        if (et_short_name.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请填写商户名称");
            return false;
        }
        //商名称长度为两个字
        if (et_short_name.getText().toString().length() != 2){
            // The short name must be exactly two characters; one or three characters both fail.
            ToastUtil.ToastShort(this, "商户名称最少2个字");
            return false;
        }
        if (et_area_detail.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请填写详细地址");
            return false;
        }

        if (et_id_number.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请输入身份证号");
            return false;
        }
        if (et_name.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请输入姓名");
            return false;
        }
        if (valid_kaishi.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择身份证有效期开始日期");
            return false;
        }
        if (valid_jieshu.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择身份证有效期结束日期");
            return false;
        }
        if (iv_id_front.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传身份证正面照");
            return false;
        }
        if (iv_id_back.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传身份证反面照");
            return false;
        }
        if (iv_card_front.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传银行卡正面照");
            return false;
        }
        if (iv_card_back.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传银行卡反面照");
            return false;
        }

        if (iv_mtzzp.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传门头照照片");
            return false;
        }
        if (iv_dpqjzp.getDrawable() == null){
            ToastUtil.ToastShort(this, "请上传店内全景照");
            return false;
        }
        if (et_bank_card_number.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请输入结算卡号");
            return false;
        }
        if (et_phone.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请输入银行预留手机号");
            return false;
        }
        if (tv_province.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择开户省份");
            return false;
        }
        if (tv_city.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择开户城市");
            return false;
        }
        if (tv_head_bank.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择总行名称");
            return false;
        }
        if (tv_branch_bank.getText().toString().equals("")){
            ToastUtil.ToastShort(this, "请选择分行名称");
            return false;
        }
        // Only the SN is trimmed before its check, so an SN of spaces fails, while the other text
        // checks compare the raw text.
        if(TextUtils.isEmpty(ed_sn.getText().toString().trim())){
            ToastUtil.ToastShort(mContext,"请输入SN号");
            return false;
        }
        if(et_industry_number.getText().toString().equals("")){
            ToastUtil.ToastShort(mContext, "请选择行业编码");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
