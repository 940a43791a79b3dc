// Stand-in for com.c.a.a_2 (an obfuscated logging helper): writes to android.util.Log.
package com.c.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "a_2";

    public static void a(Object value) {
        Log.d(TAG, String.valueOf(value));
    }

    public static void a() {
        Log.d(TAG, "event");
    }
}
