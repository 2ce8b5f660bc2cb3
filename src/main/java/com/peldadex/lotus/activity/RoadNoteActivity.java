/*
 * Opens an empty screen: onCreate only runs BaseActivity's setup and sets no layout.
 */
package com.peldadex.lotus.activity;

import android.os.Bundle;

import com.peldadex.lotus.base.BaseActivity;

public class RoadNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
