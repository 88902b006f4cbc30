/*
 * Shows toasts through one static slot: each new toast cancels the previous one before showing, so
 * they do not queue up. The resource-id and duration-named overloads all funnel into toast.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    /**
     * Most recent toast shown through this class; the next toast call and cancel act on it.
     */
    private static Toast lastToast;

    public static void toast(Context context, String message, int duration) {
        if(lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, message, duration);
        lastToast.show();
    }

    public static void toastShort(Context context, int messageResourceId) {
        // Resolves the string resource with the given context, then delegates to the String
        // overload.
        toastShort(context, context.getString(messageResourceId));
    }
    public static void toastLong(Context context, int messageResourceId) {
        toastLong(context, context.getString(messageResourceId));
    }
    
    public static void toastShort(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }
    public static void toastLong(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }
    
    public static void cancel() {
        if(lastToast != null) {
            lastToast.cancel();
        }
    }

}
