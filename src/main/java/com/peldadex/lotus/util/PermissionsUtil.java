/*
 * Runs an action at once when every listed permission is already granted. Otherwise it requests
 * all of them under requestCode and does not run the action here, so the activity's
 * permission-result callback must handle it.
 */
package com.peldadex.lotus.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peldadex.lotus.model.Action;

public class PermissionsUtil {

    public static void request(Activity context, String[] permissions, int requestCode, Action action) {
        boolean allPermission = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                allPermission=false;
                // One missing permission is enough to need a request, so the check stops early.
                break;
            }
        }

        if (allPermission) {
            action.action();
        } else {
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        }
    }
}
