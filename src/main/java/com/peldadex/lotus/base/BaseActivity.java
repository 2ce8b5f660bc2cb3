/*
 * Base for AppCompat screens. It turns on the action bar's Up button, forces a fixed font scale
 * and density whenever resources are fetched, and shows messages in a single reusable dialog.
 */
package com.peldadex.lotus.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses pass this to dialogs, toasts and helpers that need a context.
     */
    protected Context context = this;
    protected ActionBar mActionBar;
    /**
     * Holds the dialog last shown by showTip so that the next tip can dismiss it.
     */
    protected AlertDialog lastShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            Configuration configuration = res.getConfiguration();
            int width = res.getDisplayMetrics().widthPixels;
            // A width of 720 px gives 270 dpi and any other width gives 408, and fontScale is
            // pinned to 0.85. The configuration is rewritten only when either value differs, so a
            // 1080 px screen at 440 dpi is set to 408.
            int targetDensityDpi = width == 720 ? 270 : 408;
            if (configuration.fontScale != 0.85f || configuration.densityDpi != targetDensityDpi) {
                configuration.fontScale = 0.85f;
                configuration.densityDpi = targetDensityDpi;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    protected void showTip(String msg) {
        try {
            // Dismissing the previous dialog keeps at most one tip on screen.
            if (lastShow != null && lastShow.isShowing()) {
                lastShow.dismiss();
            }
            lastShow = new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .show();
        } catch (Exception e) {
            // If building or showing the dialog throws, a fixed toast appears instead of the
            // message.
            Toast.makeText(context, "出现异常，请联系客服", Toast.LENGTH_SHORT).show();
        }

    }
}
