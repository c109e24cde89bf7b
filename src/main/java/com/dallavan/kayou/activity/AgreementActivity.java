/*
 * Shows the merchant cooperation agreement. init sets a light status bar, binds the text views,
 * fills the merchant name from values kept in BaseApplication, starts a network request and
 * renders an HTML asset into tv_content. The request runs asynchronously through OkGo, so the
 * asset text is normally shown before onSuccess fills the address, phone, settlement name, bank
 * and fee views bound in init. Several returned fields pass through Des3Util.decode before
 * display. An exception there stops the remaining assignments and is only printed.
 */
package com.dallavan.kayou.activity;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.CommonlyList;
import com.dallavan.kayou.Bean.InfoBean;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 协议
 */
public class AgreementActivity extends BaseActivity {

    /**
     * These views are fields, unlike those local to init, because onSuccess fills them after init
     * has returned.
     */
    TextView tv_address, tv_address1, tv_phone, tv_settleName, tv_settleName1, tv_settleName2, tv_clrMerc, tv_bank, tv_jjk, tv_djk;

    @Override
    public int initLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    public void init() {
        // 白色状态栏，深色状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
        }
        TextView tv_content, tv_merchant_name, tv_title, tv_name;
        tv_content = findViewById(R.id.tv_content);
        tv_merchant_name = findViewById(R.id.tv_merchant_name);
        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        tv_address = findViewById(R.id.tv_address);
        tv_address1 = findViewById(R.id.tv_address1);
        tv_phone = findViewById(R.id.tv_phone);
        tv_settleName = findViewById(R.id.tv_settleName);
        tv_settleName1 = findViewById(R.id.tv_settleName1);
        tv_settleName2 = findViewById(R.id.tv_settleName2);
        tv_clrMerc = findViewById(R.id.tv_clrMerc);
        tv_bank = findViewById(R.id.tv_bank);

        tv_jjk = findViewById(R.id.tv_jjk);
        tv_djk = findViewById(R.id.tv_djk);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_title.setText("商户合作协议");
        // Falls back to an empty name when business_name was never stored, leaving nothing between
        // the prefix and the suffix.
        tv_merchant_name.setText("乙方：" + BaseApplication.getInstance().get("business_name", "") + "（以下简称乙方或特约商户）");
        tv_name.setText(BaseApplication.getInstance().get("business_name", ""));
        // The request starts only after every findViewById call, because its handler writes to
        // those fields and needs them already bound.
        getInfoData();
        String content = getAssetsData();
        // The Html.fromHtml overload with a mode flag exists only from API 24, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_content.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_content.setText(Html.fromHtml(content));
        }

    }


    /**
     * Posts the stored business_number as mercNum and fills the agreement fields from the reply
     * only when its code is 0000. Any other code leaves those views with their layout text.
     */
    private void getInfoData() {
        ((PostRequest) OkGo.post("https://api.example/merController/findByMercNum.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", "")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        InfoBean bean = new Gson().fromJson(result, InfoBean.class);
                        if (bean.getCode().equals("0000")) {
                            // If any decode throws, the views not yet set keep their layout text,
                            // since the catch only prints the stack trace.
                            try {
                                // Decoded once and reused for all three settlement name views.
                                String settlementname = Des3Util.decode(bean.getResponse().getSettlementname());


                                tv_address.setText(bean.getResponse().getProvinceCityCN());
                                tv_address1.setText(bean.getResponse().getProvinceCityCN());
                                tv_phone.setText(Des3Util.decode(bean.getResponse().getCorporationPhone()));
                                tv_clrMerc.setText(Des3Util.decode(bean.getResponse().getClrMerc()));
                                tv_bank.setText(bean.getResponse().getHeadquartersbank());
                                CommonlyList commonlyList = bean.getResponse().getCommonlyList();
                                tv_jjk.setText(commonlyList.getT0debitCardFee());
                                tv_djk.setText(commonlyList.getT0creditCardFee());

                                tv_settleName.setText(settlementname);
                                tv_settleName1.setText(settlementname);
                                tv_settleName2.setText(settlementname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Reads assets/agreement.html into one buffer and decodes it as UTF-8. On an IOException it
     * returns an empty string, so tv_content ends up blank instead of the screen failing.
     */
    private String getAssetsData() {
        InputStream is;
        String txt = "";
        try {
            is = getAssets().open("agreement.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            txt = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return txt;
    }


}
