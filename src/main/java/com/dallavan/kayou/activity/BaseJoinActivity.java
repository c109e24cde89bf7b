/*
 * Abstract base for activities that parse server JSON replies, with requestData(int, String...)
 * and processBusinessWork left to subclasses. handleResponse and handleResponseForOther both read
 * the code field: 0000 goes on to processBusinessWork, A0798 is dropped silently, and any other
 * code shows msg. The first method shows msg as an error dialog and the second as a toast.
 * onCreate makes the status bar translucent and stores the activity in mContext, which
 * handleResponse uses for its dialogs, so onCreate must run before a reply is handled. onResume
 * forces portrait, and getTipDialog lazily builds one shared loading dialog.
 */
package com.dallavan.kayou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.kayou.utils.ErrorDialogUtil;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import es.dmoral.toasty.Toasty;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJoinActivity extends AppCompatActivity {
    //提示对话框
    private QMUITipDialog tipDialog;
    //当前上下文
    public Activity mContext;
    public Dialog dialog;
    //当前类的标识
    public String TAG = getClass().getSimpleName();

    /**
     * 初始化业务需要的数据
     */
    public abstract void initView();

    /**
     * 请求服务器数据的统一入口，默认不做处理
     */
    public void requestData() {

    }

    //--------------------------Activity的生命周期-----------------------------------

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        //引入沉浸状态栏
        QMUIStatusBarHelper.translucent(this);
        //获取当前上下文
        mContext = this;
    }

    //--------------------------Activity的生命周期-----------------------------------


    //--------------------------请求服务器数据基本处理-----------------------------------

    /**
     * response数据响应统一处理，失败时弹出错误对话框
     *
     * @param response 响应的实体类
     * @param reqFlag  请求的标志--为了区分请求来源（或者哪些做处理）
     * @param otherArg 其他附加参数
     */
    public void handleResponse(Activity o, ResponseInfo<String> response, int reqFlag, String... otherArg) {
        // A null or empty result is only logged, so no dialog appears and processBusinessWork is
        // not called.
        if (response.result != null && !response.result.equals("")) {
            try {
                JSONObject obj = new JSONObject(response.result);
                LogUtils.d(obj.toString());
                String code = obj.getString("code");
                String msg;
                // Only 0000 reaches processBusinessWork; every other code returns after its own
                // handling.
                if (!code.equals("0000")) {
                    // A0798 returns without any message, so the user gets no feedback for that
                    // code.
                    if (code.equals("A0798")) {
                        return;
                    } else {
                        // getString throws JSONException when msg is missing; that is caught below
                        // and shown as a server error.
                        msg = obj.getString("msg");
                    }
                    // Uses mContext, set in onCreate, rather than the o argument.
                    ErrorDialogUtil.showDialog(mContext, msg);
                    return;
                }
                // Called without otherArg, so the extra arguments given to handleResponse never
                // reach it. A JSONException thrown inside it is also caught below and shown as a
                // server error.
                processBusinessWork(o, obj, reqFlag);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorDialogUtil.showDialog(mContext, "服务器异常");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("数据为空");
        }
    }

    /**
     * response数据响应统一处理，失败时以Toast提示
     *
     * @param response 响应的实体类
     * @param reqFlag  请求的标志--为了区分请求来源（或者哪些做处理）
     * @param otherArg 其他附加参数
     */
    public void handleResponseForOther(Activity o, ResponseInfo<String> response, int reqFlag, String... otherArg) {
        // Unlike handleResponse, a null or empty result returns with nothing logged, and messages
        // go to a Toasty toast on o instead of a dialog.
        if (response.result != null && !response.result.equals("")) {
            try {
                JSONObject obj = new JSONObject(response.result);
                String code = obj.getString("code");
                String msg;
                if (!code.equals("0000")) {
                    if (code.equals("A0798")) {
                        return;
                    } else {
                        // A missing msg throws JSONException here, which ends in the server-error
                        // toast.
                        msg = obj.getString("msg");
                    }
                    Toasty.info(o, msg).show();
                    return;
                }
                processBusinessWork(o, obj, reqFlag);
            } catch (JSONException e) {
                e.printStackTrace();
                Toasty.info(o, "服务器异常").show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------请求服务器数据基本处理-------------------------------------

    //--------------------------基本的统一处理----------------------------------------

    /**
     * @param reqFlag  请求的标志--为了区分请求来源（或者哪些做处理）
     * @param otherArg 其他附加参数--为了实现不同需求（由于不同的需求是附加的，因此需要做为可选参数）
     * @throws IOException
     */
    public abstract void requestData(int reqFlag, String... otherArg) throws IOException;

    //--------------------------基本的统一处理----------------------------------------

    /**
     * 关闭dialog
     *
     * @param dialog
     */
    public void dismissDialog(Dialog dialog) {
        // The dialog argument must be non-null; calling this on a dialog that is already hidden
        // does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * 获取Dialog
     *
     * @return Dialog
     */
    public abstract Dialog getDialog();

    /**
     * 后期逻辑处理  (对于success)
     *
     * @param response
     * @param reqFlag
     * @param otherArg
     * @throws IOException
     * @throws JSONException
     */
    public abstract void processBusinessWork(Activity o, JSONObject response, int reqFlag, String... otherArg) throws IOException, JSONException;

    /**
     * Abstract boolean hook that every concrete subclass must implement.
     */
    public abstract boolean filter();

    /**
     * This override and those of dispatchKeyEvent, onPause and startActivity only call super, so
     * they keep the framework's default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public QMUITipDialog getTipDialog() {
        // Built on the first call and reused afterwards. Cancel and outside-touch dismissal are
        // turned off, so the code that shows it must also dismiss it, for example through showErr.
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载...")
                    .create();
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setCancelable(false);
        }
        return tipDialog;
    }

    /**
     * 服务器错误
     *
     * @param tipDialog
     */
    public void showErr(QMUITipDialog tipDialog) {
        // Dismisses the given dialog before showing the error toast, so pass the dialog that is
        // currently on screen.
        tipDialog.dismiss();
        Toasty.error(this, "服务器异常").show();
    }
}
