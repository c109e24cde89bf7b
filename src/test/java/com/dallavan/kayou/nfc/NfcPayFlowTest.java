/*
 * Drives the NFC card payment through Robolectric one stage per test, each starting from
 * loginAndLoadMerchant and openPay and reusing the readCard and payWithPin steps of NfcTestBase.
 * Robolectric only records an activity started for a result, so a test builds the next screen from
 * the recorded intent and hands its result back to the pay screen with receiveResult. The test
 * server records issued SDK keys, transactions and grants, and last reads the newest entry to
 * check what the app sent. ShadowRAToken supplies the card, its data and its PIN.
 */
package com.dallavan.kayou.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.NfcRequestDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardPayPwdActivity;
import com.dallavan.kayou.activity.NfcPayActivity;
import com.dallavan.kayou.activity.NfcReadActivity;
import com.dallavan.kayou.signature.PaintActivity;
import com.obrotix.library.GrantStatus;
import com.obrotix.library.ObroTixLibrary;
import com.obrotix.library.OnTradeGrantCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The NFC card payment from the pay screen to the uploaded e-slip, and the SDK's trade grant. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRAToken.class, ShadowAMapLocationClient.class})
public class NfcPayFlowTest extends NfcTestBase {

    @Test
    public void openingPayAsksForPermissionsAndDenialOffersSettings() throws Exception {
        loginAndLoadMerchant();
        NfcPayActivity pay = openPay(false).get();
        // openPay(false) grants nothing, so on creation the pay screen must ask for exactly the
        // PERMISSIONS list, in the same order, since list equality checks order.
        ShadowActivity.PermissionsRequest req = shadowOf(pay).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(req.requestedPermissions));

