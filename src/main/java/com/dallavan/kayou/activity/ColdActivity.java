/*
 * Shows and toggles an on/off status held on a server. init binds views, sets the title and calls
 * initData, which posts the stored business_number as mercNum. initData then stores the returned
 * status in the status field and relabels mBtCheck to match. Pressing that button sends the
 * opposite value and, on success, calls initData again so the label follows what the server now
 * reports. Both directions go through Des3Util: the JSON payload is encoded into the requestData
 * field, and the reply's responseData field is decoded before its code, msg and response keys are
 * read.
 */
package com.dallavan.kayou.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ColdActivity extends BaseActivity {


    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.top_right_btn)
    ImageView mTopRightBtn;
    @BindView(R.id.bt_check)
    Button mBtCheck;

    /**
     * Last status from the server: "on", or any other value, which counts as off. It stays null
     * until a reply is parsed, and a null status blocks the toggle.
     */
    private String status;

    @Override
    public void init() {
        // Binding must come before initView, which uses mTopRightBtn and mTopTitle.
        ButterKnife.bind(this);
        initView();


        try {
            initData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initView() {
        mTopRightBtn.setVisibility(View.INVISIBLE);
        mTopTitle.setText(resource.getString(R.string.cold));
    }

    /**
     * isTipDialog is true for the first load and false for the refresh after a toggle, whose own
     * dialog has already been dismissed.
     */
    private void initData(boolean isTipDialog) {
        if (isTipDialog)
            mTipDialog.show();
        Map map = new HashMap<String, Object>();
        map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));

        String params = new Gson().toJson(map);
        LogUtils.d(params);
        try {
            // This status request is sent as multipart, unlike the toggle request below.
            OkGo.post("https://api.example/pmsmerchantinfosub/selintelligentMatchStatus.action")
                    .isMultipart(true)
                    .params("requestData", Des3Util.encode(params))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            mTipDialog.dismiss();
                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                // The reply has two layers: an outer JSON whose responseData
                                // string is decoded into the inner JSON holding code, msg and
                                // response.
                                String responseData = jsonObject1.getString("responseData");
                                String decodeData = Des3Util.decode(responseData);
                                LogUtils.d(decodeData);
                                JSONObject jsonObject = new JSONObject(decodeData);

                                String code = jsonObject.getString("code");
                                if (code.equals("0000")) {
                                    status = jsonObject.getString("response");
                                    // Example: response "on" labels the button to turn off; any
                                    // other value, including "off", labels it to enable.
                                    if (status.equals("on")) {
                                        mBtCheck.setText("关闭");
                                    } else {
                                        mBtCheck.setText("一键开启");
                                    }
                                } else {
                                    // A failing code resets status to "off", so the next press
                                    // will request "on".
                                    status = "off";
                                    mBtCheck.setText("一键开启");
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // status is left unchanged here, so a failed first load keeps it null
                            // and the button refuses to toggle.
                            mTipDialog.dismiss();
                            ToastUtil.ToastShort(context, "服务器异常");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int initLayout() {
        return R.layout.activity_cold;
    }

    @OnClick({R.id.toBack, R.id.top_right_btn, R.id.bt_check})
    public void onViewClicked(View view) {
        // top_right_btn is also routed here but matches neither branch, so its clicks do nothing.
        if (view.getId() == R.id.toBack) {
            finish();
        } else if (view.getId() == R.id.bt_check) {
            mTipDialog.show();
            Map map = new HashMap<String, Object>();
            map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));

            // An empty status means no reply has been parsed yet, so the direction of the toggle
            // is unknown.
            if (TextUtils.isEmpty(status)) {
                mTipDialog.dismiss();
                ToastUtil.ToastShort(context, "获取状态失败");
                return;
            } else if (status.equals("on")) {
                // The request carries the inverse: status "on" sends witStatus "off", and anything
                // else sends "on".
                map.put("witStatus", "off");
            } else {
                map.put("witStatus", "on");
            }

            String params = new Gson().toJson(map);
            LogUtils.d(params);
            try {
                OkGo.post("https://api.example/pmsmerchantinfosub/intelligentMatch.action")
                        .params("requestData", Des3Util.encode(params))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                try {

                                    JSONObject jsonObject1 = new JSONObject(s);
                                    String responseData = jsonObject1.getString("responseData");
                                    String decodeData = Des3Util.decode(responseData);
                                    LogUtils.d(decodeData);
                                    JSONObject jsonObject = new JSONObject(decodeData);

                                    // The server msg is shown for every parsed reply, success or
                                    // not.
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"));

                                    String code = jsonObject.getString("code");
                                    if (code.equals("0000")) {
                                        // Refreshes without a second progress dialog; the label
                                        // changes only when this reload returns.
                                        initData(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.ToastShort(context, "数据异常");
                                }

                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                try {
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastShort(context, "服务器异常");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
