/*
 * Passes debug messages straight to Android's Log.d.
 */
package myapp;

import android.util.Log;

public class Mylog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
