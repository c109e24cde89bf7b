/*
 * Stands in for the card reader library behind RAToken's native calls, so a test can run a bank
 * card read without hardware. RAToken_Init stores the listener and clears any earlier cancel.
 * RAToken_Connect keeps the tag from the intent. RAToken_PBOC then reports the seed file's first
 * card through that listener, one onCardData call per field and then onReadFinish. The IC data is
 * a chain of tag–length–value pieces, and one of its values is a hash of the read's inputs, so the
 * same card, amount, date, time and counter always give the same string.
 */
package com.dallavan.kayou.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hx.nfc.library.adapter.RAToken;
import com.hx.nfc.library.adapter.RATokenListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The card reader device in tests: stands in for libtoken behind RAToken's natives. A tag intent
 * (NfcAdapter.EXTRA_TAG) connects; the PBOC read reports the bank card the backend stand-in knows
 * (first of "nfcCards" in stubs/server/seed-nfc.json) through the token's listener, with field 55
 * built from the amount, date, time and counter the read was given.
 */
@Implements(RAToken.class)
public class ShadowRAToken {

    /**
     * Set by RAToken_Init and cleared by RAToken_Free, so a read needs an Init that no Free has
     * undone yet.
     */
    private RATokenListener listener;
    /**
     * Null until a connect finds a tag, and again after RAToken_DisConnect; while null, reads
     * report error 2001.
     */
    private Tag tag;
    /**
     * Volatile because RAToken_CancelReadTag may run on another thread than the read that checks
     * it; it stays set until the next RAToken_Init.
     */
    private volatile boolean cancelled;

    /** The card lying on the reader, as the data file holds it (also gives the test its PIN). */
    public static JSONObject card() {
        // The file is read again on every call, so a test that edits the seed between reads sees
        // the change; the folder comes from the kayou.seed system property and falls back to
        // stubs/server.
        try {
            File f = new File(System.getProperty("kayou.seed", "stubs/server"), "seed-nfc.json");
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            return seed.getJSONArray("nfcCards").getJSONObject(0);
        } catch (Exception e) {
            // A missing file, bad JSON or an empty nfcCards array all end here as one unchecked
            // exception, which fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    @RealObject
    private RAToken token;

    @Implementation
    protected void __constructor__() {
        // no System.loadLibrary: this shadow is the library; only the card-data map is set up
        try {
            // getField finds only public fields, including inherited ones; the map is set because
            // nothing else here creates it.
            java.lang.reflect.Field f = RAToken.class.getField("iccardinfo");
            f.setAccessible(true);
            f.set(token, new java.util.HashMap<String, String>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected long RAToken_Init(Context c, RATokenListener tokenListener) {
        listener = tokenListener;
        cancelled = false;
        return 0;
    }

    @Implementation
    protected long RAToken_Connect(Intent intent) {
        // A null intent or one without EXTRA_TAG returns 1, and any earlier tag is dropped either
        // way.
        tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return tag == null ? 1 : 0;
    }

    @Implementation
    protected long RAToken_PBOC(byte[] money, int moneyLength, byte[] type, int typeLength, byte[] date, int dateLength,
                                byte[] time, int timeLength, byte[] counter, int counterLength) {
        // The missing-tag check comes before the cancel check, so a cancelled read on a
        // disconnected token reports 2001, not onCancel.
        if (tag == null) {
            listener.onError(2001);
            return 1;
        }
        if (cancelled) {
            listener.onCancel();
            return 1;
        }
        JSONObject card = card();
        String pan = card.getString("cardNo");
        // The track 2 string is the PAN, the separator D, expiry, service code and ten zeros, so
        // its length grows with the card number's length.
        String track2 = pan + "D" + card.getString("expired") + card.getString("serviceCode") + "0000000000";
        String amount = hex(money, moneyLength);
        // The first value is the 16-hex-digit cryptogram, which covers the PAN, amount, date, time
        // and counter, so a test can recompute it from the same inputs; a type of 02 gives 00
        // under 9C and any other type gives 31.
        String ic = tlv("9F26", cryptogram(pan + amount + hex(date, dateLength) + hex(time, timeLength) + hex(counter, counterLength)))
                + tlv("9F27", "80")
                + tlv("9F10", "07010103A00000010A010000000000")
                + tlv("9F37", hex(counter, counterLength) + "A5C3")
                + tlv("9F36", hex(counter, counterLength))
                + tlv("95", "0000000000")
                + tlv("9A", hex(date, dateLength))
                + tlv("9F21", hex(time, timeLength))
                + tlv("9C", hex(type, typeLength).equals("02") ? "00" : "31")
                + tlv("9F02", amount)
                + tlv("5F2A", "0156")
                + tlv("82", "7C00")
                + tlv("9F1A", "0156")
                + tlv("9F03", "000000000000")
                + tlv("9F33", "E0E1C8");
        // The fields go out in this order, and onReadFinish comes last, after every field has been
        // delivered.
        listener.onCardData("cardNo", pan);
        listener.onCardData("track2Data", track2);
        listener.onCardData("track2length", String.valueOf(track2.length()));
        listener.onCardData("track3", "");
        listener.onCardData("track3length", "0");
        listener.onCardData("needpin", card.getString("needPin"));
        listener.onCardData("icdata", ic);
        listener.onCardData("cardseqNo", card.getString("cardSeqNo"));
        listener.onCardData("expired", card.getString("expired"));
        listener.onReadFinish();
        return 0;
    }

    @Implementation
    protected void RAToken_Free() {
        listener = null;
    }

    @Implementation
    protected long RAToken_DisConnect() {
        tag = null;
        return 0;
    }

    @Implementation
    protected long RAToken_CancelReadTag() {
        cancelled = true;
        return 0;
    }

    private static String tlv(String tag, String value) {
        // The length is the value's hex length halved and printed in two hex digits, so an
        // even-length hex value is expected; for example tlv("9F27", "80") gives "9F270180".
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String hex(byte[] b, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so each byte gives exactly
            // two uppercase digits; for example {0x01, (byte) 0xA5} with len 2 gives "01A5". len
            // must not be larger than the array.
            s.append(String.format("%02X", b[i] & 0xFF));
        }
        return s.toString();
    }

    private static String cryptogram(String in) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(in.getBytes(StandardCharsets.US_ASCII));
            // Only the first 8 bytes of the 32-byte digest are kept, giving 16 hex digits, so its
            // TLV length is 08.
            return hex(d, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
