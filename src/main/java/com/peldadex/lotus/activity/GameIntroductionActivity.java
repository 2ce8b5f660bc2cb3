/*
 * Shows the game introduction screen; a long press on the contact image copies a fixed support
 * contact ID to the clipboard and confirms it with a toast.
 */
package com.peldadex.lotus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.util.ToastUtils;

public class GameIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_introduction);
        initView();
    }

    private void initView() {
        ImageView ivWx = findViewById(R.id.iv_wx);
        ivWx.setOnLongClickListener(view -> {
            copyWxId();
            // Returning false leaves the long click unconsumed, so other long-click handling on
            // the view can still run.
            return false;
        });
    }

    private void copyWxId() {
        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (null != clipboard) {
            // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
            ClipData clip = ClipData.newPlainText("客服微信", "cs_helper01");
            // 把数据集设置（复制）到剪贴板
            clipboard.setPrimaryClip(clip);
            ToastUtils.show("复制成功");
        }
    }
}
