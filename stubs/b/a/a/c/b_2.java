// Stands in for the ObroTix NFC SDK's internal device/key helper b.a.a.c.b_2.
package b.a.a.c;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;

public class b_2 {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The device id sent as deviceId: the system's ANDROID_ID, "" when there is none. */
    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A fresh 16-character AES key (aKey) for one grant request. */
    public static String b() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
