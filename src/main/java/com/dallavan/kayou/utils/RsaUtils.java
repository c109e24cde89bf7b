/*
 * Encrypts a string with one fixed RSA public key and returns the ciphertext as upper-case hex,
 * two characters per byte. Each call rebuilds the key and the cipher from the embedded Base64
 * string, so no state is shared between calls.
 */
package com.dallavan.kayou.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (RSA/ECB/PKCS1Padding, 1024-bit) encryption of the card PIN with the server's public key.
 * The result is upper-case hex.
 */
public class RsaUtils {

    /** The server's public key, X.509 (SubjectPublicKeyInfo) DER in Base64. */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDATO02AOQIrWKIC+Y1FRU5+fxiKzb1O6+peWvfA5vn7JXhEIHx7NT65Q4Ngc+vgS8VqBLka5+Y/jMiLTtsCcLSGZ8HFt+nPHymCAfSqfmWij7AWer99lHRmjGOK627HJtqwj1qGBKu7ZLRwTEQXGucwDhM/Nd5esNLFO5xbZFxKwIDAQAB";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private RsaUtils() {
    }

    public static String encodeHexStr(String data) throws Exception {
        // A failure to decode the Base64 or to parse the key surfaces as the declared Exception.
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding adds random bytes, so the same input gives different output on each call.
        // Input too long for the key makes doFinal throw.
        byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[out.length * 2];
        for (int i = 0; i < out.length; i++) {
            // The mask is needed because a byte is signed. For 0xA5 (-91), -91 >> 4 is -6, and &
            // 0x0F turns that into 10, which is 'A'. The low nibble gives 5, so the pair is "A5".
            hex[i * 2] = HEX[(out[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[out[i] & 0x0F];
        }
        return new String(hex);
    }
}
