/*
 * Collects a six-character payment password through a custom on-screen keyboard and returns it to
 * the caller as the "cardPwd" extra of an OK result.
 */
package com.dallavan.kayou.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.king.keyboard.KingKeyboard;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.ToastUtil;

public class CardPayPwdActivity extends BaseActivity {

    EditText et_pwd;

    @Override
    public int initLayout() {
        return R.layout.activity_card_pay_pwd;
    }

    @Override
    public void init() {
        LinearLayout mLayout = findViewById(R.id.keyboardParent);
        et_pwd = findViewById(R.id.et_pwd);
        KingKeyboard keyboard = new KingKeyboard(this, mLayout);
        keyboard.register(et_pwd, 769);

        // Cancel goes through onBackPressed without calling setResult, so the caller gets the
        // default canceled result.
        findViewById(R.id.btn_cancel).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.btn_confirm).setOnClickListener(view -> getPwdReturn());
    }

    private void getPwdReturn(){
        // Only the length is checked: exactly 6 characters returns RESULT_OK and closes the
        // screen, while 5 or 7 shows a toast and keeps it open.
        if (et_pwd.getText().length() == 6){
            Intent intent = new Intent();
            intent.putExtra("cardPwd", et_pwd.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.ToastCenter(getApplicationContext(), "请输入正确的6位密码");
        }
    }
}
