// Stands in for the ObroTix NFC SDK's internal AES helper b.a.a.c.d.
package b.a.a.c;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB/PKCS5Padding with Base64 (no line breaks) text. The key is the UTF-8 bytes of the
 * key string, zero-padded or cut to 16 bytes.
 */
public class d {

    private static final String TAG = "ObroTix";

    /** Encrypts plain with key; null if it cannot. */
    public static String b(String key, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "aes encrypt failed", e);
            return null;
        }
    }

    /** Decrypts Base64 text made by b with the same key; null if it cannot. */
    public static String a(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key));
            byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "aes decrypt failed", e);
            return null;
        }
    }

    private static SecretKeySpec key(String key) {
        byte[] raw = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(Arrays.copyOf(raw, 16), "AES");
    }
}
