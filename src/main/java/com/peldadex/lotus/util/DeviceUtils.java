/*
 * Gathers identifying details about the device: its Android ID, a hardware serial, and a
 * DeviceInfo snapshot filled from the Build constants. Lookups that can fail are wrapped so they
 * return an empty string instead of throwing.
 */
package com.peldadex.lotus.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.peldadex.lotus.model.DeviceInfo;

public class DeviceUtils {

    /**
     * Reads the Settings.Secure ANDROID_ID; any exception is printed and the empty-string default
     * is returned.
     */
    public static String getAndroidId(Context context) {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidID;
    }

    /**
     * @return 硬件序列号
     */
    private static String getSerial() {
        String serial = "";
        try {
            // Build.getSerial exists only from API 26 (O) on, so below that the serial stays
            // empty; on newer systems it can throw SecurityException without the phone-state
            // permission, and the catch then also leaves it empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Copies static Build fields, which need no permission, and adds the Android ID, the only
     * value here that needs the context.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.device = Build.DEVICE;
        deviceInfo.os = "Android";
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.osApiVersion = Build.VERSION.SDK_INT;
        deviceInfo.rom = Build.DISPLAY;
        deviceInfo.manufacture = Build.MANUFACTURER;
        deviceInfo.model = Build.MODEL;
        deviceInfo.product = Build.PRODUCT;
        deviceInfo.type = Build.TYPE;
        deviceInfo.brand = Build.BRAND;
        deviceInfo.id = Build.ID;
        deviceInfo.hardware = Build.HARDWARE;
        deviceInfo.fingerprint = Build.FINGERPRINT;
        deviceInfo.tags = Build.TAGS;
        deviceInfo.host = Build.HOST;
        deviceInfo.user = Build.USER;
        deviceInfo.board = Build.BOARD;
        deviceInfo.time = Build.TIME;
        deviceInfo.cpuAbi = Build.CPU_ABI;
        deviceInfo.androidId = getAndroidId(context);
        return deviceInfo;
    }
}
