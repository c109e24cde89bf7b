package com.dallavan.kayou.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.R;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.activity.CardPayPwdActivity;
import com.dallavan.kayou.activity.NfcPayActivity;
import com.dallavan.kayou.activity.NfcReadActivity;
import com.obrotix.library.ObroTixLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;


/** Shared steps of the NFC payment tests: the logged-in merchant, the pay screen, a GPS fix, a card tap, the PIN pad. */
public abstract class NfcTestBase extends AppTestBase {

    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    static final double LAT = 39.908722;
    static final double LNG = 116.397499;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the merchant in and lets MainActivity load it (it keeps the legal person's id and the UnionPay
     * merchant number that the pay screen reads); the SDK starts uninitialised, as in a fresh process.
     */
    static void loginAndLoadMerchant() throws InterruptedException {
        ObroTixLibrary.getInstance().aaKey = null;
        Intent main = login();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        idleUntil(() -> !BaseApplication.getInstance().get("yinlianMercNum", "").isEmpty());
    }

    /** Opens the pay screen by an explicit intent (nothing in the app starts it), permissions granted or not. */
    static ActivityController<NfcPayActivity> openPay(boolean granted) {
        enableNfc();
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        ActivityController<NfcPayActivity> pay = Robolectric.buildActivity(NfcPayActivity.class, new Intent(app(), NfcPayActivity.class)).setup();
        shadowOf(pay.get()).clearNextStartedActivities();
        return pay;
    }

    /** The phone's GPS reports a fix, as a receiver does once the location client asked for one (ShadowAMapLocationClient). */
    static void gpsFix(NfcPayActivity pay) throws Exception {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(LAT);
        loc.setLongitude(LNG);
        loc.setAccuracy(5f);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(loc);
        java.lang.reflect.Field f = NfcPayActivity.class.getDeclaredField("latitude");
        f.setAccessible(true);
        idleUntil(() -> {
            try {
                return String.valueOf(LAT).equals(f.get(pay));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The phone has an NFC reader, switched on. */
    static void enableNfc() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
    }

    /** Types the amount and taps 立即收款. */
    static void typeAmountAndPay(Activity pay, String amount) {
        ((TextView) pay.findViewById(R.id.et_transamt)).setText(amount);
        pay.findViewById(R.id.btn_pay).performClick();
    }

    /** The tag intent the phone delivers to the reading screen's foreground dispatch when a card is held to it. */
    static Intent cardTapIntent() {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        Intent dispatch = shadowOf(nfc.getIntent()).getSavedIntent();
        Intent tap = new Intent(dispatch).setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        tap.putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        return tap;
    }

    /** Enters digits on the app's own number pad (KingKeyboard) after tapping the field. */
    static void typeOnPad(Activity a, String digits) {
        a.findViewById(R.id.et_pwd).performClick();
        ViewGroup pad = a.findViewById(R.id.keyboardParent);
        for (char ch : digits.toCharArray()) {
            View key = findKey(pad, String.valueOf(ch));
            if (key == null) {
                throw new AssertionError("no key " + ch);
            }
            key.performClick();
        }
    }

    private static View findKey(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = findKey(((ViewGroup) v).getChildAt(i), label);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    NfcReadActivity lastRead;

    /** Pay screen → GPS fix → amount → SDK init → card reader → card tap; returns the reader's hand-off to the pay screen. */
    Intent readCard(ActivityController<NfcPayActivity> payCtl, String amount) throws Exception {
        NfcPayActivity pay = payCtl.get();
        gpsFix(pay);
        typeAmountAndPay(pay, amount);
        ShadowActivity.IntentForResult req = awaitStartedForResult(pay);
        enableNfc();
        ActivityController<NfcReadActivity> readCtl = Robolectric.buildActivity(NfcReadActivity.class, req.intent).setup();
        NfcReadActivity read = readCtl.get();
        lastRead = read;
        assertEquals(amount + ".00", ((TextView) read.findViewById(R.id.tv_transamt)).getText().toString());
        assertEquals(read, shadowOf(NfcAdapter.getDefaultAdapter(app())).getEnabledActivity());
        readCtl.newIntent(cardTapIntent());
        idleUntil(read::isFinishing);
        Intent handOff = shadowOf(read).getNextStartedActivity();
        shadowOf(read).clearNextStartedActivities();
        assertEquals(NfcPayActivity.class.getName(), handOff.getComponent().getClassName());
        return handOff;
    }

    /** …then the PIN pad with this PIN, up to the payment's answer; returns the signature screen request. */
    ShadowActivity.IntentForResult payWithPin(ActivityController<NfcPayActivity> payCtl, String amount, String pinText) throws Exception {
        NfcPayActivity pay = payCtl.get();
        payCtl.newIntent(readCard(payCtl, amount));
        ShadowActivity.IntentForResult pinReq = shadowOf(pay).getNextStartedActivityForResult();
        CardPayPwdActivity pin = Robolectric.buildActivity(CardPayPwdActivity.class, pinReq.intent).setup().get();
        typeOnPad(pin, pinText);
        pin.findViewById(R.id.btn_confirm).performClick();
        ShadowToast.reset();
        shadowOf(pay).receiveResult(pinReq.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(pay).getNextStartedActivityForResult();
    }

    static ShadowActivity.IntentForResult awaitStartedForResult(Activity a) throws InterruptedException {
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (got[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        shadowOf(a).clearNextStartedActivities();
        return got[0];
    }

    static JSONObject last(String list) {
        return server.list(list).getJSONObject(server.list(list).size() - 1);
    }
}
