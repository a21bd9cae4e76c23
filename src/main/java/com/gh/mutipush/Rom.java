/*
 * Identifies the device maker by matching fixed names case-insensitively against
 * Build.MANUFACTURER or Build.BRAND, so a match on either field is enough.
 */
package com.gh.mutipush;

import android.os.Build;

// Tells the phone maker's system from Build.MANUFACTURER and Build.BRAND.
public class Rom {
    public static boolean isEmui() {
        return is("huawei") || is("honor");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isMiui() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String name) {
        // The literal is the receiver, so a null Build field yields false.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
