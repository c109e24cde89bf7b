// Stand-in for Toasty (es.dmoral.toasty, not served by any registry): the info/error toasts the
// app shows, as plain android.widget.Toast (short duration), returned unshown like Toasty does.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
