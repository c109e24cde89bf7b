// Stands in for the HX NFC SDK's internal hex helper com.hx.nfc.library.a.a_2.
package com.hx.nfc.library.a;

public class a_2 {

    /** "0A1b" -> {0x0A, 0x1B}; an odd trailing digit is ignored. */
    public static byte[] b(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
