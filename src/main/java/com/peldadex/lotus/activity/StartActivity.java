/*
 * Handles the first screen after launch. A full-screen layout is applied before the content view.
 * Only once no permission is left to request do the config request and the token revalidation
 * start, side by side. Routing hangs on the token check alone, never on the config, and no screen
 * opens sooner than 1.5 seconds after routing begins. The token path fills the same user, userInfo
 * and balanceCheck fields of LotusApplication as the SMS login, so either entry leaves the app
 * with the same state.
 */
package com.peldadex.lotus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.AppConfig;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.ParamLogin;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.ConfigService;
import com.peldadex.lotus.net.User;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch screen. It asks for READ_PHONE_STATE until it is granted or denied for good, loads app
 * config, checks any stored token and routes to MainActivity or LoginActivity.
 */
public class StartActivity extends Activity {

    public static final String TAG = "StartActivity";
    /**
     * Captured when the activity is constructed and used as the context for SpUtils and toasts.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app's task already exists and the launcher icon starts this activity again, the
        // new copy finishes at once instead of running the launch flow a second time.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // 全屏初始化
        setFullScreenWindowLayout(getWindow());

        setContentView(R.layout.activity_start);

        checkAndRequestPermissions();
    }

    /**
     * 全屏显示，只要调用setContentView,在这之前调用
     *
     * @param window
     */
    public static void setFullScreenWindowLayout(Window window) {
        try {
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            int flagfullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // FLAG_FULLSCREEN hides the status bar, and the layout flags let content extend under
            // the system bars.
            window.setFlags(flagfullscreen, flagfullscreen);
            window.addFlags(flagTranslucentNavigation);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(option);
            // Setting the status bar colour needs API 21, so older versions keep the default bar
            // background.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                //适配刘海屏幕刘海区域显示内容
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }
        } catch (Exception e) {
            // Errors are only printed, so a failure in window setup still lets the screen load.
            e.printStackTrace();
        }
    }

    /**
     * Also re-run after every permission result but a denial for good, so routing only proceeds
     * once nothing is left to request.
     */
    private void checkAndRequestPermissions() {
        // Returns at most one entry, since READ_PHONE_STATE is the only permission checked.
        List<String> permissionList = checkPermissions();
        // Empty permission list means all permissions granted
        if (!permissionList.isEmpty()) {
            showPermissionDialog(permissionList);
        } else {
            // The config request runs alongside the token check, so LotusApplication.appConfig can
            // still be unset when the next screen opens.
            loadAppConfig();
            gotoLoginActivity();
        }
    }

    private void loadAppConfig() {
        RetrofitManager.create(ConfigService.class)
                .appConfig()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-200 config response is ignored silently and leaves appConfig as it
                        // was. Only a transport failure shows a toast.
                        if (response.code() == 200) {
                            String body = response.body();
                            // The body arrives as a raw JSON string and is parsed here. A null
                            // result keeps any earlier config.
                            AppConfig appConfig = new Gson().fromJson(body, AppConfig.class);
                            if (appConfig != null) {
                                LotusApplication.appConfig = appConfig;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(context, R.string.config_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showPermissionDialog(List<String> permissions) {
        // requestPermissions takes an array, and the answer comes back in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);

        ActivityCompat.requestPermissions(this, permissionArray, Constant.PERMISSION_REQUEST_CODE);
    }

    /**
     * @return 返回的List为需要申请但还未申请的权限列表
     */
    private ArrayList<String> checkPermissions() {
        ArrayList<String> permissionList = new ArrayList<>();
        boolean phoneStatePermission = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!phoneStatePermission) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        return permissionList;
    }

    /**
     * 从Sp中获取Token,发送网络请求,验证Token是否过期
     */
    private void gotoLoginActivity() {
        // The empty default means no token was ever stored, which leads straight to LoginActivity
        // after the delay.
        String token = SpUtils.getString(context, Constant.KEY_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            ParamLogin params = new ParamLogin();
            // The token login revalidates with the stored token alone, without phone or code.
            params.type = Constant.TYPE_LOGIN_TOKEN;
            params.token = token;

            // Recorded so the launch screen stays up for a minimum time before MainActivity opens.
            long startTime = System.currentTimeMillis();

            RetrofitManager.create(UserService.class)
                    .login(params)
                    .enqueue(new Callback<Data<User>>() {
                        @Override
                        public void onResponse(Call<Data<User>> call, Response<Data<User>> response) {
                            if (response.code() == 200) {
                                Data<User> body = response.body();
                                if (body != null) {
                                    if (body.code == Constant.CODE_SUCCESS) {
                                        User data = body.data;
                                        Log.d(TAG, "onResponse: " + data.info);
                                        UserInfo userInfo = new Gson().fromJson(data.info, UserInfo.class);
                                        userInfo.id = data.id;
                                        LotusApplication.userInfo = userInfo;
                                        LotusApplication.user = data;
                                        // The stored token is installed for later requests only
                                        // after the server has accepted it.
                                        RetrofitManager.updateToken(token);

                                        // For example, a balance of 500 gives 500 - 99 = 401,
                                        // matching the SMS login.
                                        LotusApplication.balanceCheck = userInfo.balance - 99L;

                                        long overTime = 1500L;
                                        // Two worked cases: a reply after 2000 ms exceeds 1500 and
                                        // opens MainActivity at once, while a reply after 400 ms
                                        // waits a further full 1500 ms, so MainActivity opens
                                        // about 1900 ms after the request.
                                        long current = System.currentTimeMillis() - startTime;
                                        if (current > overTime) {
                                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            // Finishing keeps the launch screen out of the back
                                            // stack.
                                            finish();
                                        } else {
                                            new Handler().postDelayed(() -> {
                                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }, overTime);
                                        }

                                    } else {
                                        // Any other code, a non-200 status and a network failure all
                                        // lead to login. A 200 with a null body leads nowhere.
                                        jumpToLoginDelay();
                                    }
                                }
                            } else {
                                jumpToLoginDelay();
                            }
                        }

                        @Override
                        public void onFailure(Call<Data<User>> call, Throwable t) {
                            jumpToLoginDelay();
                        }
                    });
        } else {
            jumpToLoginDelay();
        }
    }

    private void jumpToLoginDelay() {
        // Holds the launch screen for 1.5 seconds before LoginActivity opens, then finishes so
        // Back does not return here.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(StartActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's own request code re-runs the check. A denial the system will not ask
        // about again leaves nothing to request, so the app goes on without the permission.
        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {//申请权限的
            // Only the first result is checked, which matches the single permission requested. A
            // grant, a denial that may still be asked again, or an empty result all go back to
            // checkAndRequestPermissions. After a grant it finds nothing to request and routes on,
            // and after such a denial it asks again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                loadAppConfig();
                gotoLoginActivity();
            } else {
                checkAndRequestPermissions();
            }
        }
    }
}
