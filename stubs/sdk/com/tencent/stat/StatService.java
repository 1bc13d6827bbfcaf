// Stand-in for the Tencent statistics SDK's StatService class: logs custom events instead of reporting them.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
    static final String TAG = "StatService";

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.i(TAG, "trackCustomEvent " + eventId + " " + Arrays.toString(args));
    }
}
