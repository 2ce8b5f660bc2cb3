/*
 * Stores and reads single values in one private SharedPreferences file named after the app's
 * package. When the context is null, every put does nothing and every getter returns a fixed
 * fallback of null, 0, 0.0 or false, ignoring the caller's default. Writes use apply, which
 * updates the in-memory copy at once and saves to disk in the background, so a read right after a
 * put sees the new value.
 */
package com.peldadex.lotus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Each put opens an editor, sets one key and applies it. A key written with one type and read
     * with another getter makes SharedPreferences throw ClassCastException.
     */
    public static void put(Context context, String key, String value) {
        if (null == context) {
            return;
        }
        // getSharedPreferences caches one instance per file name within the process, so every
        // method here works on the same shared copy.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, int value) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, float value) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * SharedPreferences has no double type, so the value is stored as the long with the same bit
     * pattern; for example 1.0 is stored as 4607182418800017408. Only getDouble turns it back into
     * a double, and getLong on the same key returns the raw long.
     */
    public static void put(Context context, String key, double value) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    public static void put(Context context, String key, long value) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, boolean value) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (null == context) {
            return null;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return setting.getString(key, defValue);
    }


    public static int getInt(Context context, String key, int defValue) {
        if (null == context) {
            return 0;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return setting.getInt(key, defValue);
    }


    public static float getFloat(Context context, String key, float defValue) {
        if (null == context) {
            return 0.0f;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return setting.getFloat(key, defValue);
    }


    public static double getDouble(Context context, String key, double defValue) {
        if (null == context) {
            return 0.0;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default goes through the same bit conversion, so a missing key comes back as exactly
        // defValue.
        return Double.longBitsToDouble(setting.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public static long getLong(Context context, String key, long defValue) {
        if (null == context) {
            return 0;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return setting.getLong(key, defValue);
    }


    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (null == context) {
            return false;
        }
        SharedPreferences setting = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return setting.getBoolean(key, defValue);
    }
}
