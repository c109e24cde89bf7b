package com.dallavan.kayou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.dallavan.kayou.faceverify.FaceVerifyBaseActivity;
import com.lzy.okgo.OkGo;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest extends InfoTestBase {

    /** Merchant B starts unverified, with no face order left open. */
    @Before
    public void unverified() {
        merchant(MERC_B).put("videoCheck", "0");
        for (Object o : server.list("faceOrders")) {
            ((JSONObject) o).put("videoChecked", true);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void passingFaces() {
        WbCloudFaceVerifySdk.faceVerifyPasses = true;
    }

    private MainActivity main;
    private AlertDialog video;
    private Intent faceIntent;

    /** Opens MainActivity for B, answers its 视频认证 dialog with 立刻认证 and opens the face screen it starts. */
    private FaceVerifyBaseActivity openFromVideoDialog() throws Exception {
        main = openMain(loginAs(MERC_B));
        video = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("视频认证", shadowOf(video).getTitle().toString());
        video.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        faceIntent = started(main, FaceVerifyBaseActivity.class);
        return Robolectric.buildActivity(FaceVerifyBaseActivity.class, faceIntent).setup().get();
    }

    /** The face check passes, the backend confirms the order and marks merchant B verified; MainActivity then sees it. */
    @Test
    public void faceCheckVerifiesMerchant() throws Exception {
        FaceVerifyBaseActivity face = openFromVideoDialog();
        face.findViewById(R.id.tv_face_verify).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认证已通过！") != null);
        JSONObject b = merchant(MERC_B);
        assertEquals("1", b.getString("videoCheck"));
        JSONObject order = lastOrder();
        idleUntil(() -> order.getBooleanValue("completed"));    // searchFaceInfo confirmed the order
        assertEquals("1", BaseApplication.getInstance().get("videoCheck", ""));
        // the result's signature and face image stay out of the device log
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FaceVerifyBaseActivity")) {
            assertFalse(l.msg, l.msg.contains("Sign=") || l.msg.contains("userImageString"));
        }

        Dialog done = ShadowDialog.getLatestDialog();
        tapText(done, "确定");
        assertTrue(face.isFinishing());
        // back in MainActivity (result of request 0) the merchant is fetched again and no longer asked
        assertFalse(video.isShowing());
        shadowOf(main).receiveResult(faceIntent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> !main.getMTipDialog().isShowing());
        settle();
        assertFalse(video.isShowing());
        assertEquals("1", BaseApplication.getInstance().get("videoCheck", ""));
    }

    /** A failed face comparison: only a toast, the order stays unconfirmed and the merchant unverified. */
    @Test
    public void failedFaceCheckLeavesMerchantUnverified() throws Exception {
        WbCloudFaceVerifySdk.faceVerifyPasses = false;
        FaceVerifyBaseActivity face = openFromVideoDialog();
        face.findViewById(R.id.tv_face_verify).performClick();
        idleUntil(() -> "刷脸失败!人脸比对未通过".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(lastOrder().getBooleanValue("completed"));
        assertEquals("0", merchant(MERC_B).getString("videoCheck"));
        assertFalse(face.isFinishing());

        // the failed order cannot verify the merchant through the video check either
        agreeLeavesMerchantUnverified(face);
    }

    /** The face passes but its order cannot be saved (network drop): B stays unverified. */
    @Test
    public void unsavedFaceOrderLeavesMerchantUnverified() throws Exception {
        FaceVerifyBaseActivity face = openFromVideoDialog();
        OkGo.getInstance().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("searchFaceInfo")) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        });
        face.findViewById(R.id.tv_face_verify).performClick();
        idleUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(lastOrder().getBooleanValue("completed"));
        assertEquals("0", merchant(MERC_B).getString("videoCheck"));
        assertEquals("0", BaseApplication.getInstance().get("videoCheck", ""));
    }

    /** Agreeing to the service fee records it, then the video check is refused while no face order exists. */
    @Test
    public void agreeThenVideoCheckNeedsFaceOrder() throws Exception {
        agreeLeavesMerchantUnverified(openFromVideoDialog());
    }

    /** Agrees to the service fee (which then asks for the video check): the fee is recorded, B stays unverified. */
    private static void agreeLeavesMerchantUnverified(FaceVerifyBaseActivity face) throws Exception {
        JSONObject b = merchant(MERC_B);
        b.put("agreeServiceFee", 0);
        Method agree = FaceVerifyBaseActivity.class.getDeclaredMethod("uploadAgreeData");    // nothing calls it
        agree.setAccessible(true);
        agree.invoke(face);
        idleUntil(() -> b.getIntValue("agreeServiceFee") == 1);
        settle();
        assertEquals("0", b.getString("videoCheck"));
        assertEquals("0", BaseApplication.getInstance().get("videoCheck", ""));
    }

    private static JSONObject lastOrder() {
        JSONObject last = null;
        for (Object o : server.list("faceOrders")) {
            if (MERC_B.equals(((JSONObject) o).getString("mercNum"))) {
                last = (JSONObject) o;
            }
        }
        return last;
    }
}
