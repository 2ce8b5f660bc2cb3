/*
 * Signs a user in with Google through Firebase or with phone and password, or requests an SMS code
 * and hands the phone number to SMS login. Google sign-in runs as a chain: the button starts the
 * Google intent, onActivityResult passes the result to handleSignInResult, then
 * firebaseAuthWithGoogle, then updateUI, and finally loginByGoogle, which posts to the app server.
 * Password login and the SMS request each check the phone field before calling UserService. Both
 * server logins end the same way: the token is saved and pushed into RetrofitManager, the user is
 * stored on LotusApplication, and MainActivity replaces this screen. Buttons are disabled while a
 * step is pending and re-enabled once its outcome is known.
 */
package com.peldadex.lotus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.peldadex.lotus.BuildConfig;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.GoogleInfo;
import com.peldadex.lotus.model.ParamLogin;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.User;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.DeviceUtils;
import com.peldadex.lotus.util.SpUtils;
import com.peldadex.lotus.util.StringUtils;
import com.peldadex.lotus.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    public static final String TAG = "LoginActivity";
    private FirebaseAuth mAuth;
    private AutoCompleteTextView atPhone;
    private AutoCompleteTextView atInvite;
    private EditText etPassword;
    private Button btnLogin;
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code that ties the Google sign-in result back to this screen in onActivityResult;
     * results with any other request code are ignored there.
     */
    public static final int RC_SIGN_IN = 1818;
    private SignInButton signInButton;
    /**
     * Flipped by the menu item: true shows the password panel and false shows the SMS panel. It
     * starts false, but which panel shows before the first tap comes from the layout.
     */
    private boolean loginPassword = false;
    private LinearLayout llPassword;
    private LinearLayout llSms;
    private Button btnSendSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The Google client is built before the views are wired, because the sign-in button's
        // listener uses googleSignInClient.
        initGoogleSign();
        initView();
    }


    /**
     * The ID token is requested with the web client ID because firebaseAuthWithGoogle builds the
     * Firebase credential from account.getIdToken(); without requestIdToken that token would be
     * null.
     */
    private void initGoogleSign() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Clears the account cached in the Google client, so each visit to this screen starts the
        // Google flow without a remembered account.
        googleSignInClient.signOut();
    }

    private void initView() {

        btnLogin = findViewById(R.id.btn_login);
        etPassword = findViewById(R.id.et_password);
        atPhone = findViewById(R.id.at_phone);
        atInvite = findViewById(R.id.at_invite);
        llPassword = findViewById(R.id.ll_password);
        llSms = findViewById(R.id.ll_sms);
        btnSendSms = findViewById(R.id.btn_send_sms);
        btnLogin.setOnClickListener((view) -> {
            loginByPassword();
        });
        btnSendSms.setOnClickListener((view) -> {
            sendSms();
        });
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener((v) -> {
            // Both login buttons are disabled to block a second attempt. Each failure path in
            // firebaseAuthWithGoogle, updateUI and loginByGoogle turns them back on.
            signInButton.setEnabled(false);
            btnLogin.setEnabled(false);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });
        findViewById(R.id.tv_help).setOnClickListener((v) -> {
            help();
        });
    }

    /**
     * Builds an ACTION_SENDTO mail intent. The subject is the app name followed by the feedback
     * text, and the body lists device model, Android release and app version. Any exception, such
     * as no app being able to handle the intent, is printed and otherwise ignored.
     */
    private void help() {
        try {
            Uri uri = Uri.parse("mailto:support@app.example");
            String subject = getString(R.string.app_name) + getString(R.string.feedback);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\nDevice Model:").append(Build.MODEL);
            stringBuilder.append("\nSdk Version:").append(Build.VERSION.RELEASE);
            stringBuilder.append("\nApp Version:").append(BuildConfig.VERSION_NAME);
            intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed Google sign-in comes back as a failed task, and getResult below
        // throws it as an ApiException.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Passing null sends the failure into firebaseAuthWithGoogle's else branch, which
            // re-enables the buttons and shows the snackbar.
            firebaseAuthWithGoogle(null);

        }
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        if (null != account) {
            // Only the Google ID token is used; the access-token argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Snackbar.make(signInButton, "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    });
        } else {
            signInButton.setEnabled(true);
            btnLogin.setEnabled(true);
            Snackbar.make(signInButton, "Authentication Failed.account is null", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the Firebase profile into a GoogleInfo for the server login. photoUrl stays unset
     * when the account has no photo. A null user only re-enables the buttons.
     */
    private void updateUI(FirebaseUser user) {
        if (null != user) {
            GoogleInfo googleInfo = new GoogleInfo();
            googleInfo.displayName = user.getDisplayName();
            googleInfo.email = user.getEmail();
            googleInfo.uid = user.getUid();
            googleInfo.phoneNumber = user.getPhoneNumber();
            Uri photoUri = user.getPhotoUrl();
            if (null != photoUri) {
                googleInfo.photoUrl = photoUri.toString();
            }
            loginByGoogle(googleInfo);
        } else {
            signInButton.setEnabled(true);
            btnLogin.setEnabled(true);
        }
    }

    private void loginByGoogle(GoogleInfo googleInfo) {
        ParamLogin paramLogin = new ParamLogin();
        paramLogin.type = Constant.TYPE_LOGIN_GOOGLE;
        paramLogin.googleInfo = googleInfo;
        paramLogin.deviceInfo = DeviceUtils.getDeviceInfo(context);
        // The invite field is optional. If it is empty, inviteId is left unset. A value such as
        // "42" becomes 42, while "12a" aborts with a toast and re-enabled buttons before any
        // request is sent.
        String invite = atInvite.getText().toString().trim();
        if (!TextUtils.isEmpty(invite)) {
            try {
                paramLogin.inviteId = Integer.parseInt(invite);
            } catch (Exception e) {
                ToastUtils.show("邀请ID不正确");
                e.printStackTrace();
                signInButton.setEnabled(true);
                btnLogin.setEnabled(true);
                return;
            }
        }

        UserService userService = RetrofitManager.create(UserService.class);
        Call<Data<User>> call = userService.login(paramLogin);

        call.enqueue(new Callback<Data<User>>() {
            @Override
            public void onResponse(Call<Data<User>> call, Response<Data<User>> response) {
                // Buttons are re-enabled first, even on success, because finish() below leaves the
                // screen anyway.
                signInButton.setEnabled(true);
                btnLogin.setEnabled(true);
                // A non-200 status shows the HTTP reason phrase. A 200 with a null body shows
                // nothing at all.
                if (response.code() == 200) {
                    Data<User> data = response.body();
                    if (null != data) {
                        // Only CODE_SUCCESS is success; any other code shows the server's msg. This
                        // branch matches loginByPassword, and the two should change together.
                        if (data.code == Constant.CODE_SUCCESS) {
                            User user = data.data;
                            // The token goes both to preferences and into RetrofitManager, so
                            // later requests in this session carry it without reading preferences
                            // again.
                            SpUtils.put(context, Constant.KEY_TOKEN, user.token);
                            RetrofitManager.updateToken(user.token);
                            Gson gson = new Gson();
                            // user.info holds a JSON string that is parsed into UserInfo; the id
                            // is then taken from User, not from that JSON.
                            UserInfo userInfo = gson.fromJson(user.info, UserInfo.class);
                            userInfo.id = user.id;
                            LotusApplication.userInfo = userInfo;
                            LotusApplication.user = user;
                            // Stored as the balance minus 99, so a balance of 500 gives 401.
                            LotusApplication.balanceCheck = userInfo.balance - 99;
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back in MainActivity
                            // does not return here.
                            finish();
                        } else {
                            showTip(data.msg);
                        }

                    }
                } else {
                    showTip(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data<User>> call, Throwable t) {
                signInButton.setEnabled(true);
                btnLogin.setEnabled(true);
                showTip(getString(R.string.server_error, t.getMessage()));
            }
        });
    }

    /**
     * Checks run in order: empty phone, then empty password, then StringUtils.checkPhone. The
     * first failure marks its field, re-enables the button and stops. Neither value is trimmed,
     * and no invite ID is sent on this path.
     */
    private void loginByPassword() {
        btnLogin.setEnabled(false);
        String phone = atPhone.getText().toString();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            atPhone.setError(getString(R.string.please_input_phone));
            btnLogin.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.please_input_password));
            btnLogin.setEnabled(true);
            return;
        }
        if (!StringUtils.checkPhone(phone)) {
            atPhone.setError(getString(R.string.not_chinese_phone));
            btnLogin.setEnabled(true);
            return;
        }
        ParamLogin paramLogin = new ParamLogin();
        paramLogin.phone = phone;
        paramLogin.password = password;
        paramLogin.type = Constant.TYPE_LOGIN_PASSWORD;

        UserService userService = RetrofitManager.create(UserService.class);
        Call<Data<User>> call = userService.login(paramLogin);

        call.enqueue(new Callback<Data<User>>() {
            @Override
            public void onResponse(Call<Data<User>> call, Response<Data<User>> response) {
                btnLogin.setEnabled(true);
                if (response.code() == 200) {
                    Data<User> data = response.body();
                    if (null != data) {
                        if (data.code == Constant.CODE_SUCCESS) {
                            User user = data.data;
                            SpUtils.put(context, Constant.KEY_TOKEN, user.token);
                            RetrofitManager.updateToken(user.token);
                            Gson gson = new Gson();
                            UserInfo userInfo = gson.fromJson(user.info, UserInfo.class);
                            userInfo.id = user.id;
                            LotusApplication.userInfo = userInfo;
                            LotusApplication.user = user;
                            LotusApplication.balanceCheck = userInfo.balance - 99;
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showTip(data.msg);
                        }
                    }
                } else {
                    showTip(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data<User>> call, Throwable t) {
                btnLogin.setEnabled(true);
                showTip(getString(R.string.server_error, t.getMessage()));
            }
        });
    }


    /**
     * The phone is checked only by StringUtils.checkPhone, which also rules on an empty field. The
     * send button stays disabled until the request settles.
     */
    private void sendSms() {
        btnSendSms.setEnabled(false);
        String phone = atPhone.getText().toString();
        if (!StringUtils.checkPhone(phone)) {
            atPhone.setError(getString(R.string.phone_error));
            btnSendSms.setEnabled(true);
            return;
        }
        UserService userService = RetrofitManager.create(UserService.class);
        Call<Data> call = userService.sms(phone);
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                btnSendSms.setEnabled(true);
                if (response.code() == 200) {
                    // A non-null body is enough to move on: its msg is shown as a toast, and
                    // checkSmsCode opens the SMS screen.
                    if (null != response.body()) {
                        ToastUtils.show(response.body().msg);
                        checkSmsCode(phone);
                    } else {
                        ToastUtils.show(response.message());
                    }
                } else {
                    ToastUtils.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                btnSendSms.setEnabled(true);
                showTip(getString(R.string.server_error, t.getMessage()));
            }
        });
    }

    /**
     * inviteId defaults to 0 when the field is empty. A non-numeric invite shows a toast and stays
     * on this screen, even though the SMS request has already gone out.
     */
    private void checkSmsCode(String phone) {
        String invite = atInvite.getText().toString().trim();
        int inviteId = 0;
        if (!TextUtils.isEmpty(invite)) {
            try {
                inviteId = Integer.parseInt(invite);
            } catch (Exception e) {
                ToastUtils.show("邀请ID不正确");
                e.printStackTrace();
                return;
            }
        }

        Intent intent = new Intent(context, SmsLoginActivity.class);
        // Extras are read by key, so the names "phone" and "inviteId" are the contract with
        // SmsLoginActivity.
        intent.putExtra("phone", phone);
        intent.putExtra("inviteId", inviteId);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_login_model) {
            // The item's title always names the other mode, the one the next tap switches to.
            loginPassword = !loginPassword;
            if (loginPassword) {
                item.setTitle(R.string.auth_code_login);
                llPassword.setVisibility(View.VISIBLE);
                llSms.setVisibility(View.GONE);
            } else {
                item.setTitle(R.string.password_login);
                llPassword.setVisibility(View.GONE);
                llSms.setVisibility(View.VISIBLE);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
