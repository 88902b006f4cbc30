/*
 * Static helpers that read device identifiers: a telephony-derived number and the Settings.Secure
 * ANDROID_ID string.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class LoginUtils {
    /**
     * get the phone number from the telephony service, falling back to the SIM serial number
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telemamanger.getLine1Number();
        // TextUtils.isEmpty treats both a null and a zero-length line number as missing, so either
        // case falls back to the SIM serial.
        if(TextUtils.isEmpty(number)) {
        	return telemamanger.getSimSerialNumber();
        }
        return number;
    }

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from the secure settings provider through the content resolver; no
        // TelephonyManager is involved.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
