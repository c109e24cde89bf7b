package com.dallavan.kayou.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.BaseRequestBean;
import com.dallavan.kayou.Bean.BranchResponseDTO;
import com.dallavan.kayou.Bean.CardHeadDTO;
import com.dallavan.kayou.Bean.CityRequestDTO;
import com.dallavan.kayou.Bean.CityResponseDTO;
import com.dallavan.kayou.Bean.CreditCardBean;
import com.dallavan.kayou.Bean.InfoBean;
import com.dallavan.kayou.Bean.LinkfaceIDBean;
import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.adapter.BankAdapter;
import com.dallavan.kayou.adapter.BranchAdapter;
import com.dallavan.kayou.adapter.BranchSelectAdapter;
import com.dallavan.kayou.adapter.CardStringAdapter;
import com.dallavan.kayou.adapter.CityAdapter;
import com.dallavan.kayou.adapter.HeadAdapter;
import com.dallavan.kayou.adapter.ProVinceAdapter;
import com.dallavan.kayou.base.BaseFragment;
import com.dallavan.kayou.utils.Base64Utils;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.ErrorDialogUtil;
import com.dallavan.kayou.utils.FastJsonUtils;
import com.dallavan.kayou.utils.GlideEngine;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public class CreditCardAddFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.start_day)
    EditText start_day;
    @ViewInject(R.id.limit)
    EditText limit;
    @ViewInject(R.id.end_day)
    EditText end_day;
    @ViewInject(R.id.ll_date)
    LinearLayout ll_date;
    @ViewInject(R.id.card_date)
    EditText card_date;
    /**
     * Filled only by getOldData() from the stored card's CVV; the submit payload does not read it.
     */
    @ViewInject(R.id.et_cvv)
    EditText et_cvv;
    /**
     * Form panel; a successful submit hides it and shows ll_code, the SMS-code panel, in its
     * place.
     */
    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    @ViewInject(R.id.bt_code)
    Button bt_code;
    /**
     * SMS-code panel with et_code and bt_code; it only becomes visible after the submit request
     * answers with code "0000".
     */
    @ViewInject(R.id.ll_code)
    LinearLayout ll_code;
    @ViewInject(R.id.cb_service)
    AppCompatCheckBox cb_service;
    @ViewInject(R.id.fl_id_front)
    FrameLayout fl_id_front;
    @ViewInject(R.id.iv_id_front)
    ImageView iv_id_front;
    @ViewInject(R.id.scan)
    ImageView mScan;
    @ViewInject(R.id.et_name)
    TextView et_name;
    @ViewInject(R.id.card_num)
    EditText card_num;
    @ViewInject(R.id.bank_name)
    TextView bank_name;
    @ViewInject(R.id.tv_service)
    TextView tv_service;
    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.bt_submit)
    Button bt_submit;
    @ViewInject(R.id.bank_pro)
    TextView bank_pro;
    @ViewInject(R.id.bank_city)
    TextView bank_city;
    @ViewInject(R.id.bank_branch)
    TextView bank_branch;
    CityAdapter cityAdapter;
    ProVinceAdapter proVinceAdapter;
    /**
     * The bottom sheet currently on screen, for either the bank list or the branch list; item
     * clicks dismiss it through this field, so each newly built sheet replaces it.
     */
    private QMUIBottomSheet mBuild;
    /**
     * Search box in the header of the current sheet; its TextWatcher filters that sheet's list as
     * the user types.
     */
    private EditText mStation_key_words;
    private HeadAdapter mItemAdapter;
    /**
     * List inside the current sheet, shared by the bank and branch flows; the text watchers look
     * it up through this field and swap its adapter, so it must be assigned before the sheet is
     * shown.
     */
    private ListView mMListView;
    /**
     * Branch code of the picked branch; it stays "" until a branch is chosen from the branch
     * sheet.
     */
    private String mSysNumber="";
    BankAdapter bankAdapter;
    BranchSelectAdapter branchSelectAdapter;
    private String branchName;
    /**
     * Sub-bank code of the picked head bank, sent as "mainbank" when branches are loaded; it stays
     * null until a bank row is tapped.
     */
    private String bankId;
    public static final int SCAN = 0;
    public static final int CHOICE = 1;
    /**
     * Replaced by each province fetch; the province item click reads from it by list position, so
     * the adapter and this list must stay in step.
     */
    List<ProvinceResponseDTO> provinceResponseDTOList;
    CardStringAdapter cardStringAdapter;
    @ViewInject(R.id.et_code)
    EditText et_code;
    /**
     * Public IP, filled asynchronously by the lookup in init(); it stays "" until that answer
     * arrives or if parsing fails.
     */
    private String mIp = "";
    /**
     * Longitude and latitude as truncated strings written by updatelocation(); both stay "" until
     * a fix arrives.
     */
    private String longitude="";
    private String latitude="";
    private Uri imageUri;
    /**
     * Static, so a value set before this screen opens carries over into every new instance. When
     * true, init() loads the existing card and submit uses the update endpoint. The iv_finsh click
     * and onDestroy() set it back to false.
     */
    public static boolean ReLoad = false;
    public QMUITipDialog mTipDialog;
    /**
     * Holds the "response" string from a successful submit; it is "" before that.
     */
    private String orderId="";
    private String headquarterName;
    private String proName;
    private String cityName;
    /**
     * City code of the picked city, sent as "citycode" for the branch lookup; it is cleared when a
     * different province is chosen.
     */
    String cityId;
    private String base64bit = "";
    private List<CityResponseDTO> cityResponseDTOList;
    /**
     * Code of the picked province; "" means none is chosen, which the city click checks before it
     * fetches.
     */
    String proCode="";
    /**
     * Kept so onDestroyView() can unregister the same listener that init() registered.
     */
    private LocationListener locationListener;
    /**
     * The dialog is built non-cancelable, so the user cannot dismiss it; each path that shows it
     * has to dismiss it in both onSuccess and onError, or it stays on screen.
     */
    private QMUITipDialog initDialog() {
        mTipDialog = new QMUITipDialog.Builder(getActivity()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("请稍等...").create();
        mTipDialog.setCancelable(false);
        mTipDialog.setCanceledOnTouchOutside(false);
        return mTipDialog;
    }
    @Override
    public void init() {
        // Must come first, because every listener below is set on an injected field.
        ViewUtils.inject(this,getActivity());
        // initDialog() already stores the dialog in mTipDialog; the assignment here only repeats
        // that.
        mTipDialog = initDialog();
        start_day.setOnClickListener(this);
        end_day.setOnClickListener(this);
        bank_name.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        fl_id_front.setOnClickListener(this);
        bank_branch.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        // getOldData() can throw while encoding its request; the catch lets the rest of init() go
        // on.
        if (ReLoad) {
            try {
                getOldData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Location is read only when fine-location permission is already granted; this block does
        // not ask for it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);// 获取Location Provider
                // getLastKnownLocation can return null when there is no cached fix;
                // updatelocation() ignores null, so the coordinates stay "".
                Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                updatelocation(last);
                // Asks for GPS updates at least 3000 ms apart with no minimum distance. The
                // listener is stored in the field at the same time so it can be removed later.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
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
        OkGo.get("http://pv.sohu.com/cityjson?ie=utf-8").execute(new StringCallback() {//获取外网IP
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // Takes the text between the first and second '=' and parses it as JSON. A
                    // reply without '=' throws ArrayIndexOutOfBoundsException, which the catch
                    // absorbs, and mIp stays "".
                    JSONObject object = new JSONObject(s.split("=")[1].trim());
                    mIp = object.getString("cip");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Merchant lookup keyed by "business_number" from BaseApplication, defaulting to "". This
        // runs at the same time as getOldData(), so whichever answer arrives last decides what
        // et_name shows.
        OkGo.post("https://api.merchant-host.example/merController/findByMercNum.action")
                .params("mercNum", (String) BaseApplication.getInstance().get("business_number", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        InfoBean infoBean = gson.fromJson(s, InfoBean.class);
                        // Only code "0000" fills the name; the settlement name arrives encoded and
                        // is passed through Des3Util.decode before display.
                        if (infoBean.getCode().equals("0000")) {
                            try {
                                String settlementName = Des3Util.decode(infoBean.getResponse().getSettlementname());
                                et_name.setText(settlementName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        //选择省
        bank_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Provinces are fetched again on every tap; there is no cache.
                mTipDialog.show();
                OkGo.post("https://api.merchant-host.example/tsysprovince/findByList.action")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String code = jsonObject.getString("code");

                                    // Any other code leaves the loader dismissed and shows
                                    // nothing; a reply without "response" or "list" throws
                                    // JSONException and is only printed.
                                    if (code.equals("0000")) {
                                        JSONObject response1 = jsonObject.getJSONObject("response");
                                        JSONArray jsonArray = response1.getJSONArray("list");
                                        provinceResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), ProvinceResponseDTO.class);
                                        // An AlertDialog wraps the select_dialog layout, whose
                                        // ListView gets the province adapter; tapping outside
                                        // closes it without a pick.
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                        View dialogView = getLayoutInflater().inflate(R.layout.select_dialog, null);
                                        builder.setTitle("选择");
                                        builder.setView(dialogView);
                                        Dialog dlg = builder.create();
                                        dlg.setCanceledOnTouchOutside(true);
                                        builder.setCancelable(true);
                                        dlg.show();
                                        ListView listView = dialogView.findViewById(R.id.listView);
                                        proVinceAdapter = new ProVinceAdapter(getActivity(), provinceResponseDTOList);
                                        listView.setAdapter(proVinceAdapter);
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Picking a province stores its name and code and
                                                // clears cityName, cityId and the city text, so a
                                                // city from the previously chosen province cannot
                                                // remain selected.
                                                proName=provinceResponseDTOList.get(position).getProvinceName();
                                                bank_pro.setText(provinceResponseDTOList.get(position).getProvinceName());
                                                proCode=provinceResponseDTOList.get(position).getProvinceCode();
                                                cityName="";
                                                cityId="";
                                                bank_city.setText("");
                                                dlg.dismiss();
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
                                ToastUtil.ToastShort(getActivity(), "服务器异常");
                            }
                        });

            }
        });

        //选择
        bank_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a province code there is nothing to query, so the user is told to pick a
                // province first.
                if(proCode.equals("")){
                    ToastUtil.ToastCenter(getActivity(),"请选择省");
                    return;
                }
                mTipDialog.show();
                CityRequestDTO cityRequestDTO = new CityRequestDTO();
                cityRequestDTO.setProvinceCode(proCode);
                // The province code is wrapped in BaseRequestBean and sent as plain JSON in the
                // "requestData" form field; unlike the card requests, it is not passed through
                // Des3Util.encode.
                BaseRequestBean<CityRequestDTO> cityRequestDTOBaseRequestBean = new BaseRequestBean<>(cityRequestDTO);
                String json = new Gson().toJson(cityRequestDTOBaseRequestBean);
                Map<String, String> params = new HashMap<>();
                params.put("requestData", json);
                LogUtils.d("提交参数  " + json);
                OkGo.post("https://api.merchant-host.example/tsyscity/findByProvinceOne.action")
                        .params(params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    // No "code" check here: the list is read straight from
                                    // "response". A missing field throws JSONException, which is
                                    // caught and printed after the loader has already been
                                    // dismissed.
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject response2 = jsonObject.getJSONObject("response");
                                    JSONArray list = response2.getJSONArray("list");
                                    cityResponseDTOList = FastJsonUtils.getList(list.toString(), CityResponseDTO.class);
                                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                    View dialogView = getLayoutInflater().inflate(R.layout.select_dialog, null);
                                    builder.setTitle("选择");
                                    builder.setView(dialogView);
                                    Dialog dlg = builder.create();
                                    dlg.setCanceledOnTouchOutside(true);
                                    builder.setCancelable(true);
                                    dlg.show();
                                    ListView listView = dialogView.findViewById(R.id.listView);
                                    cityAdapter = new CityAdapter(getActivity(), cityResponseDTOList);
                                    listView.setAdapter(cityAdapter);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Stores the city name and code; cityId is what the
                                            // branch lookup later sends as "citycode".
                                            cityName=cityResponseDTOList.get(position).getName();
                                            cityId=cityResponseDTOList.get(position).getCityCode();
                                            bank_city.setText(cityResponseDTOList.get(position).getName());
                                            dlg.dismiss();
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
                                ToastUtil.ToastShort(getActivity(), "服务器异常");
                            }
                        });

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init() asks for GPS updates each time the view is built; they stop with the view
        if (locationListener != null) {
            ((LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            // Cleared so a later call skips removeUpdates and the next init() can register a fresh
            // listener.
            locationListener = null;
        }
    }

    /**
     * Truncates rather than rounds the decimal text of each coordinate: longitude to at most 10
     * characters and latitude to at most 9. For example, 116.40739825 becomes "116.407398" and
     * 39.90419989 becomes "39.904199". A leading minus sign counts toward the limit. A null
     * location changes nothing.
     */
    private void updatelocation(Location location) {
        if (location != null) {
            String lon = String.valueOf(location.getLongitude());
            String lat = String.valueOf(location.getLatitude());
            this.longitude=lon.substring(0,Math.min(10, lon.length()));
            this.latitude=lat.substring(0,Math.min(9, lat.length()));

            System.out.println("longitude----"+this.longitude);
            System.out.println("latitude----"+this.latitude);
        }
    }
    /**
     * Draws each coordinate uniformly between its min and max with Math.random, then rounds
     * half-up to 6 decimals. For example, with MinLon 100, MaxLon 110 and a draw of 0.25, the
     * result is 102.5, which becomes "102.500000". Both values are computed, but only one is
     * returned: lon when LonOrLat equals "Lon", lat for any other string.
     */
    public String randomLonLat(double MinLon, double MaxLon, double MinLat, double MaxLat, String LonOrLat) {
        Random random = new Random();// 定义随机类
        String lon = new BigDecimal(Math.random() * (MaxLon - MinLon) + MinLon).setScale(6, BigDecimal.ROUND_HALF_UP).toString();// 保留小数点后6位；
        String lat = new BigDecimal(Math.random() * (MaxLat - MinLat) + MinLat).setScale(6, BigDecimal.ROUND_HALF_UP).toString();// 保留小数点后6位；
        if (LonOrLat.equals("Lon"))
            return lon;
        else
            return lat;
    }
    /**
     * Request code 0 is the camera grant: a refusal shows a toast and finishes the activity. A
     * grant then asks for external-storage write access under request code 1 if that is still
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(getActivity(), "请先授予相机权限");
                getActivity().finish();
            }else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //若没权限，申请权限，第二个参数是个字符串数组，里面写需要申请的权限，可以多个，第三个参数是请求码
                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(getActivity(), mPermissionList, 1);
                }
            }
        }
        // Refusing storage access under request code 1 also finishes the activity.
        if (requestCode==1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(getActivity(), "请先授予内存卡权限");
                getActivity().finish();
            }
        }
    }

    /**
     * Sends the merchant number and the intent's "card" extra as JSON passed through
     * Des3Util.encode. The reply carries "responseData", which goes through Des3Util.decode before
     * it is parsed as CreditCardBean. Only the first card in the list fills the form. A throw from
     * encoding reaches the caller; errors after the request is sent are handled in the callbacks.
     */
    private void getOldData() throws Exception {
        mTipDialog.show();
        Map<String, Object> map=new HashMap<>();
        map.put("mercNum", (String) BaseApplication.getInstance().get("business_number", ""));
        map.put("cardValue", getActivity().getIntent().getStringExtra("card"));
        final String json = new Gson().toJson(map);
        System.out.println(json);
        OkGo.post("https://api.merchant-host.example/quickbindcard/getQuickBindCardList.action")
                .params("requestData", Des3Util.encode(json))
                .execute(new StringCallback() {
                    // Holds the decoded card list for this one request; it only lives inside the
                    // callback.
                    List<CreditCardBean.ResponseBean> mList;
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            mTipDialog.dismiss();
                            JSONObject jsonObject   = new JSONObject(s);
                            String s2 = Des3Util.decode(jsonObject.getString("responseData"));
                            Gson gson = new Gson();
                            CreditCardBean creditCardBean = gson.fromJson(s2, CreditCardBean.class);
                            // A non-"0000" code, or an empty or null list, leaves the form
                            // unfilled; the loader has already been dismissed at that point.
                            if (creditCardBean.getCode().equals("0000")) {
                                mList=creditCardBean.getResponse();
                                if(mList == null || mList.isEmpty()){
                                    return;
                                }
                                CreditCardBean.ResponseBean responseBean=mList.get(0);
                                et_name.setText(responseBean.getCardName());
                                phone.setText(responseBean.getCardPhone());
                                try {
                                    // The card number comes back encoded and is decoded
                                    // separately. If decoding fails, the field stays empty but is
                                    // still greyed and disabled below, so the number cannot be
                                    // typed in update mode.
                                    card_num.setText(Des3Util.decode( responseBean.getCardNum()+""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                card_num.setTextColor(getActivity().getResources().getColor(R.color.grey));
                                card_num.setEnabled(false);
                                // start_day receives the credit day and end_day the order date
                                // from the stored card.
                                start_day.setText(responseBean.getCreditDay());
                                end_day.setText(responseBean.getOrderDate());
                                et_cvv.setText(responseBean.getCreditCvv());
                                bank_name.setText(responseBean.getBankName());
                                ToastUtil.ToastCenter(getActivity(),"变更信息不可更改信用卡卡号");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered with setOnClickListener(this) in init();
        // bank_pro and bank_city have their own listeners instead.
        switch (v.getId()) {
            // The name, phone and card number are checked for blanks in that order, and the first
            // blank field shows a toast and returns before the loader appears.
            case R.id.bt_submit: {
                if (et_name.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "姓名不能为空");
                    return;
                }
                if (phone.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "手机号不能为空");
                    return;
                }
                if (card_num.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(getActivity(),"卡号不能为空");
                    return;
                }
                mTipDialog.show();
                String url;
                // ReLoad selects the update endpoint; otherwise the add endpoint is used, and both
                // take the same payload.
                if(ReLoad){
                    System.out.println("更新信用卡");
                    url = "https://api.merchant-host.example/pmsmerchantcreditcard/upDate.action";
                }else{
                    url = "https://api.merchant-host.example/quickbindcard/addQuickBindCard.action";
                }
                // The payload has four keys: card number, holder name, phone and merchant number.
                // The JSON is passed through Des3Util.encode and sent as "requestData".
                Map<String, Object>map=new HashMap<>();
                map.put("cardNum",card_num.getText().toString().trim());
                map.put("username",et_name.getText().toString().trim());
                map.put("cardPhone",phone.getText().toString().trim());
                map.put("mercNum", (String) BaseApplication.getInstance().get("business_number", ""));
                final String json = new Gson().toJson(map);
                try {
                    OkGo.post(url)
                            .params("requestData",Des3Util.encode(json))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    mTipDialog.dismiss();
                                    try {
                                        LogUtils.d(s);
                                        // Unlike getOldData(), this reply is read as plain JSON
                                        // with top-level "code", "msg" and "response".
                                        JSONObject jsonObject1 = new JSONObject(s);
                                        Object msg = jsonObject1.get("msg");
                                        Object code = jsonObject1.get("code");
                                        // code is a raw Object, so the match holds only for the
                                        // JSON string "0000". For example, {"code":"0000"} takes
                                        // this branch, while {"code":0} yields an Integer and
                                        // falls to the else branch.
                                        if (code.equals("0000")) {
                                            //添加成功 跳转短信验证码
                                            ll_content.setVisibility(View.GONE);
                                            ll_code.setVisibility(View.VISIBLE);
                                            // Stores the returned "response" string in orderId and
                                            // swaps the panels so the user can enter the SMS code.
                                            orderId = jsonObject1.getString("response");
                                            System.out.println("orderId---------------------"+orderId);
                                            ToastUtil.ToastCenter(getActivity(), msg.toString());
                                        } else {
                                            // Code "00" shows the message and closes the screen;
                                            // any other code shows it as a toast and also in an
                                            // error dialog, leaving the form open for another try.
                                            if(code.equals("00")){
                                                ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                getActivity().finish();
                                            }else{
                                                ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                ErrorDialogUtil.showDialog(getActivity(), msg.toString());
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // Reached when the reply is not JSON or lacks "msg" or
                                        // "code"; dismissing a second time does no harm.
                                        e.printStackTrace();
                                        mTipDialog.dismiss();
                                        ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            // et_code is checked untrimmed, so a code made only of spaces passes. The card number
            // is checked again because the SMS step reads it from the same field.
            case R.id.bt_code: {
                if (et_code.getText().toString().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(card_num.getText().toString().trim())) {
                    ToastUtil.ToastCenter(getActivity(), "卡号不能为空");
                    return;
                }
                mTipDialog.show();
                // The confirm payload carries the merchant number, the card number and the SMS
                // code exactly as typed, passed through Des3Util.encode like the submit payload.
                Map<String, Object>map=new HashMap<>();
                map.put("mercNum", (String) BaseApplication.getInstance().get("business_number", ""));
                map.put("cardNum", card_num.getText().toString().trim());
                map.put("smsCode", et_code.getText().toString());
                final String json = new Gson().toJson(map);
                try {
                   OkGo.post("https://api.merchant-host.example/quickbindcard/quickBindCardConfirm.action")
                            .params("requestData",Des3Util.encode(json))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    mTipDialog.dismiss();
                                    try {
                                        LogUtils.d(s);
                                        JSONObject jsonObject = new JSONObject(s);
                                        Object msg = jsonObject.get("msg");
                                        // Success shows the message and finishes the activity; any
                                        // other code leaves the SMS panel up and shows the message
                                        // in a dialog and a toast.
                                        if (jsonObject.get("code").equals("0000")) {
                                            ToastUtil.ToastCenter(getActivity(), msg.toString());
                                            getActivity().finish();
                                        } else {
                                            ErrorDialogUtil.showDialog(getActivity(), msg.toString());
                                            ToastUtil.ToastCenter(getActivity(), msg.toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mTipDialog.dismiss();
                                        ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // Opens a two-item sheet whose position decides the source: 0 is the camera, 1 is the
            // gallery, and both lead to scanCard().
            case R.id.fl_id_front: {
                new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                        .addItem("拍照")
                        .addItem("从图库选取")
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            @Override
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                dialog.dismiss();
                                switch (position) {
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        choicePhoto();
                                        break;
                                }
                            }
                        }).build().show();
            }
            break;
            case R.id.iv_finsh: {
                //删除老数据
                ReLoad = false;
                getActivity().finish();
            }
            break;
            case R.id.tv_service: {
                // Opens the agreement page in WebActivity, which receives its heading and page
                // address through the "title" and "url" extras.
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("title", "用户协议");
                i.putExtra("url", "https://user.95516.com/pages/misc/newAgree.html");
                startActivity(i);
                break;
            }
            case R.id.bank_branch:{
                // All three checks read the visible text of the bank, province and city fields,
                // and each missing one shows a toast and returns before the loader appears.
                if(TextUtils.isEmpty(bank_name.getText().toString().trim())){
                    ToastUtil.ToastCenter(getActivity(),"请选择总行");
                    return;
                }
                if(TextUtils.isEmpty(bank_pro.getText().toString().trim())){
                    ToastUtil.ToastCenter(getActivity(),"请选择省市");
                    return;
                }
                if(TextUtils.isEmpty(bank_city.getText().toString().trim())){
                    ToastUtil.ToastCenter(getActivity(),"请选择省市");
                    return;
                }
                mTipDialog.show();
                // GET request with the picked city code and bank code; the reply's "data" array is
                // mapped to BranchResponseDTO rows.
                OkGo.get("https://gw.merchant-host.example/bankinfo/getSubBranch")
                        .params("citycode",cityId)
                        .params("mainbank",bankId)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.d(s);
                                mTipDialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    List<BranchResponseDTO> rspData = FastJsonUtils.getList(data.toString(), BranchResponseDTO.class);
                                    QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());

                                    // Builds a fresh search header from search_layout for each
                                    // lookup and overwrites mStation_key_words and mMListView with
                                    // its views, so only the newest sheet is reachable through
                                    // those fields.
                                    View view1 = View.inflate(getActivity(), R.layout.search_layout, null);
                                    mStation_key_words = (EditText) view1.findViewById(R.id.station_key_words);
                                    mStation_key_words.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            List<BranchResponseDTO> list1 = new ArrayList<>();
                                            for (BranchResponseDTO infosBeans : rspData) {
                                                if (infosBeans.getBranchName().contains(s.toString().trim())) {
                                                    list1.add(infosBeans);
                                                }
                                            }
                                            if (list1.size() == 0) {
                                                ToastUtil.ToastCenter(getActivity(), "暂无数据");
                                                return;
                                            }
                                            BranchAdapter adapter1 = new BranchAdapter(getActivity(), list1);
                                            mMListView.setAdapter(adapter1);
                                            adapter1.notifyDataSetChanged();
                                            // The list sits in a sheet header, so its height is
                                            // set from its children to show every row.
                                            com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                            mMListView.setFocusable(true);
                                            mMListView.setClickable(true);
                                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    hideSoftKey();
                                                    bank_branch.setText(list1.get(position).getBranchName());
                                                    branchName = list1.get(position).getBranchName();
                                                    // The branch code goes to mSysNumber and the name to
                                                    // both the label and branchName.
                                                    mSysNumber = list1.get(position).getBranchCode();
                                                    mBuild.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    TextView view = (TextView) view1.findViewById(R.id.title);
                                    // Assigned after the watcher is attached but before the sheet
                                    // is shown; the watcher reads the field only when typing
                                    // starts, so it finds this list.
                                    mMListView = (ListView) view1.findViewById(R.id.lv_search);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    BranchAdapter adapter = new BranchAdapter(getActivity(), rspData);
                                    mMListView.setAdapter(adapter);
                                    com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    builder.addHeaderView(view1);
                                    mBuild = builder.build();
                                    mBuild.show();
                                    // The first listener indexes the unfiltered rspData; it stays
                                    // in use until the first filtering replaces it.
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            bank_branch.setText(rspData.get(position).getBranchName());
                                            branchName = rspData.get(position).getBranchName();
                                            mSysNumber = rspData.get(position).getBranchCode();
                                            mBuild.dismiss();
                                        }
                                    });

                                } catch (JSONException e) {
                                    // Only JSONException is caught here; the loader was already
                                    // dismissed before parsing.
                                    e.printStackTrace();
                                    ToastUtil.ToastShort(getActivity(), "服务器连接异常，请稍后再试！");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.ToastCenter(getActivity(),"服务器异常");
                                mTipDialog.dismiss();
                            }
                        });
            }
            break;
            case R.id.bank_name:{//选择总银行
                // Head banks are fetched as a multipart POST with an empty "requestData" field;
                // the reply is mapped by Gson into CardHeadDTO without a code check.
                mTipDialog.show();
                OkGo.post("https://api.merchant-host.example/pmssupportbankinfo/findQuickBankInfo.action")
                        .params("requestData", "")
                        .isMultipart(true)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                System.out.println(s);
                                Gson gson = new Gson();
                                CardHeadDTO creditCardHeadDTO = gson.fromJson(s, CardHeadDTO.class);
                                // This list feeds both the initial adapter and the filter below,
                                // and the filter never changes it.
                                List<CardHeadDTO.ResponseBean.ListBean> rspData = creditCardHeadDTO.getResponse().getList();
                                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
                                View view = View.inflate(getActivity(), R.layout.search_layout, null);
                                mStation_key_words = (EditText) view.findViewById(R.id.station_key_words);
                                mStation_key_words.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }
                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Same filtering as the branch sheet, matched on the bank
                                        // name; an empty query keeps every bank, and no match
                                        // keeps the old list with a toast.
                                        List<CardHeadDTO.ResponseBean.ListBean> list1 = new ArrayList<>();
                                        for (CardHeadDTO.ResponseBean.ListBean infosBeans : rspData) {
                                            if (infosBeans.getBankname().contains(s.toString().trim())) {
                                                list1.add(infosBeans);
                                            }
                                        }
                                        if (list1.size() == 0) {
                                            ToastUtil.ToastCenter(getActivity(), "暂无数据!");
                                            return;
                                        }
                                        HeadAdapter adapter1 = new HeadAdapter(getActivity(), list1);
                                        mMListView.setAdapter(adapter1);
                                        adapter1.notifyDataSetChanged();
                                        com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                        mMListView.setFocusable(true);
                                        mMListView.setClickable(true);
                                        mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                hideSoftKey();
                                                bank_name.setText(list1.get(position).getBankname());
                                                // The sub-bank code stored here is what the branch
                                                // lookup sends as "mainbank".
                                                bankId = list1.get(position).getSubBankCode();
                                                mBuild.dismiss();
                                            }
                                        });
                                    }
                                });
                                // Assigned before the sheet is shown so that the watcher and the
                                // item clicks below work on this sheet's list.
                                mMListView = (ListView) view.findViewById(R.id.lv_search);
                                mMListView.setFocusable(true);
                                mMListView.setClickable(true);
                                // The unfiltered adapter is kept in mItemAdapter; filtered lists
                                // get their own HeadAdapter instead.
                                mItemAdapter = new HeadAdapter(getActivity(), rspData);
                                mMListView.setAdapter(mItemAdapter);
                                com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                builder.addHeaderView(view);
                                mBuild = builder.build();
                                mBuild.show();
                                mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Before any filtering, positions index rspData directly.
                                        bank_name.setText(rspData.get(position).getBankname());
                                        bankId = rspData.get(position).getSubBankCode();
                                        mBuild.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                mTipDialog.dismiss();
                            }
                        });
            }
            break;
        }
    }

    /**
     * Opens the camera through PictureSelector and compresses the shot with Luban, which leaves
     * files under 100 KB uncompressed. Compression success hands back the compressed path, and
     * failure hands back null, so the result then has no compress path and onResult skips it.
     */
    private void takePhoto() {
        PictureSelector.create(getActivity())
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
                        // Uses only the first item and only when it has a compress path: that file
                        // is turned into Base64, previewed in iv_id_front with Glide, and sent to
                        // OCR.
                        if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            String base64 = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            Glide.with(getActivity()).load(result.get(0).getCompressPath()).into(iv_id_front);
                            scanCard(base64);
                        }
                    }
                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Same flow as takePhoto(), but picks one image from the gallery and uses GlideEngine for
     * thumbnails.
     */
    private void choicePhoto() {
        // 进入相册
        PictureSelector.create(getActivity())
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
                        // Same handling as the camera result: only the first image with a compress
                        // path is previewed and sent to scanCard().
                        if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).getCompressPath())) {
                            String base64 = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                            Glide.with(getActivity()).load(result.get(0).getCompressPath()).into(iv_id_front);
                            scanCard(base64);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Posts the Base64 image with type "2". Only a resultCode equal to the string "1" is read as
     * success; a numeric 1, or any other value, dismisses the loader and changes nothing. On
     * success the "data" string is parsed into LinkfaceIDBean, and its card number replaces
     * card_num, or clears it with a toast when that number is empty.
     */
    public void scanCard(String base64) {
        mTipDialog.show();
        final Map<String, String> params = new HashMap<>();
        params.put("image_base64", base64);
        params.put("type", "2");
        OkGo.post("https://gw.merchant-host.example/cface/cardOcr")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        Logger.e("扫描结果 " + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Object resultCode = jsonObject.get("resultCode");
                            if (resultCode.equals("1")) {
                                // 获取信息成功
                                String data = jsonObject.getString("data");
                                Gson gson = new Gson();
                                LinkfaceIDBean linkfaceIDBean = gson.fromJson(data, LinkfaceIDBean.class);
                                LinkfaceIDBean.Info info = linkfaceIDBean.getInfo();
                                if(TextUtils.isEmpty(info.getCard_number())){
                                    ToastUtil.ToastShort(getContext(), "识别失败，请重新上传银行卡卡号面");
                                    card_num.setText("");
                                }else{
                                    card_num.setText(info.getCard_number());
                                }
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON, or has no resultCode or info, lands here,
                            // and the user is asked to type the number by hand.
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
     * Hides the keyboard using the decor view's window token; any failure, for example after the
     * activity is gone, is only printed.
     */
    private void hideSoftKey() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resetting the static flag here means a later instance opened without setting ReLoad starts
     * in add mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ReLoad=false;
    }

    @Override
    public View initLayout() {
        // Inflated with no parent; init() then looks up the views through ViewUtils.inject.
        return LayoutInflater.from(getActivity()).inflate(R.layout.card_fragment_add, null);
    }
}
