/*
 * Shows the user's invite ID and lets the user share an invite text through the system chooser.
 * When userInfo.invite is above zero, it offers to claim a reward of 2,000,000 chips per invite.
 * Claiming sends an update request of the invite-reward type, and on success the returned balance
 * replaces the stored one. A network failure shows an error and closes the screen.
 */
package com.peldadex.lotus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.ParamUpdateUser;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.StringUtils;
import com.peldadex.lotus.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
    }

    private void initView() {
        TextView tvInviteCode = findViewById(R.id.tv_invite_code);
        tvInviteCode.setText("您的邀请ID:" + LotusApplication.user.id);

        Button btnInvite = findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(view -> sendInvite());

        if (LotusApplication.userInfo.invite > 0) {
            // The reward grows linearly with the invite count; e.g. 3 invites give 6,000,000.
            long reward = LotusApplication.userInfo.invite * 2000000;
            // Shown on each open while invite is positive; the negative button only dismisses,
            // leaving the reward for later.
            new AlertDialog.Builder(context)
                    .setTitle("领奖提醒")
                    .setMessage("您可领取" + StringUtils.showNumber(reward) + "筹码,是否要现在领取?")
                    .setPositiveButton("现在领取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            receiveInviteReward();
                        }
                    })
                    .setNegativeButton("下次再领", null)
                    .show();
        }
    }

    private void receiveInviteReward() {
        ParamUpdateUser paramUpdateUser = new ParamUpdateUser();
        // Only the type field is filled in before the request is sent.
        paramUpdateUser.type = Constant.TYPE_UPDATE_INVITE_REWARD;
        RetrofitManager
                .create(UserService.class)
                .update(paramUpdateUser)
                .enqueue(new Callback<Data<String>>() {
                    @Override
                    public void onResponse(Call<Data<String>> call, Response<Data<String>> response) {
                        // Responses other than HTTP 200 are dropped with no message.
                        if (response.code() == 200) {
                            Data<String> data = response.body();
                            if (null == data) {
                                ToastUtils.show(response.message());
                            } else if (data.code != Constant.CODE_SUCCESS) {
                                ToastUtils.show(data.msg);
                            } else {
                                // On success data.data is the new balance as a numeric string.
                                long balance = Long.parseLong(data.data);
                                LotusApplication.userInfo.balance = balance;
                                // Keeps balanceCheck 99 below the new balance, the same relation
                                // GameShopActivity sets after a purchase.
                                LotusApplication.balanceCheck = LotusApplication.userInfo.balance - 99;
                                ToastUtils.show("领取成功，当前筹码为:" + StringUtils.showNumber(balance));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<String>> call, Throwable t) {
                        // Both the button and any dismissal lead to finish, so the screen closes
                        // however the dialog goes away.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle(R.string.error_message)
                                .setMessage(R.string.server_error_finish)
                                .setPositiveButton(R.string.sure, (dialogInterface, which) -> {
                                    finish();
                                }).create();
                        dialog.show();
                        dialog.setOnDismissListener(dialogInterface -> {
                            finish();
                        });
                    }
                });
    }

    private void sendInvite() {
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the target app; the
        // text carries the invite ID and download links.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "我的邀请ID:" + LotusApplication.user.id + "\n送你2,000,000筹码,快来和我一起体验吹和顶吧!\n" +
                        "Google Play: https://play.google.com/store/apps/details?id=com.peldadex.lotus\n" +
                        "大陆下载:http://download.example/lotus");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

}
