/*
 * Drives an NFC card read through RANFCController. create keeps one static instance and
 * re-initialises it on every call with the latest context, tag intent and listener, which is
 * wrapped in a_2 before reaching RANFCController. readCardInfo does nothing until ObroTixLibrary
 * reports it is initialised; then it cancels any read in progress and starts a worker thread with
 * the amount and the request time. cancelRead stops a running read.
 */
package com.obrotix.library.nfc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import b.a.a.b.a.a_2;

import com.hx.nfc.library.intel.RANFCController;
import com.obrotix.library.ObroTixLibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NfcController {

    public static NfcController nfcController = null;
    public RANFCController raNfcController;
    public MicroNfcControllerListener microNfcControllerListener = null;
    public Context mContext;
    public Intent mIntent;

    /**
     * Every call re-runs init, so the previous context, intent and listener are replaced, and a
     * new RANFCController is created for the given intent.
     */
    public static NfcController create(Context context, Intent intent, MicroNfcControllerListener microNfcControllerListener) {
        if (nfcController == null) {
            nfcController = new NfcController();
        }
        nfcController.init(context, intent, microNfcControllerListener);
        return nfcController;
    }

    private void init(Context context, Intent intent, MicroNfcControllerListener microNfcControllerListener) {
        this.mContext = context;
        this.mIntent = intent;
        this.microNfcControllerListener = microNfcControllerListener;
        raNfcController = RANFCController.createInstance(context, intent, new a_2(microNfcControllerListener));
    }

    /**
     * 开始读卡
     */
    public void readCardInfo(String transamt) {

        // When the SDK is not initialised the method only logs and returns; the listener gets no
        // callback at all.
        if (!ObroTixLibrary.getInstance().isInit()) {
            Log.e("ObroTix","当前sdk未初始化");
            return;
        }else {
            if (raNfcController != null) {

                // Captured before any cancellation, so the worker receives the moment the read was
                // requested.
                Date startTime = new Date();
                boolean bReading = false;
                if (raNfcController != null) {
                    bReading = raNfcController.isReading();
                    Log.e("ObroTix", "onNewIntent bReading " + bReading);
                    if (bReading) {
                        raNfcController.cancelReadTag();
                    }
                }
                // The read runs on a new thread, so this method returns at once and results arrive
                // off the calling thread.
                new Thread(new b.a.a.b.a_2(this, transamt, startTime)).start();
            } else {
                Log.e("ObroTix","当前nfc读取器未初始化");
            }
        }
    }

    /**
     * 取消读卡
     */
    public void cancelRead() {
        if (raNfcController == null) {
            Log.e("ObroTix","当前nfc读取器未初始化");
            return;
        }
        if (raNfcController.isReading()) {
            raNfcController.cancelReadTag();
        }
    }

    /**
     * Formats epoch milliseconds with the pattern in the default locale and time zone; a new
     * SimpleDateFormat each call avoids sharing that non-thread-safe class across threads.
     */
    public static String getDateString(long time, String pattern) {
        return getSimpleDateFormat(pattern).format(time);
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

}
