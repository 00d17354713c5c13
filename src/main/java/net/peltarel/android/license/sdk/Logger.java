/*
 * Wraps android.util.Log behind constant flags. Debug and warning calls need LOGGABLE and DEBUG,
 * and error calls need LOGGABLE and ERROR. With all three flags false as set, every method returns
 * without logging. Overloads without a tag use the fixed TAG.
 */
package net.peltarel.android.license.sdk;

import android.util.Log;

final class Logger {

    private static final String TAG = "LicenseToolkit";

    // debug flag
    private static final boolean DEBUG = false;
    // error flag
    private static final boolean ERROR = false;
    // loggable flag
    private static final boolean LOGGABLE = false;

    public static final void logd(String msg) {
        if (LOGGABLE && DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static final void logd(String tag, String msg) {
        if (LOGGABLE && DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Warnings are gated by DEBUG, not ERROR, so they appear only when debug logging is on.
     */
    public static final void logw(String tag, String msg) {
        if (LOGGABLE && DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static final void loge(String msg) {
        if (LOGGABLE && ERROR) {
            Log.e(TAG, msg);
        }
    }

    public static final void loge(String tag, String msg) {
        if (LOGGABLE && ERROR) {
            Log.e(tag, msg);
        }
    }

    public static final void loge(String msg, Throwable tr) {
        if (LOGGABLE && ERROR) {
            Log.e(TAG, msg, tr);
        }
    }

    public static final void loge(String tag, String msg, Throwable tr) {
        if (LOGGABLE && ERROR) {
            Log.e(tag, msg, tr);
        }
    }

}
