// Stand-in for the Tencent statistics SDK's StatConfig class: debug switch.
package com.tencent.stat;

import android.util.Log;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
        // This stub only logs, and the setting changes nothing.
        Log.i(StatService.TAG, "setDebugEnable " + enable);
    }
}
