/*
 * Verbose logcat output under a fixed tag, gated by BaseHttpConstant.LOG; null messages are
 * skipped.
 */
package shop.ganyou.http;

import android.util.Log;

public final class Logger {

    private static final String TAG = "com.ecol.http";

    public final static void log(Object msg) {
        if (!BaseHttpConstant.LOG || msg == null) {
            return;
        }
        Log.v(TAG, msg.toString());
    }
}
