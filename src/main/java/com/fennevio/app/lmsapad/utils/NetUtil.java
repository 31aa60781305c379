/*
 * Returns the same constant support address on every call, whatever Context is passed.
 */
package com.fennevio.app.lmsapad.utils;

import android.content.Context;

public class NetUtil {
    private static final String SUPPORT_URL = "https://support.example.com/";

    /**
     * The address the "Ask" support link on the home page opens.
     */
    public static String getLenovoUrl(Context context) {
        return SUPPORT_URL;
    }
}
