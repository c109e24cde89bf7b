/*
 * Shows a title and a button that copies a fixed text to the clipboard and then opens another
 * installed app so the user can paste it there; a back button closes the screen.
 */
package com.dallavan.kayou.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.ToastUtil;

public class FocusWechatActivity extends BaseActivity {


    @Override
    public int initLayout() {
        return R.layout.activity_focus_wechat;
    }

    @Override
    public void init() {
        TextView textView = (TextView) findViewById(R.id.top_title);
        textView.setText("关注微信号");
        findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    //获取剪贴板服务
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //将要复制的内容放在剪贴板里
                    cm.setText("示例公众号");

                    // Starts the external app's launcher activity by explicit component in a new
                    // task. If that app is not installed, startActivity throws
                    // ActivityNotFoundException and a toast asks the user to download the client.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.ToastShort(getApplicationContext(), "请下载微信客户端");
                }

            }
        });
        findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish(), so any back handling in this
                // activity or its base classes still applies.
                onBackPressed();
            }
        });
    }
}
