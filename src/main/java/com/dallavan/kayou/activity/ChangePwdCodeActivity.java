/*
 * Screen for setting a new password after confirming a text-message code sent to the stored phone
 * number. On start, init binds the views, and getInfo decodes the saved phone into mAgent_phone
 * and shows it masked. Tapping yanzhengma requests a code; on a "0000" reply it starts a 60-second
 * countdown that keeps that button unclickable. Tapping bt_submit runs filter, and only if that
 * passes does requestData post the phone, captcha, mercNum and encoded new password. handleData
 * then finishes the screen on "0000" or shows the server's msg.
 */
package com.dallavan.kayou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.HideNumberUtil;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 修改密码
 */
public class ChangePwdCodeActivity extends BaseActivity {
  private String TAG = getClass().getSimpleName();
  @BindView(R.id.top_title) TextView mTopTitle;
  @BindView(R.id.new_pwb) EditText mNewPwb;
  @BindView(R.id.confirm) EditText mConfirm;
  @BindView(R.id.bt_submit) Button mBtSubmit;
  @BindView(R.id.phone_text) TextView mPhoneText;
  @BindView(R.id.yanzhengma) TextView mYanzhengma;
  @BindView(R.id.captcha) EditText mCaptcha;

  /**
   * Phone number decoded in getInfo. It stays unset if decoding throws, which the code-request
   * branch checks before sending anything.
   */
  private String mUsername;
  private String mAgent_phone;
  /**
   * Created on the first code request and reused afterwards, so at most one countdown exists for
   * this screen.
   */
  private TimeCount timer;

  @Override public int initLayout() {
    return R.layout.activity_change_pwd_code;
  }

  @Override public void init() {
    ButterKnife.bind(this);
    // The xUtils injection wires the @OnClick(top_back_tv) handler, while ButterKnife fills the
    // @BindView fields. getInfo must run after both because it writes to mPhoneText.
    ViewUtils.inject(this);
    mTopTitle.setText("修改密码");
    getInfo();
  }

  public void initView() {

  }

  public Dialog getDialog() {
    return null;
  }

  public void processBusinessWork(Activity activity, JSONObject jobject, int queryWhat,
                                  String... datas) throws IOException, JSONException {

  }

