/*
 * Checks the limits the NFC payment enforces, each test setting up only what its rule needs
 * through NfcTestBase. The pay button is tested against a missing merchant, out-of-range amounts
 * and a missing GPS fix; the PIN pad and the server against a short or wrong PIN; the reader and
 * SDK against a missing or refused key; the card library against an amount with a trailing point;
 * and the reader screen against missing NFC hardware.
 */
package com.dallavan.kayou.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.CardPayPwdActivity;
import com.dallavan.kayou.activity.NfcPayActivity;
import com.dallavan.kayou.activity.NfcReadActivity;
import com.hx.nfc.library.intel.RANFCController;
import com.hx.nfc.library.intel.RANFCControllerListener;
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
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The rules the NFC payment rests on: amount limits, the PIN's length and value, and an SDK without a key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRAToken.class, ShadowAMapLocationClient.class})
public class NfcRulesTest extends NfcTestBase {

    @Test
    public void payButtonTakesOnlyAmountsFrom10To50000AndNeedsMerchantAndLocation() throws Exception {
        // The key is cleared as in a fresh process, and login alone skips MainActivity, so the
        // merchant data stays unloaded.
        ObroTixLibrary.getInstance().aaKey = null;
        login();
        // the merchant's legal-person id is loaded by the home screen; without it pay stops
        NfcPayActivity bare = openPay(true).get();
        typeAmountAndPay(bare, "100");
        assertEquals("获取商户信息失败!", ShadowToast.getTextOfLatestToast());

        loginAndLoadMerchant();
        NfcPayActivity pay = openPay(true).get();
        // Empty, 9 and 50001 all fall outside 10 to 50000; the toast is reset each round so an
        // earlier toast cannot pass, and the amount is the assertion message.
        for (String wrong : new String[]{"", "9", "50001"}) {
            ShadowToast.reset();
            typeAmountAndPay(pay, wrong);
            assertEquals(wrong, "输入金额有误", ShadowToast.getTextOfLatestToast());
        }
        // Rejected amounts stop before the SDK is initialised.
        assertFalse(ObroTixLibrary.getInstance().isInit());
        // the limits themselves pass; before a GPS fix the user is told to wait
        for (String edge : new String[]{"10", "50000"}) {
            ShadowToast.reset();
            typeAmountAndPay(pay, edge);
            // The waiting toast can come after the click, so the test polls for any toast.
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(edge, "正在获取定位信息...", ShadowToast.getTextOfLatestToast());
            // Without a fix no reader is started, even for an amount at a limit.
            assertNull(shadowOf(pay).getNextStartedActivityForResult());
        }
    }

    @Test
    public void pinPadRefusesAShortPin() {
        // The pad is built from a bare intent, needing no login or pay screen.
        CardPayPwdActivity pin = Robolectric.buildActivity(CardPayPwdActivity.class,
                new Intent(app(), CardPayPwdActivity.class)).setup().get();
        typeOnPad(pin, "12345");
        pin.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的6位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        // The pad stays open with RESULT_CANCELED, the result an activity has before any is set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
    }

    @Test
    public void wrongPinDeclinesThePayment() throws Exception {
        loginAndLoadMerchant();
        ActivityController<NfcPayActivity> payCtl = openPay(true);
        // The balance is read first so the test can show the declined payment leaves it unchanged.
        String balance = server.find("nfcCards", "cardNo", ShadowRAToken.card().getString("cardNo")).getString("balance");
        ShadowActivity.IntentForResult next = payWithPin(payCtl, "200", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A declined payment starts no signature screen, so payWithPin returns null.
        assertNull(next);
        JSONObject t = last("transactions");
        // The decline is still recorded, with status 0055 and the amount in two decimals.
        assertEquals("0055", t.getString("status"));
        assertEquals("200.00", t.getString("transamt"));
        assertEquals(balance, server.find("nfcCards", "cardNo", ShadowRAToken.card().getString("cardNo")).getString("balance"));
    }

    @Test
    public void withoutSdkKeyNoCardIsReadAndNoGrantIsGiven() throws Exception {
        loginAndLoadMerchant();
        enableNfc();
        // The reader is built directly, without the pay screen, so the SDK key cleared by
        // loginAndLoadMerchant is never issued.
        ActivityController<NfcReadActivity> readCtl = Robolectric.buildActivity(NfcReadActivity.class,
                new Intent(app(), NfcReadActivity.class).putExtra("transamt", "100")).setup();
        readCtl.newIntent(cardTapIntent());
        // Twenty idles 25 ms apart, about half a second, give a background card read time to
        // report before the checks.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Without a key the reader neither finishes nor hands the card on.
        assertFalse(readCtl.get().isFinishing());
        assertNull(shadowOf(readCtl.get()).getNextStartedActivity());

        GrantStatus[] failed = new GrantStatus[1];
        OnTradeGrantCallBack cb = new OnTradeGrantCallBack() {
            @Override
            public void grantSuccess(String grantCode) {
                throw new AssertionError("granted " + grantCode);
            }

            @Override
            public void grantFail(GrantStatus status) {
                failed[0] = status;
            }
        };
        ObroTixLibrary.getInstance().tradeGrant(readCtl.get(), "898100000000001", "110101199001011234", "202600000000000101", cb);
        // failed is read straight after the call, so NOT_INIT must be reported synchronously.
        assertEquals(GrantStatus.NOT_INIT, failed[0]);

        // the key service refuses a legal-person id that is not the merchant's, and the SDK stays without a key
        int[] status = {-1};
        String[] msg = new String[1];
        NfcPayActivity pay = openPay(true).get();
        // The merchant number is the valid one while the legal-person id differs from the stored
        // one; the callback writes status and message into the arrays.
        ObroTixLibrary.getInstance().initLibrary(pay, "702", "YOUR_SDK_KEY", "YOUR_SDK_APP_ID", "898100000000001",
                "110101199001019999", (i, s) -> {
                    status[0] = i;
                    msg[0] = s;
                });
        // The answer arrives later, so the test polls for the message; status 1 with the mismatch
        // message is the refusal.
        idleUntil(() -> msg[0] != null);
        assertEquals(1, status[0]);
        assertEquals("法人身份信息不符", msg[0]);
        assertFalse(ObroTixLibrary.getInstance().isInit());
    }

    /** An amount ending in a point ("12.") reaches the card as 12.00, not a mis-scaled amount. */
    @Test
    public void amountEndingInPointIsReadAsWholeYuan() {
        enableNfc();
        // A mock tag in a plain intent is enough for the controller; no activity is involved.
        Intent tap = new Intent().putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        String[] icdata = new String[1];
        RANFCController.createInstance(app(), tap, new RANFCControllerListener() {
            @Override
            public void onCancelCard() {
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onReadCardInfo(Map<String, String> cardInfo) {
                icdata[0] = cardInfo.get("icdata");
            }
        }).readTag("12.", "2", "250101", "120000");
        // icdata is also the failure message, so a mismatch shows the whole field.
        assertTrue(icdata[0], icdata[0].contains("9F0206000000001200"));
    }

    /** A phone without NFC: the reading screen still opens on its prompt. */
    @Test
    public void readScreenOpensOnAPhoneWithoutNfc() {
        // Only the hardware flag is cleared; the reader must still show its prompt layout.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        NfcReadActivity read = Robolectric.buildActivity(NfcReadActivity.class,
                new Intent(app(), NfcReadActivity.class).putExtra("transamt", "100")).setup().get();
        assertEquals(android.view.View.VISIBLE, read.findViewById(R.id.nfc_layout).getVisibility());
    }
}
