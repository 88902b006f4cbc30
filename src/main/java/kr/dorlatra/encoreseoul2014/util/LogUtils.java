/*
 * Thin wrappers over android.util.Log; the tag is the class's simple name, for example "Festival"
 * for Festival.class.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.util.Log;

/**
 * Log helpers: one tag per class, debug and error lines under it.
 */
public class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