  /**
   * 获取提交数据
   * @param queryNum
   * @param datas
   * @throws IOException
   */
  public void requestData(int queryNum, final String... datas) throws IOException {
    // The tip dialog opened here is dismissed in both the success and the error callback below.
    mTipDialog.show();
    HashMap<String, String> map = new HashMap<>();
    try {
      // mobile carries the phone decoded in getInfo, not anything typed on this screen.
      map.put("mobile", mAgent_phone);
    } catch (Exception e) {
      e.printStackTrace();
    }

    map.put("captcha", mCaptcha.getText().toString().trim());
    map.put("mercNum", BaseApplication.getInstance().get("mercNum", ""));

    try {
      // If encoding throws, the newPassWord key is never added and the request is still sent.
      map.put("newPassWord", Des3Util.encode(mNewPwb.getText().toString().trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Sent as multipart form data. The response body arrives as a string in onSuccess.
    PostRequest request = OkGo.post("https://payment.example/merController/forgetPassword.action")
            .isMultipart(true)
            .params(map);
    request.execute(new StringCallback() {
      @Override
      public void onSuccess(String json, Call call, Response response) {
        mTipDialog.dismiss();
        System.out.println(json);
        try {
          JSONObject object = new JSONObject(json);
          // Malformed JSON, or a reply without code or msg, lands in the catch below with no
          // message shown. The dialog has already been dismissed by then.
          handleData(object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        mTipDialog.dismiss();
        Toast.makeText(ChangePwdCodeActivity.this, "服务器连接异常，请稍候再试", Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void getInfo() {
    try {
      // The stored phone value passes through Des3Util.decode before use. If that throws, both the
      // field and the label keep their previous contents.
      mAgent_phone = Des3Util.decode(BaseApplication.getInstance().get("phone", ""));
      mPhoneText.setText(HideNumberUtil.hideCardNo(3, 4, mAgent_phone));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 数据过滤
   */
  public boolean filter() {
    // Checks run in order and stop at the first failure, which shows a toast: new password empty,
    // confirmation empty, new password equal to "123456", then mismatch. For example, new "abc"
    // with confirm "abd" passes the first three checks and fails with "密码不一致".
    if (TextUtils.isEmpty(mNewPwb.getText().toString().trim())) {
      ToastUtil.ToastShort(ChangePwdCodeActivity.this, "新密码不能为空");
      return false;
    } else if (TextUtils.isEmpty(mConfirm.getText().toString().trim())) {
      ToastUtil.ToastShort(ChangePwdCodeActivity.this, "请确认密码");
      return false;
    } else if (mNewPwb.getText().toString().equals("123456")) {
      ToastUtil.ToastShort(ChangePwdCodeActivity.this, "密码不能为123456");
      return false;
    } else if (!mConfirm.getText().toString().trim().equals(mNewPwb.getText().toString().trim())) {
      ToastUtil.ToastShort(ChangePwdCodeActivity.this, "密码不一致");
      return false;
    } else {
      return true;
    }
  }

  public void handleData(final JSONObject jobj) throws JSONException {
    String errcode = jobj.getString("code");
    // Only the exact string "0000" counts as success. Any other code keeps the screen open and
    // shows the server's msg.
    if (errcode.equals("0000")) {
      // Records the change through MainActivity's companion before this screen finishes.
      MainActivity.Companion.setPasswordChanged(true);
      ToastUtil.ToastCenter(ChangePwdCodeActivity.this, "修改成功");
      finish();
    } else {
      ToastUtil.ToastCenter(ChangePwdCodeActivity.this, jobj.getString("msg"));
    }
  }

  @OnClick(R.id.top_back_tv) public void onclick(View view) {
    finish();
  }


  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * One handler serves three views and picks its branch by view id. ButterKnife attaches it to
   * bt_submit, yanzhengma and back.
   */
  @butterknife.OnClick({ R.id.bt_submit, R.id.back, R.id.yanzhengma })
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.bt_submit:
        // 提交
        if (filter()) {
          try {
            // Sent only after filter has passed every check.
            requestData(0, "");
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        break;
      case R.id.back:
        finish();
        break;
      case R.id.yanzhengma:
        // 获取验证码
        if (TextUtils.isEmpty(mAgent_phone)) {
          ToastUtil.ToastShort(ChangePwdCodeActivity.this, "请重新获取手机号");
          return;
        }
        if (timer == null) {
          // 60,000 ms in total with a tick every 1,000 ms, so the label counts down once a second
          // for a minute.
          timer = new TimeCount(60000, 1000);
        }
        mTipDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("requestData", "");
        params.put("mobile", mAgent_phone);
        PostRequest request = OkGo.post("https://payment.example/commsmscaptcha/sms/send.action")
                .params(params);
        request.execute(new StringCallback() {
          @Override
          public void onSuccess(String json, Call call, Response response) {
            mTipDialog.dismiss();
            LogUtils.d(json);
            try {
              JSONObject job = new JSONObject(json);
              String msg = (String) job.get("msg");
              ToastUtil.ToastShort(ChangePwdCodeActivity.this, msg);
              if (job.getString("code").equals("0000")) {
                // The countdown starts only when the send succeeded, so a failed send leaves the
                // button clickable for a retry.
                timer.start();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onError(Call call, Response response, Exception e) {
            super.onError(call, response, e);
            mTipDialog.dismiss();
            ToastUtil.ToastShort(getApplicationContext(), "服务器异常");
          }
        });
        break;
      default:
        break;
    }
  }

  /**
   * Drives the yanzhengma button. Each tick shows the remaining seconds and makes the button
   * unclickable; finishing makes it clickable again with the gold background and "重新获取".
   */
  private class TimeCount extends CountDownTimer {
    /**
     * 参数 millisInFuture       The number of millis in the future from the call to {@link #start()}
     * until  the countdown is done and {@link #onFinish()} is called. countDownInterval The interval
     * along the way to receive
     * {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override public void onFinish() {
      mYanzhengma.setText("重新获取");
      mYanzhengma.setClickable(true);
      mYanzhengma.setBackgroundResource(R.drawable.round_gold_bg);
    }

    @Override public void onTick(long millisUntilFinished) {
      // Integer division truncates, so 42,300 ms remaining reads as "42秒".
      mYanzhengma.setText(millisUntilFinished / 1000 + "秒");
      mYanzhengma.setClickable(false);
      mYanzhengma.setBackgroundResource(R.drawable.register_get_ver_code_bg);
    }
  }
}
