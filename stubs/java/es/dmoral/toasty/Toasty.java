/* Stand-in for Toasty (not served here): each method returns a plain short Toast with the text;
 * the caller calls show(). */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return make(context, message);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message);
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message);
    }

    public static Toast warning(Context context, int messageRes) {
        return make(context, context.getString(messageRes));
    }

    public static Toast error(Context context, CharSequence message) {
        return make(context, message);
    }

    private static Toast make(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
