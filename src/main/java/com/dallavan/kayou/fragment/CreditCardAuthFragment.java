/*
 * Runs a bank-card binding screen. The user fills in holder, ID and phone fields, and can get the
 * card number by sending a photo to an OCR endpoint. Picker dialogs and bottom sheets fetch the
 * head bank, province, city and sub-branch from remote endpoints and keep each choice's name and
 * code in fields. The branch picker needs the bank and city codes picked earlier. Submitting posts
 * the encoded card details; a "0000" reply swaps the form for an SMS-code panel whose confirm
 * request finishes the activity on success. Every request shows the shared mTipDialog and
 * dismisses it in both success and error callbacks.
 */
package com.dallavan.kayou.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.dallavan.kayou.Bean.LinkfaceIDBean;
import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.WebActivity;
import com.dallavan.kayou.adapter.BranchAdapter;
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

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public class CreditCardAuthFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.bank_pro)
    TextView bank_pro;
    @ViewInject(R.id.bank_city)
    TextView bank_city;
    @ViewInject(R.id.bank_name)
    TextView bank_name;
    @ViewInject(R.id.bank_branch)
    TextView bank_branch;
    /**
     * Bottom sheet that is currently open for either the head-bank or the sub-branch search; item
     * click handlers dismiss it through this field, so opening a new sheet replaces the reference
     * to the old one.
     */
    private QMUIBottomSheet mBuild;
    //省市
    ProVinceAdapter proVinceAdapter;
    /**
     * Adapter for the city dialog, rebuilt each time a city list arrives for the selected
     * province.
     */
    CityAdapter cityAdapter;
    //总行
    private HeadAdapter mItemAdapter;
    /**
     * Search box in the header of whichever search sheet was built last; its TextWatcher filters
     * the list held by that sheet's callback.
     */
    private EditText mStation_key_words;
    /**
     * List inside the most recently built search sheet, shared by the head-bank and sub-branch
     * flows; each sheet reassigns it before showing.
     */
    private ListView mMListView;
    //支行
    private String branchName;
    /**
     * Code of the selected sub-branch, empty until a branch item is clicked.
     */
    private String mSysNumber = "";
    //总行
    private String bankId;
    private String headquarterName;
    //省市
    private String proName;
    private String cityName;
    /**
     * City code from the chosen city entry, sent as "citycode" for sub-branch lookup; reset to
     * empty whenever a new province is picked.
     */
    String cityId;
    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    @ViewInject(R.id.ll_code)
    LinearLayout ll_code;
    /**
     * Value of the "response" field from a successful add-card reply, kept while the SMS-code
     * panel is shown.
     */
    private String orderId = "";
    @ViewInject(R.id.bt_submit)
    Button bt_submit;
    @ViewInject(R.id.bt_code)
    Button bt_code;
    /**
     * Last province list returned by the server; item clicks index into it by position, so it must
     * match the adapter shown.
     */
    List<ProvinceResponseDTO> provinceResponseDTOList;
    private List<CityResponseDTO> cityResponseDTOList;
    @ViewInject(R.id.start_day)
    EditText start_day;
    @ViewInject(R.id.end_day)
    EditText end_day;
    @ViewInject(R.id.limit)
    EditText limit;
    @ViewInject(R.id.ll_date)
    LinearLayout ll_date;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.card_num)
    EditText card_num;
    @ViewInject(R.id.scan)
    ImageView mScan;
    @ViewInject(R.id.crp_num)
    EditText crp_num;
    /**
     * Province code of the current choice; the empty string means no province picked yet and
     * blocks the city request.
     */
    String proCode = "";
    @ViewInject(R.id.et_cvv)
    EditText et_cvv;
    @ViewInject(R.id.card_date)
    EditText card_date;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.fl_id_front)
    FrameLayout fl_id_front;
    @ViewInject(R.id.iv_card_front)
    ImageView iv_card_front;
    private Uri imageUri;
    /**
     * Single loading dialog reused by every request in this fragment; it is non-cancelable, so
     * each request path must dismiss it in both success and error callbacks or the screen stays
     * blocked.
     */
    public QMUITipDialog mTipDialog;

    /**
     * Builds the loading dialog once and stores it in mTipDialog; touching outside or pressing
     * back cannot close it, so only explicit dismiss calls do.
     */
    private QMUITipDialog initDialog() {
        mTipDialog =new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create();
        mTipDialog.setCancelable(false);
        mTipDialog.setCanceledOnTouchOutside(false);
        return mTipDialog;
    }


    @Override
    public void init() {
        //开启通用注入模块
        ViewUtils.inject(this, getActivity());
        // Must run before any click listener fires, because every request handler calls
        // mTipDialog.show().
        initDialog();
        start_day.setOnClickListener(this);
        end_day.setOnClickListener(this);
        bank_name.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        bank_branch.setOnClickListener(this);
        fl_id_front.setOnClickListener(this);
        bt_code.setOnClickListener(this);
        // Looked up through the activity rather than the fragment view, so the host activity's
        // layout has to contain tv_service or this call fails with a null reference.
        getActivity().findViewById(R.id.tv_service).setOnClickListener(this);

        // Province picker: loads the whole province list each time, then shows it in a simple list
        // dialog built from select_dialog.
        bank_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipDialog.show();
                OkGo.<String>post("https://merchant.example/tsysprovince/findByList.action")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String code = jsonObject.getString("code");
                                    // Only a "0000" code opens the dialog; any other code leaves
                                    // the screen unchanged with the loading dialog already
                                    // dismissed.
                                    if (code.equals("0000")) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                        // Replaces the stored province list so later item
                                        // positions resolve against this fresh response.
                                        provinceResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), ProvinceResponseDTO.class);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        View view1 = getLayoutInflater().inflate(R.layout.select_dialog, null);
                                        builder.setTitle("选择");
                                        builder.setView(view1);
                                        final Dialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        builder.setCancelable(true);
                                        dialog.show();
                                        ListView listView = view1.findViewById(R.id.listView);
                                        // 创建下拉适配器
                                        proVinceAdapter = new ProVinceAdapter(getActivity(), provinceResponseDTOList);
                                        listView.setAdapter(proVinceAdapter);

                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                // Picking a province clears the city name, code and
                                                // label so a city from the previous province can
                                                // never be paired with the new province code.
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
                                ToastUtil.ToastShort(getActivity(), "服务器异常");
                            }
                        });

            }
        });
        bank_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // proCode is only filled by a province click, so this guard forces
                // province-then-city order.
                if (proCode.equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "请选择省");
                    return;
                }
                mTipDialog.show();
                CityRequestDTO cityRequestDTO = new CityRequestDTO();
                cityRequestDTO.setProvinceCode(proCode);
                // The city request is wrapped in BaseRequestBean, serialized with Gson and sent as
                // the single form field requestData.
                BaseRequestBean baseRequestBean = new BaseRequestBean(cityRequestDTO);
                Gson gson = new Gson();
                String jsonString = gson.toJson(baseRequestBean);
                Map<String, String> map = new HashMap<>();
                map.put("requestData", jsonString);
                LogUtils.d("提交参数  " + jsonString);
                OkGo.<String>post("https://merchant.example/tsyscity/findByProvinceOne.action")
                        .params(map)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    // No code check here; a reply without response.list throws
                                    // inside the try, gets printed, and no dialog opens.
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                                    JSONArray jsonArray = jsonObject1.getJSONArray("list");
                                    cityResponseDTOList = FastJsonUtils.getList(jsonArray.toString(), CityResponseDTO.class);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    View view1 = getLayoutInflater().inflate(R.layout.select_dialog, null);
                                    builder.setTitle("选择");
                                    builder.setView(view1);
                                    final Dialog dialog = builder.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    builder.setCancelable(true);
                                    dialog.show();
                                    ListView listView = view1.findViewById(R.id.listView);
                                    // 创建下拉适配器
                                    cityAdapter = new CityAdapter(getActivity(), cityResponseDTOList);
                                    listView.setAdapter(cityAdapter);

                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            // The city label and cityId come from the same entry,
                                            // so the branch lookup uses the code matching the
                                            // visible name.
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
                                ToastUtil.ToastShort(getActivity(), "服务器异常");
                            }
                        });
            }
        });
    }

    /**
     * 生成随机经纬度坐标
     *
     * @param minLon 最小经度
     * @param maxLon 最大经度
     * @param minLat 最小纬度
     * @param maxLat 最大纬度
     * @param map    类型( Lat:纬度;Lon:经度)
     * @return 生成的坐标
     */

    public String randomLonLat(double minLon, double maxLon, double minLat, double maxLat, String map) {
        Random random = new Random();
        // Draws uniformly in [minLon, maxLon) and rounds half-up to six decimals; for example min
        // 100, max 110 and a draw of 0.25 give 102.5, returned as "102.500000".
        String lon = new BigDecimal(Math.random() * (maxLon - minLon) + minLon).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
        String lat = new BigDecimal(Math.random() * (maxLat - minLat) + minLat).setScale(6, BigDecimal.ROUND_HALF_UP).toString();

        // The type match is exact and case-sensitive: only "Lon" returns the longitude, any other
        // string including "lon" returns the latitude.
        if (map.equals("Lon")) {
            return lon;
        } else {
            return lat;
        }
    }

    private String getTime(Date date) {
        // A new formatter per call keeps no SimpleDateFormat instance shared between threads;
        // output is year, month, day joined by dots with two-digit month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    private void checkPermission() {
        // Asks only for CAMERA first, even when storage is the missing one; the storage request is
        // chained from onRequestPermissionsResult under request code 1 once the camera is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    0);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the camera request: a denial reads only the first result, shows a toast and
        // closes the whole activity.
        if (requestCode == 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(getActivity(), "请先授予相机权限");
                getActivity().finish();
            } else {
                // Camera granted, so storage is requested next with code 1 only if it is still
                // missing, giving a strict camera-then-storage order.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
        // Code 1 is the storage request; denial also finishes the activity, so the screen cannot
        // stay open without both permissions.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(getActivity(), "请先授予内存卡权限");
                getActivity().finish();
            }
        }
    }


    /**
     * Opens the camera for one image, compresses it, previews it in iv_card_front and sends it to
     * scanCard for card-number recognition.
     */
    private void takePhoto() {
        PictureSelector.create(getActivity())
                .openCamera(SelectMimeType.ofImage())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        //别忘了压缩路径回调一下
                        Luban.with(context)
                                .load(source)
                                .ignoreBy(100)
                                .setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        // The selector waits for this key-value callback to learn
                                        // the compressed path; skipping it would leave
                                        // getCompressPath empty and onResult would ignore the
                                        // photo.
                                        if (call != null) {
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        if (call != null) {
                                            // On compression failure a null path is reported, so
                                            // the result's compress path stays empty and onResult
                                            // below skips both the preview and the OCR call.
                                            call.onCallback(source, null);
                                        }
                                    }
                                }).launch();
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (!result.isEmpty()) {
                            // Only the compressed file is used; if compression failed nothing is
                            // shown or scanned and no message appears.
                            if (!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                                String s = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                                Glide.with(getActivity())
                                        .load(result.get(0).getCompressPath())
                                        .into(iv_card_front);
                                // The Base64 form of the compressed file goes to scanCard, while
                                // Glide loads the same path for the on-screen preview.
                                scanCard(s);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Same compress, preview and OCR flow as takePhoto, but the image comes from the gallery,
     * limited to one pick and thumbnails loaded through GlideEngine.
     */
    private void choicePhoto() {
        PictureSelector.create(getActivity())
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        //别忘了压缩路径回调一下
                        Luban.with(context)
                                .load(source)
                                .ignoreBy(100)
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
                        if (!result.isEmpty()) {
                            if (!TextUtils.isEmpty(result.get(0).getCompressPath())) {
                                String s = Base64Utils.imageToBase64(result.get(0).getCompressPath());
                                Glide.with(getActivity())
                                        .load(result.get(0).getCompressPath())
                                        .into(iv_card_front);
                                scanCard(s);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Posts the encoded card photo to the OCR endpoint and, on success, writes the recognized
     * number into card_num so the user can check or edit it before submitting.
     */
    public void scanCard(String image) {
        mTipDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("image_base64", image);
        // The type value is sent unchanged alongside the image as a form field.
        map.put("type", "2");
        OkGo.<String>post("https://gateway.example/cface/cardOcr")
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        Logger.e("扫描结果 " + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // resultCode is read as a raw Object, so equals("1") holds only when
                            // the JSON value is the string "1"; a numeric 1 parses to an Integer
                            // and the reply is treated as no result, with no message shown.
                            Object resultCode = jsonObject.get("resultCode");
                            if (resultCode.equals("1")) {
                                String data = jsonObject.getString("data");
                                Gson gson = new Gson();
                                LinkfaceIDBean linkfaceIDBean = gson.fromJson(data, LinkfaceIDBean.class);
                                LinkfaceIDBean.Info info = linkfaceIDBean.getInfo();
                                // A successful call with a blank card number clears card_num so a
                                // number from an earlier scan is not left in place.
                                if (TextUtils.isEmpty(info.getCard_number())) {
                                    ToastUtil.ToastShort(getContext(), "识别失败，请重新上传银行卡卡号面");
                                    card_num.setText("");
                                } else {
                                    card_num.setText(info.getCard_number());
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
     * Single click dispatcher for the views registered in init; the province and city labels use
     * their own listeners instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_branch:
                // Bank, province and city labels are checked in that order, and the first empty
                // one stops the request with a toast; the city label is blank again after any
                // province change.
                if (TextUtils.isEmpty(bank_name.getText().toString().trim())) {
                    ToastUtil.ToastCenter(getActivity(), "请选择总行");
                    return;
                }
                if (TextUtils.isEmpty(bank_pro.getText().toString().trim())) {
                    ToastUtil.ToastCenter(getActivity(), "请选择省市");
                    return;
                }
                if (TextUtils.isEmpty(bank_city.getText().toString().trim())) {
                    ToastUtil.ToastCenter(getActivity(), "请选择省市");
                    return;
                }
                mTipDialog.show();
                // Sub-branches are looked up by the city code and head-bank code held in fields,
                // not by the label text checked above.
                OkGo.<String>get("https://gateway.example/bankinfo/getSubBranch")
                        .params("citycode", cityId)
                        .params("mainbank", bankId)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.d(s);
                                mTipDialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Expects a top-level data array; a missing array throws
                                    // JSONException and shows the connection error toast.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    List<BranchResponseDTO> rspData = FastJsonUtils.getList(jsonArray.toString(), BranchResponseDTO.class);
                                    QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
                                    View searchView = View.inflate(getActivity(), R.layout.search_layout, null);
                                    mStation_key_words = searchView.findViewById(R.id.station_key_words);
                                    // Filter box in the sheet header; each edit rebuilds the
                                    // visible list from the full response held in rspData.
                                    mStation_key_words.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            //模糊查询的数据
                                            final List<BranchResponseDTO> data = new ArrayList<>();
                                            for (BranchResponseDTO rspData : rspData) {
                                                // Keeps entries whose branch name contains the
                                                // trimmed text; an emptied box matches every entry
                                                // because any string contains "", so clearing
                                                // restores the full list.
                                                if (!rspData.getBranchName().contains(s.toString().trim())) {
                                                    continue;
                                                }
                                                data.add(rspData);
                                            }
                                            // With no matches only a toast is shown and the
                                            // previous list and listener stay in place.
                                            if (data.size() == 0) {
                                                ToastUtil.ToastCenter(getActivity(), "暂无数据");
                                                return;
                                            }
                                            BranchAdapter branchAdapter = new BranchAdapter(getActivity(), data);
                                            mMListView.setAdapter(branchAdapter);
                                            branchAdapter.notifyDataSetChanged();
                                            // Resizes the ListView to fit all its rows, because it
                                            // sits inside the sheet's header view rather than
                                            // scrolling on its own.
                                            com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                            mMListView.setFocusable(true);
                                            mMListView.setClickable(true);
                                            // The listener is rebound to the filtered list so a
                                            // clicked position maps to the entry shown; the old
                                            // listener would index the full list and pick the
                                            // wrong branch.
                                            mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    hideSoftKey();
                                                    bank_branch.setText(data.get(position).getBranchName());
                                                    branchName = (data.get(position).getBranchName());
                                                    mSysNumber = (data.get(position).getBranchCode());
                                                    mBuild.dismiss();
                                                }
                                            });
                                        }

                                    });
                                    TextView mTv_position = searchView.findViewById(R.id.tv_search);
                                    // mMListView is assigned after the watcher is created, which
                                    // works because the watcher runs only when the user types,
                                    // after the sheet is shown.
                                    mMListView = (ListView) searchView.findViewById(R.id.lv_search);
                                    mMListView.setFocusable(true);
                                    mMListView.setClickable(true);
                                    BranchAdapter branchAdapter = new BranchAdapter(getActivity(), rspData);
                                    mMListView.setAdapter(branchAdapter);
                                    com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                    builder.addHeaderView(searchView);
                                    mBuild = builder.build();
                                    mBuild.show();
                                    // Initial listener indexes the unfiltered rspData, matching
                                    // the adapter set just above.
                                    mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id) {
                                            bank_branch.setText(rspData.get(position).getBranchName());
                                            branchName = (rspData.get(position).getBranchName());
                                            mSysNumber = (rspData.get(position).getBranchCode());
                                            mBuild.dismiss();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.ToastShort(getActivity(), "服务器连接异常，请稍后再试！");
                                }


                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.ToastCenter(getActivity(), "服务器异常");
                                mTipDialog.dismiss();
                            }
                        });
                break;
            case R.id.bank_name:
                mTipDialog.show();
                // Head-bank picker: posts an empty requestData as multipart, parses the whole
                // reply with Gson and shows a searchable bottom sheet.
                OkGo.<String>post("https://merchant.example/pmssupportbankinfo/findQuickBankInfo.action")
                        .params("requestData", "")
                        .isMultipart(true)
                        .execute(new StringCallback() {

                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                System.out.println(s);
                                Gson gson = new Gson();
                                CardHeadDTO cardHeadDTO = null;
                                try {
                                    cardHeadDTO = gson.fromJson(s, CardHeadDTO.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A body that is not JSON, or an error body without response.list,
                                // opens no sheet.
                                if (cardHeadDTO == null || cardHeadDTO.getResponse() == null || cardHeadDTO.getResponse().getList() == null) {
                                    ToastUtil.ToastCenter(getActivity(), "服务器异常,请稍后再试！");
                                    return;
                                }
                                // Each entry supplies the display name through getBankname and the
                                // code stored in bankId through getSubBankCode.
                                List<CardHeadDTO.ResponseBean.ListBean> rspData = cardHeadDTO.getResponse().getList();
                                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
                                View searchView = View.inflate(getActivity(), R.layout.search_layout, null);
                                mStation_key_words = searchView.findViewById(R.id.station_key_words);
                                mStation_key_words.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        //模糊查询的数据
                                        final List<CardHeadDTO.ResponseBean.ListBean> data = new ArrayList<>();
                                        for (CardHeadDTO.ResponseBean.ListBean rspData : rspData) {
                                            // Same contains-based filter as the branch sheet,
                                            // matched against bank names; for example, typing "
                                            // North " keeps only names containing "North".
                                            if (!rspData.getBankname().contains(s.toString().trim())) {
                                                continue;
                                            }
                                            data.add(rspData);
                                        }
                                        if (data.size() == 0) {
                                            ToastUtil.ToastCenter(getActivity(), "暂无数据!");
                                            return;
                                        }
                                        HeadAdapter headAdapter = new HeadAdapter(getActivity(), data);
                                        mMListView.setAdapter(headAdapter);
                                        headAdapter.notifyDataSetChanged();
                                        com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                        mMListView.setFocusable(true);
                                        mMListView.setClickable(true);
                                        mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {
                                                // Hides the keyboard opened by the search box before
                                                // dismissing, so it does not stay up over the form.
                                                hideSoftKey();
                                                bank_name.setText(data.get(position).getBankname());
                                                bankId = data.get(position).getSubBankCode();
                                                mBuild.dismiss();
                                            }
                                        });
                                    }

                                });
                                mMListView = (ListView) searchView.findViewById(R.id.lv_search);
                                mMListView.setFocusable(true);
                                mMListView.setClickable(true);
                                mItemAdapter = new HeadAdapter(getActivity(), rspData);
                                mMListView.setAdapter(mItemAdapter);
                                com.dallavan.kayou.utils.ViewUtils.setListViewHeightBasedOnChildren(mMListView);
                                builder.addHeaderView(searchView);
                                mBuild = builder.build();
                                mBuild.show();
                                mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        bank_name.setText(rspData.get(position).getBankname());
                                        // Picking a head bank does not clear an earlier sub-branch
                                        // choice; the branch label keeps its previous text.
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
                break;
            case R.id.bt_code:
                // Confirm step of the SMS panel: needs a non-empty code and card number before
                // sending.
                if (et_code.getText().toString().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "请输入验证码");
                } else {
                    if (TextUtils.isEmpty(card_num.getText().toString().trim())) {
                        ToastUtil.ToastCenter(getActivity(), "卡号不能为空");
                        return;
                    }
                    mTipDialog.show();
                    Map<String, String> map = new HashMap<>();
                    // Merchant number comes from the application-wide store and falls back to an
                    // empty string when none is saved.
                    map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                    map.put("cardNum", card_num.getText().toString().trim());
                    map.put("smsCode", et_code.getText().toString());
                    Gson gson = new Gson();
                    // The three fields are serialized to JSON, passed through Des3Util.encode and
                    // posted as requestData; encode can throw, which the outer try catches and
                    // only prints, leaving the loading dialog on screen.
                    String jsonString = gson.toJson(map);
                    try {
                        OkGo.<String>post("https://merchant.example/quickbindcard/quickBindCardConfirm.action")
                                .params("requestData", Des3Util.encode(jsonString))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        mTipDialog.dismiss();
                                        try {
                                            LogUtils.d(s);
                                            JSONObject jsonObject = new JSONObject(s);
                                            Object msg = jsonObject.get("msg");
                                            Object code = jsonObject.get("code");
                                            // "0000" means the binding is confirmed; the toast
                                            // shows the server message and the activity closes.
                                            if (code.equals("0000")) {
                                                ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                getActivity().finish();
                                            } else {
                                                // Any other code shows the server message twice,
                                                // once in an error dialog and once as a toast.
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
            case R.id.bt_submit:
                // Checks run in a fixed order (name, ID number, phone, card number), and the first
                // failure shows its toast and sends nothing.
                if (et_name.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "姓名不能为空");
                    return;
                }
                if (crp_num.getText().toString().trim().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "持卡人身份证号不能为空");
                    return;
                }
                if (phone.getText().toString().equals("")) {
                    ToastUtil.ToastCenter(getActivity(), "请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtil.ToastCenter(getActivity(), "请输入正确的手机号");
                } else {
                    if (card_num.getText().toString().trim().equals("")) {
                        ToastUtil.ToastCenter(getActivity(), "卡号不能为空");
                        return;
                    } else {
                        // Sends card number, holder name, ID number, phone, merchant number and a
                        // bind type of "1", encoded the same way as the confirm request.
                        mTipDialog.show();
                        Map<String, String> map = new HashMap<>();
                        map.put("cardNum", card_num.getText().toString().trim());
                        map.put("username", et_name.getText().toString().trim());
                        map.put("crpIdNo", crp_num.getText().toString().trim());
                        map.put("cardPhone", phone.getText().toString().trim());
                        map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                        map.put("bindType", "1");
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        try {
                            OkGo.<String>post("https://merchant.example/quickbindcard/addQuickBindCard.action")
                                    .params("requestData", Des3Util.encode(jsonString))
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            mTipDialog.dismiss();
                                            try {
                                                LogUtils.d(s);
                                                JSONObject jsonObject = new JSONObject(s);
                                                Object msg = jsonObject.get("msg");
                                                Object code = jsonObject.get("code");
                                                // "0000" starts the SMS step: the form is hidden,
                                                // the code panel shown and orderId read from the
                                                // string field response.
                                                if (code.equals("0000")) {
                                                    ll_content.setVisibility(View.GONE);
                                                    ll_code.setVisibility(View.VISIBLE);
                                                    orderId=jsonObject.getString("response");
                                                    System.out.println("orderId---------------------"+orderId);
                                                    ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                } else if (code.equals("00")) {
                                                    ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                    getActivity().finish();
                                                } else {
                                                    ToastUtil.ToastCenter(getActivity(), msg.toString());
                                                    ErrorDialogUtil.showDialog(getActivity(), msg.toString());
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

                }
                break;

            case R.id.fl_id_front:

                // Sheet positions map to actions: 0 opens the camera, 1 opens the gallery, and the
                // sheet is dismissed before either picker starts.
                new QMUIBottomSheet.BottomListSheetBuilder(getContext())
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
                                    default:
                                        break;
                                }
                            }
                        })
                        .build()
                        .show();
                break;

            // Opens WebActivity with a title and an agreement page address passed as intent
            // extras.
            case R.id.tv_service:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://user.95516.com/pages/misc/newAgree.html");
                startActivity(intent);
                break;
            // Closes the host activity rather than popping the fragment.
            case R.id.back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard using the decor view's window token, so it works whichever view has
     * focus; failures are printed and ignored.
     */
    private void hideSoftKey() {
        try {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getWindow().getDecorView();
            if (manager != null) {
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View initLayout() {
        // Inflated with no parent, so the root layout params from card_auth_fragment are not
        // applied against a container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.card_auth_fragment, null);
    }
}