        // Every permission is denied in one answer, so the dialog checked next can only come from
        // the denial path.
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        pay.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the system app-details page; the main looper is
        // idled so a posted start has run before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(pay).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package, so the settings page opens on this app and not
        // on another.
        assertEquals("package:com.dallavan.kayou", settings.getDataString());
    }

    @Test
    public void payTapInitialisesSdkAndOpensCardReader() throws Exception {
        loginAndLoadMerchant();
        NfcPayActivity pay = openPay(true).get();
        assertEquals("NFC支付", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
        // The fix is reported before paying; without it the pay button only asks the user to wait,
        // as NfcRulesTest shows.
        gpsFix(pay);
        typeAmountAndPay(pay, "100");
        // The reader is not started within the click, so the test polls until a started-for-result
        // intent appears.
        ShadowActivity.IntentForResult read = awaitStartedForResult(pay);
        assertEquals(NfcReadActivity.class.getName(), read.intent.getComponent().getClassName());
        assertEquals("100", read.intent.getStringExtra("transamt"));
        // The reader's request code must stay apart from the PIN pad's 1009 checked in the next
        // tests.
        assertEquals(1008, read.requestCode);
        // the key service issued the key the SDK now holds
        JSONObject key = last("sdkKeys");
        // The newest issued key must be for the merchant number used in this flow.
        assertEquals("898100000000001", key.getString("mercId"));
        assertEquals(key.getString("aaKey"), ObroTixLibrary.getInstance().aaKey);
    }

    @Test
    public void holdingCardReadsItAndHandsItToThePayScreen() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        // readCard returns the intent the reader starts towards the pay screen without delivering
        // it, so the DTO can be checked here.
        Intent handOff = readCard(payCtl, "100");
        NfcRequestDTO dto = (NfcRequestDTO) handOff.getSerializableExtra("nfcRequestDTO");
        JSONObject card = ShadowRAToken.card();
        assertEquals(card.getString("cardNo"), dto.getCardNo());
        assertEquals(card.getString("expired"), dto.getExpired());
        assertEquals("100", dto.getTransamt());
        // Track 2 data must begin with the card number and the D separator.
        assertTrue(dto.getTrack2Data().startsWith(card.getString("cardNo") + "D"));
        assertTrue(dto.getIcdata().contains("9F0206000000010000"));
        // NfcPayActivity is single-task, so this start reaches the open pay screen's onNewIntent
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), NfcPayActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void cardDataOpensPinPadWhichReturnsThePin() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        // The hand-off is delivered through newIntent, the path a single-task launch takes into
        // the pay screen that is already open.
        payCtl.newIntent(readCard(payCtl, "100"));
        ShadowActivity.IntentForResult pinReq = shadowOf(payCtl.get()).getNextStartedActivityForResult();
        assertEquals(CardPayPwdActivity.class.getName(), pinReq.intent.getComponent().getClassName());
        assertEquals(1009, pinReq.requestCode);
        // The PIN pad is built from the recorded intent, because starting it for a result only
        // recorded it.
        CardPayPwdActivity pin = Robolectric.buildActivity(CardPayPwdActivity.class, pinReq.intent).setup().get();
        typeOnPad(pin, "123456");
        pin.findViewById(R.id.btn_confirm).performClick();
        // Six digits make the pad finish with RESULT_OK and return them under cardPwd; the pad
        // does not check them against the card.
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("123456", shadowOf(pin).getResultIntent().getStringExtra("cardPwd"));
    }

    @Test
    public void pinSendsThePaymentAndOpensTheSignature() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        // Counting first lets the test prove that exactly one transaction is recorded for this
        // payment.
        int before = server.list("transactions").size();
        // Paying with the card's own PIN is the success path; payWithPin returns what the pay
        // screen starts for a result after the answer.
        ShadowActivity.IntentForResult paint = payWithPin(payCtl, "128", ShadowRAToken.card().getString("pin"));
        assertEquals("交易成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        // Request code 100 and the crop and JPG extras are what the pay screen passes to the
        // signature screen.
        assertEquals(100, paint.requestCode);
        assertTrue(paint.intent.getBooleanExtra("crop", false));
        assertEquals("JPG", paint.intent.getStringExtra("format"));
        assertEquals(before + 1, server.list("transactions").size());
        JSONObject t = last("transactions");
        // The amount typed as 128 is stored with two decimals.
        assertEquals("128.00", t.getString("transamt"));
        // Status 0000 marks the approved payment; NfcRulesTest sees 0055 for a wrong PIN.
        assertEquals("0000", t.getString("status"));
        assertEquals("NFC", t.getString("transWay"));
        assertEquals(MERC_NUM, t.getString("mercNum"));
        assertEquals(ShadowRAToken.card().getString("cardNo"), t.getString("cardNo"));
        // AMap hands on the GPS fix in its GCJ-02 map coordinates, a few hundred metres off the WGS-84 one
        assertEquals(LAT, Double.parseDouble(t.getString("latitude")), 0.01);
        // The 0.01 degree tolerance absorbs the shift between the two coordinate systems.
        assertEquals(LNG, Double.parseDouble(t.getString("longitude")), 0.01);
        // No slip exists before the signature step, so signImage is still empty.
        assertEquals("", t.getString("signImage"));
    }

    @Test
    public void signatureUploadsTheSlip() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        ShadowActivity.IntentForResult paintReq = payWithPin(payCtl, "66", ShadowRAToken.card().getString("pin"));
        JSONObject t = last("transactions");
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, paintReq.intent).setup().get();
        View pad = paint.findViewById(R.id.paint_pad);
        // The three events share one down time and step 20 ms apart, drawing a stroke from (20,40)
        // through (80,60) to (140,30) so the pad has something to save.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 140, 30, 0));
        // Confirming must finish the signature screen with RESULT_OK; its result is then handed to
        // the pay screen by hand.
        paint.findViewById(R.id.paint_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        shadowOf(payCtl.get()).receiveResult(paintReq.intent, Activity.RESULT_OK, shadowOf(paint).getResultIntent());
        // The upload completes later, so the test waits for the success toast before checking the
        // stored slip.
        idleUntil(() -> "签名上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The slip must be stored as a URL under the test server's /img/ path.
        assertTrue(t.getString("signImage").startsWith(server.address() + "/img/"));
    }

    @Test
    public void readScreenPinPanelReturnsTheCardWithThePin() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        readCard(payCtl, "100");
        // lastRead is the reader screen readCard built; its own PIN field is used here in place of
        // the separate pad.
        NfcReadActivity read = lastRead;
        ((TextView) read.findViewById(R.id.et_pwd)).setText("12345");
        // Five digits must be refused with the six-digit toast before the valid entry is tried.
        read.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的6位密码", ShadowToast.getTextOfLatestToast());
        ((TextView) read.findViewById(R.id.et_pwd)).setText("123456");
        read.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        assertNotNull(shadowOf(read).getResultIntent());
        // The returned DTO keeps the amount from the reader's start intent alongside the PIN typed
        // here.
        NfcRequestDTO dto = (NfcRequestDTO) shadowOf(read).getResultIntent().getSerializableExtra("nfcRequestDTO");
        assertEquals("123456", dto.getCardPin());
        assertEquals("100", dto.getTransamt());
    }

    @Test
    public void tradeGrantGetsAGrantCodeForAnOrder() throws Exception {
        loginAndLoadMerchant();
        NfcPayActivity pay = openPay(true).get();
        // Paying without a GPS fix still initialises the SDK, which is all this test needs, so it
        // waits only for isInit.
        typeAmountAndPay(pay, "100");
        idleUntil(ObroTixLibrary.getInstance()::isInit);
        // One-element arrays let the anonymous callback store results that the test thread reads
        // after polling.
        String[] got = new String[1];
        GrantStatus[] failed = new GrantStatus[1];
        // The legal-person id kept by loginAndLoadMerchant is stored encoded; Des3Util.decode
        // gives the plain id that tradeGrant takes.
        String idCard = com.dallavan.kayou.utils.Des3Util.decode(BaseApplication.getInstance().get("id", ""));
        ObroTixLibrary.getInstance().tradeGrant(pay, "898100000000001", idCard, "202600000000000101", new OnTradeGrantCallBack() {
            @Override
            public void grantSuccess(String grantCode) {
                got[0] = grantCode;
            }

            @Override
            public void grantFail(GrantStatus status) {
                failed[0] = status;
            }
        });
        // Either callback ends the wait; checking failed first makes a refused grant fail before
        // the codes are compared.
        idleUntil(() -> got[0] != null || failed[0] != null);
        assertEquals(null, failed[0]);
        JSONObject grant = last("sdkGrants");
        // The code passed to grantSuccess must be the one the server recorded for this order id.
        assertEquals(grant.getString("grantCode"), got[0]);
        assertEquals("202600000000000101", grant.getString("orderId"));
    }
}
