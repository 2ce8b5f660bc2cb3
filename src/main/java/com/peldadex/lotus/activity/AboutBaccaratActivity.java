/*
 * Shows a static information screen: on creation it only inflates the about-baccarat layout on top
 * of the shared base activity setup.
 */
package com.peldadex.lotus.activity;

import android.os.Bundle;

import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;

public class AboutBaccaratActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_baccarat);
    }
}
