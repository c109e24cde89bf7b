// Stands in for the ObroTix NFC SDK's internal package helper b.a.a.c.a_2.
package b.a.a.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Package utilities; b() is the app's signature part of configKey.
 */
public class a_2 {

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** MD5 of the app's signing certificate as upper-case hex, "" when it cannot be read. */
    public String b() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) {
                sb.append(String.format("%02X", x & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
