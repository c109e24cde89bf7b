// Stands in for the HX NFC SDK's internal class com.hx.nfc.library.adapter.a_2 (the built-in NFC
// reader behind RADevice).
package com.hx.nfc.library.adapter;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

/**
 * The phone's own NFC reader: an ISO 14443-4 (IsoDep) link to the card in a tag intent.
 * Returns 0 for success and 1 for failure; transmitting returns the reply length instead.
 */
public class a_2 {

    private IsoDep isoDep;

    public static a_2 a() {
        return new a_2();
    }

    /** Connects to the card carried by the intent's NfcAdapter.EXTRA_TAG. */
    public int a(Intent intent) {
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep dep = tag == null ? null : IsoDep.get(tag);
        if (dep == null) {
            return 1;
        }
        try {
            dep.connect();
            dep.setTimeout(5000);
            isoDep = dep;
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Closes the link. */
    public int b() {
        if (isoDep == null) {
            return 1;
        }
        try {
            isoDep.close();
            return 0;
        } catch (IOException e) {
            return 1;
        } finally {
            isoDep = null;
        }
    }

    /**
     * Sends the first sendLen bytes of send as one APDU and copies the reply (data and status
     * word) into recv. Returns the reply length, or 1 if nothing could be exchanged.
     */
    public int a(byte[] send, int sendLen, byte[] recv, int recvMax) {
        if (isoDep == null || !isoDep.isConnected()) {
            return 1;
        }
        try {
            byte[] reply = isoDep.transceive(Arrays.copyOf(send, sendLen));
            if (reply == null || reply.length < 2 || reply.length > recvMax) {
                return 1;
            }
            System.arraycopy(reply, 0, recv, 0, reply.length);
            return reply.length;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Releases the reader. */
    public void c() {
        if (isoDep != null) {
            b();
        }
    }
}
