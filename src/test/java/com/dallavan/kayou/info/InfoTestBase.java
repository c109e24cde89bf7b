package com.dallavan.kayou.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.kayou.AppTestBase;
import com.dallavan.kayou.MainActivity;
import com.dallavan.kayou.cards.Photos;
import com.dallavan.kayou.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Helpers for the info-area tests: the area's own login (seed-info.json: 13800000066 owns M600000001, whose ID
 * card has expired, and M600000002, not yet video-verified), screens around them and the phone's camera.
 */
public abstract class InfoTestBase extends AppTestBase {

    static final String MY_PHONE = "13800000066";
    static final String MERC_A = "M600000001";
    static final String MERC_B = "M600000002";

    static JSONObject merchant(String mercNum) {
        return server.find("merchants", "mercNum", mercNum);
    }

    /** Logs the area's user in, picks the merchant and returns MainActivity's intent. */
    static Intent loginAs(String mercNum) throws InterruptedException {
        LoginActivity a = openLogin();
        typeLogin(a, MY_PHONE, PASSWORD);
        pickMerchant(a, merchant(mercNum).getString("mercName"));
        idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens MainActivity from a login intent and lets its merchant fetch and delayed dialogs run. */
    static MainActivity openMain(Intent intent) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> !a.getMTipDialog().isShowing());
        settle();
        return a;
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Takes a photo as the user does: taps the slot, picks 拍照 in the sheet (PictureSelector then opens the camera
     * from the screen itself) and plays the camera app's part: writes the photo where asked and answers RESULT_OK.
     * Returns once the screen got the picture (done holds).
     */
    static void takePhoto(Activity host, View slot, File photo, java.util.function.BooleanSupplier done) throws Exception {
        Photos.takePhoto(host, slot, "拍照", photo);
        idleUntil(done);
    }

}
