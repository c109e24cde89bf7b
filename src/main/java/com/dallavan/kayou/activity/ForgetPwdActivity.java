/*
 * Resets a merchant's password in three network steps. On start it fetches an image captcha keyed
 * by a fresh random UUID. The SMS button posts the phone, the typed image characters and that same
 * UUID to request a text code. The submit button posts the phone, the SMS code, the merchant
 * number and the new password after Des3Util encodes it. Phone and merchant number come only from
 * the launching Intent extras "phone" and "buniss_num". uuidString is shared between the captcha
 * fetch and the SMS request, and a TimeCount countdown locks the SMS button after a send succeeds.
 */
package com.dallavan.kayou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
    private int GET_VER_CODE = 0;
    private int SUBMIT_REGISTER = 1;
    /**
     * Reassigned just before each request, so it only ever holds the endpoint used most recently.
     */
    private String url;
    private String paramsData,jsondata;
    private TextView topTitle;
    private String mPhone,mBuniss_num;
    private int mType;
    private TimeCount timer;
    private Dialog dialog;

    @Override
    public int initLayout() {
        return R.layout.activity_forget;
    }


    /**
     * Binds the views, reads the Intent extras and wires the three click handlers, then loads the
     * first captcha image at the end.
     */
    @Override
    public void init() {
        topTitle = (TextView) findViewById(R.id.top_hint);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        edt_captcha = (EditText) findViewById(R.id.et_inputimgyzm);
        iv_captcha = (ImageView) findViewById(R.id.iv_inputimgyzm);
        captcha = (EditText) findViewById(R.id.et_newsyzm);
        et_new_pass_confirm = (EditText) findViewById(R.id.et_new_pass2);
        topTitle.setText("忘记密码");
        findViewById(R.id.top_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yanzhengma = (TextView) findViewById(R.id.yanzhengma);
        Intent intent = getIntent();
        mBuniss_num = intent.getStringExtra("buniss_num");
        mPhone = intent.getStringExtra("phone");
        //获取短信验证码
        findViewById(R.id.yanzhengma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone number is read only from the Intent, so an empty extra blocks the SMS
                // request before any network call is made.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.ToastCenter(ForgetPwdActivity.this,"手机号为空");
                    return;
                }
                // The timer is created on the first click and reused after that, so each
                // successful send restarts the same 60000 ms countdown with 1000 ms ticks.
                if (timer == null) {
                    timer = new TimeCount(60000, 1000);
                }
                mTipDialog.show();
                url = "https://server.example/commsmscaptcha/smsSend.action";
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mPhone);
                params.put("captcha", edt_captcha.getText().toString().trim());
                // uuidString ties the typed characters to the image fetched under the same UUID.
                // Each refresh replaces it, so the characters must come from the image shown at
                // the moment of sending.
                params.put("uuid", uuidString);


                OkGo.<String>post(url)
                        .params(params)

                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                LogUtils.d(s);
                                try {
                                    // Both values are cast to String, and a missing key throws
                                    // JSONException, which is caught below after the dialog is
                                    // already dismissed. msg is shown whatever the code is, but
                                    // only "0000" starts the countdown, so the button stays usable
                                    // after a rejected send.
                                    String code = (String) new JSONObject(s).get("code");
                                    String msg = (String) new JSONObject(s).get("msg");
                                    ToastUtil.ToastCenter(ForgetPwdActivity.this,msg);
                                    if (code.equals("0000")) {
                                        timer.start();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                mTipDialog.dismiss();
                                ToastUtil.ToastCenter(ForgetPwdActivity.this,"服务器异常");
                            }
                        });
            }
        });

        findViewById(R.id.img_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });
        findViewById(R.id.input_information_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filter() shows its own toast for the first check that fails, so there is nothing
                // more to report when it returns false.
                if (filter()) {
                    mTipDialog.show();
                    url = "https://server.example/merController/forgetPassword.action";
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mPhone);
                    params.put("captcha",  captcha.getText().toString().trim());
                    params.put("mercNum", mBuniss_num);
                    try {
                        // If encoding throws, the stack trace is printed and "newPassWord" is
                        // never put in params, yet the request below is still sent.
                        params.put("newPassWord", Des3Util.encode( et_new_pass.getText().toString().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    OkGo.<String>post(url)
                            .params(params)

                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    mTipDialog.dismiss();
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        String code = (String) json.get("code");

                                        // On "0000" the activity finishes and returns to its
                                        // caller. Any other code shows the server's msg and keeps
                                        // the form open for another try.
                                        if (code.equals("0000")){
                                            ToastUtil.ToastCenter(ForgetPwdActivity.this,"密码修改成功");
                                            finish();
                                        }else {
                                            ToastUtil.ToastCenter(ForgetPwdActivity.this,json.getString("msg"));

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.ToastCenter(ForgetPwdActivity.this,"服务器异常");
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    mTipDialog.dismiss();
                                    ToastUtil.ToastCenter(ForgetPwdActivity.this,"服务器异常");
                                }
                            });



                }
            }
        });

        // Loads an image captcha as soon as the screen opens, which also sets the first
        // uuidString.
        getCaptcha();





    }


    /**
     * Each call makes a new UUID and posts it, so the image that comes back belongs to that UUID,
     * which the SMS request reuses. A Set-Cookie response header is cut at its first ';', for
     * example "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc". That part is then added as a
     * common header on the shared OkGo instance, so every later request carries it.
     */
    private void getCaptcha() {
        uuidString = UUID.randomUUID().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuidString);
        OkGo.<String>post("https://server.example/merController/captcha.action")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String data=s;
                        Log.d("TAG",data);
                        try {
                            String cookie = response.header("Set-Cookie");
                            if (cookie != null) {
                                HttpHeaders headers = new HttpHeaders("Set-Cookie", cookie.split(";")[0]);
                                OkGo.getInstance()
                                        .addCommonHeaders(headers);
                            }
                            JSONObject jsonObject = new JSONObject(data);
                            if ("0000".equals(jsonObject.getString("code"))) {
                                // The "data" field is itself JSON text, parsed with fastjson. Its
                                // "captchaString" is Base64-decoded into image bytes, and bad
                                // Base64 throws IllegalArgumentException, which is caught below.
                                byte[] base64DecodedOutputStream = Base64.decode(JSON.parseObject(jsonObject.getString("data")).get("captchaString").toString(), Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(base64DecodedOutputStream,0,base64DecodedOutputStream.length);
                                // The bitmap is posted to the ImageView's message queue, so it is
                                // set on the UI thread.
                                iv_captcha.post(() -> iv_captcha.setImageBitmap(bitmap));
                            } else {
                                ToastUtil.ToastLong(getApplicationContext(), jsonObject.getString("message"));
                            }
                        } catch (JSONException | IllegalArgumentException e) {
                            e.printStackTrace();
                            mTipDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastCenter(context,"服务器异常");
                    }
                });
    }

    @OnClick(R.id.first_step_back)
    public void onclick(View view) {
        finish();
    }

    /**
     * 过滤条件
     */
    private boolean filter() {

        if (captcha.getText().toString().equals("")) {
            ToastUtil.ToastCenter(this,"请输入验证码");
            return false;
        }
        if (et_new_pass.getText().toString().trim().equals("")) {

            ToastUtil.ToastCenter(this,"请输入新密码");
            return false;
        }
        if (et_new_pass_confirm.getText().toString().trim().equals("")) {
            ToastUtil.ToastCenter(this,"请确认");

            return false;
        }
        // Both fields are compared after trimming, so "abc " and "abc" count as the same password.
        if (!et_new_pass.getText().toString().trim().equals(et_new_pass_confirm.getText().toString().trim())) {
            ToastUtil.ToastCenter(this,"两次输入密码不一致");

            return false;
        }
        // It reaches here only when the two trimmed entries already match, and it rejects a
        // confirmation that is exactly "123456".
        if (et_new_pass_confirm.getText().toString().equals("123456")) {
            ToastUtil.ToastShort(this,"密码不能为123456");

            return false;
        }
        return true;
    }


    /**
     * Drives the SMS button's label. Each tick shows the whole seconds left and blocks clicks, and
     * onFinish restores the label, the clicks and the gold background.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            yanzhengma.setText("重新获取");
            yanzhengma.setClickable(true);
            yanzhengma.setBackgroundResource(R.drawable.round_gold_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction: with 59999 ms left it shows "59秒".
            yanzhengma.setText(millisUntilFinished / 1000 + "秒");
            yanzhengma.setClickable(false);
            yanzhengma.setBackgroundResource(R.drawable.register_get_ver_code_bg);

        }
    }

    TextView yanzhengma;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    EditText et_new_pass;
    EditText edt_captcha;
    ImageView iv_captcha;
    EditText captcha;
    String uuidString;
    EditText et_new_pass_confirm;
}
