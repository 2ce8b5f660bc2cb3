/*
 * Keeps one shared Toast so a new message replaces the text on screen instead of queuing another
 * toast. init must run before either show, or mToast is still null.
 */
package com.peldadex.lotus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast mToast;

    @SuppressLint("ShowToast")
    public static void init(Context context) {
        mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
    }

    /**
     * An int is read as a string resource ID, not as a number to display.
     */
    public static void show(int text) {
        mToast.setText(text);
        mToast.show();
    }

    public static void show(CharSequence text) {
        mToast.setText(text);
        mToast.show();
    }
}
