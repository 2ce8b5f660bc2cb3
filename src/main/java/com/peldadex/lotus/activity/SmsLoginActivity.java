/*
 * Completes a phone login with an SMS code. It shows which number the code went to, runs a
 * 60-second resend countdown, and submits the code as soon as the code view reports complete
 * input. A successful login stores the token in SpUtils and in RetrofitManager, fills the static
 * user fields of LotusApplication and opens MainActivity. Failures appear as a dialog through
 * showTip. The phone number and optional invite id arrive as intent extras, and both the login and
 * the resend request reuse them.
 */
package com.peldadex.lotus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.ParamLogin;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.User;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.DeviceUtils;
import com.peldadex.lotus.util.SpUtils;
import com.peldadex.lotus.util.ToastUtils;
import com.peldadex.lotus.view.VerifyCodeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsLoginActivity extends BaseActivity {

    private TextView tvPhoneSms;
    private TextView tvResend;
    private VerifyCodeView etAuthCode;

    /**
     * Set once from the "phone" intent extra in initData and reused by loginSms and sendSms.
     */
    private String phone;
    /**
     * Defaults to 0 when the intent carries no "inviteId" extra.
     */
    private int inviteId;
    /**
     * Started in initView, restarted by each resend and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_sms);

        // initView must run first, because initData writes into tvPhoneSms, which is only looked
        // up there.
        initView();
        initData();
    }

    private void initData() {
        phone = getIntent().getStringExtra("phone");
        inviteId = getIntent().getIntExtra("inviteId", 0);
        tvPhoneSms.setText(getString(R.string.auth_code_sent, phone));
    }

    private void initView() {
        tvPhoneSms = findViewById(R.id.tv_phone_sms);
        tvResend = findViewById(R.id.tv_resend);
        etAuthCode = findViewById(R.id.et_auth_code);

        // Counts 60 seconds in 1-second ticks and starts right away, so resending is blocked for
        // the first minute after the screen opens.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvResend.setEnabled(false);
                // Shows whole seconds left. For example, 42300 ms remaining gives 42300 / 1000 =
                // 42, shown as "42s", because integer division drops the remainder.
                tvResend.setText(getString(R.string.auth_code_can_resend, (millisUntilFinished / 1000) + "s"));
                tvResend.setTextColor(getResources().getColor(R.color.colorGray));
            }

            @Override
            public void onFinish() {
                // Resend is re-enabled only once the countdown runs out.
                tvResend.setEnabled(true);
                tvResend.setText(R.string.auth_code_resend);
                tvResend.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }.start();

        tvResend.setOnClickListener(view -> sendSms());

        etAuthCode.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Fires as soon as the code view reports complete input, so the login request goes
                // out without a separate submit step.
                String editContent = etAuthCode.getEditContent();
                loginSms(editContent);
            }

            @Override
            public void invalidContent() {
            }
        });
    }

    private void loginSms(String sms) {
        ParamLogin paramLogin = new ParamLogin();
        // The SMS login sends phone and authCode. StartActivity sends a stored token instead.
        paramLogin.type = Constant.TYPE_LOGIN_SMS;
        paramLogin.phone = phone;
        paramLogin.inviteId = inviteId;
        paramLogin.authCode = sms;
        paramLogin.deviceInfo = DeviceUtils.getDeviceInfo(context);

        RetrofitManager.create(UserService.class)
                .login(paramLogin)
                .enqueue(new Callback<Data<User>>() {
                    @Override
                    public void onResponse(Call<Data<User>> call, Response<Data<User>> response) {
                        // Success requires HTTP 200, a non-null body and body.code CODE_SUCCESS. A
                        // 200 with a null body shows nothing.
                        if (response.code() == 200) {
                            Data<User> body = response.body();
                            if (body != null) {
                                if (body.code == Constant.CODE_SUCCESS) {
                                    User data = body.data;
                                    // Saving the token under KEY_TOKEN lets StartActivity log in
                                    // with it on the next launch, and updateToken makes later
                                    // requests in this session carry it.
                                    SpUtils.put(context, Constant.KEY_TOKEN, data.token);
                                    RetrofitManager.updateToken(data.token);

                                    // data.info holds the profile as a JSON string, and its id is
                                    // taken from data.id instead.
                                    UserInfo userInfo = new Gson().fromJson(data.info, UserInfo.class);
                                    userInfo.id = data.id;
                                    LotusApplication.userInfo = userInfo;
                                    LotusApplication.user = data;
                                    // Derived from the balance. For example, a balance of 150
                                    // gives 150 - 99 = 51, and StartActivity computes it the same
                                    // way.
                                    LotusApplication.balanceCheck = userInfo.balance - 99;

                                    Intent intent = new Intent(SmsLoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so Back
                                    // from MainActivity does not return to code entry.
                                    finish();
                                } else {
                                    showTip(body.msg);
                                }
                            }
                        } else {
                            // For a non-200 status the dialog shows the HTTP reason phrase.
                            showTip(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<User>> call, Throwable t) {
                        showTip(getString(R.string.server_error, t.getMessage()));
                    }
                });

    }

    private void sendSms() {
        // Restarting the timer before the request resets the 60-second wait and disables the
        // resend link again from its next tick.
        timer.start();
        RetrofitManager.create(UserService.class)
                .sms(phone)
                .enqueue(new Callback<Data>() {
                    @Override
                    public void onResponse(Call<Data> call, Response<Data> response) {
                        // The server's msg or the HTTP reason is toasted whatever the outcome, and
                        // nothing here changes the screen state.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ToastUtils.show(response.body().msg);
                            } else {
                                ToastUtils.show(response.message());
                            }
                        } else {
                            ToastUtils.show(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<Data> call, Throwable t) {
                        ToastUtils.show(t.getLocalizedMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the callbacks no longer touch views of a destroyed activity.
        timer.cancel();
    }
}
