/*
 * Lets the signed-in user view and edit their profile (avatar, nickname, gender, birthday, casino,
 * password), send feedback, open the invite screen and log out. Each edit builds a ParamUpdateUser
 * tagged with a type constant and sends it through updateUserInfo. On a success response,
 * updateUserInfo writes the new value into the shared LotusApplication.userInfo or
 * LotusApplication.user object and refreshes the matching row. After each successful update,
 * checkInfoReward runs; once avatar, gender, birthday and casino are all filled and no reward is
 * recorded, it submits a reward update that raises the balance. An avatar change runs as a chain:
 * storage permission, gallery pick (request 6666), system crop (request 9999), save to a local
 * JPEG, upload, then an avatar update with the path the server returns.
 */
package com.peldadex.lotus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.peldadex.lotus.BuildConfig;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.ParamUpdateUser;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.PermissionsUtil;
import com.peldadex.lotus.util.SpUtils;
import com.peldadex.lotus.util.ToastUtils;
import com.peldadex.lotus.view.SettingView;
import com.peldadex.lotus.view.VerifyCodeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改用户信息
 */
public class EditInfoActivity extends BaseActivity {
    public static final String TAG = "EditInfoActivity";
    /**
     * Holds the activity as a plain Activity so the permission helper can be given it from inside
     * the click lambda.
     */
    private Activity activity = this;
    /**
     * Tip banner that stays visible while no profile-completion reward is recorded and is hidden
     * once the reward update succeeds.
     */
    private TextView tvTip;
    /**
     * Settings rows; each one opens its own dialog or screen through the click handlers wired in
     * initView.
     */
    private SettingView svAvatar;
    private SettingView svNickname;
    private SettingView svGender;
    private SettingView svBirthday;
    private SettingView svCasino;
    private SettingView svPassword;
    private SettingView svFeedback;
    private SettingView svInvite;
    private Button btnLogout;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
        initData();
    }

    /**
     * Fills the rows from the cached profile; initView must run first so the view fields are
     * already bound, and LotusApplication.userInfo is read without a null check.
     */
    private void initData() {
        UserInfo userInfo = LotusApplication.userInfo;
        // An empty infoReward means the reward has not been granted yet, so the tip is shown.
        tvTip.setVisibility(TextUtils.isEmpty(userInfo.infoReward) ? View.VISIBLE : View.GONE);
        svNickname.setValue(userInfo.nickname);
        svGender.setValue(userInfo.gender);
        svBirthday.setValue(userInfo.birthday);
        svCasino.setValue(userInfo.casino);

        loadAvatar();

        // The password row shows the "not set" hint only when a user object exists and its
        // password is empty; when no user object is cached it takes the "has been set" branch.
        if (LotusApplication.user != null && TextUtils.isEmpty(LotusApplication.user.password)) {
            svPassword.setHint(getString(R.string.not_set));
        } else {
            svPassword.setValue(getString(R.string.has_been_set));
        }
    }

    /**
     * Binds views and wires click handlers only; no network request starts here.
     */
    private void initView() {
        tvTip = findViewById(R.id.tv_tip);
        svAvatar = findViewById(R.id.sv_avatar);
        svNickname = findViewById(R.id.sv_nickname);
        svGender = findViewById(R.id.sv_gender);
        svBirthday = findViewById(R.id.sv_birthday);
        svCasino = findViewById(R.id.sv_casino);
        svPassword = findViewById(R.id.sv_password);
        svFeedback = findViewById(R.id.sv_feedback);
        svInvite = findViewById(R.id.sv_invite);
        // The invite and feedback rows act as plain links, so their value text is hidden.
        svInvite.setValueGone(true);
        btnLogout = findViewById(R.id.btn_logout);
        tvVersion = findViewById(R.id.tv_version);
        // Version label joins the app name and BuildConfig.VERSION_NAME with a space, e.g. "<app
        // name> 1.0.7".
        tvVersion.setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

        svNickname.setValue(LotusApplication.userInfo.nickname);

        svFeedback.setValueGone(true);
        svFeedback.setLineGone();

        // Avatar change first asks for write-storage permission and passes changeAvatar to run; if
        // the system dialog is shown instead, onRequestPermissionsResult calls changeAvatar when
        // it is granted.
        svAvatar.setOnClickListener(v ->
                PermissionsUtil.request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constant.PERMISSION_REQUEST_CODE, this::changeAvatar));
        svNickname.setOnClickListener(v -> changeNickname());
        svGender.setOnClickListener(v -> changeGender());
        svBirthday.setOnClickListener(v -> changeBirthday());
        svCasino.setOnClickListener(v -> changeCasino());
        svPassword.setOnClickListener(v -> changePassword());
        svFeedback.setOnClickListener(v -> feedback());
        svInvite.setOnClickListener(view -> startActivity(new Intent(context, InviteActivity.class)));
        // Logout asks for confirmation first; the cancel button only closes the dialog.
        btnLogout.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout, (dialog, which) -> logout())
                .setNegativeButton(R.string.cancel, null).show());
    }

    /**
     * Shows a text-input dialog; the text is sent only when the positive button is pressed.
     */
    private void feedback() {
        View feedback = View.inflate(context, R.layout.layout_dialog_edittext, null);
        EditText editText = feedback.findViewById(R.id.edit_text_view);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.feedback_message)
                .setView(feedback)
                .setPositiveButton(R.string.sure, (dialog1, which) ->
                        sendFeedback(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Focus is requested in the show listener because the edit text has no window before the
        // dialog is shown.
        dialog.setOnShowListener(dialog1 -> {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        });
        dialog.show();
    }

    /**
     * Empty messages and any message longer than 118 characters are dropped here without a toast
     * or request.
     */
    private void sendFeedback(String message) {
        if (TextUtils.isEmpty(message)) return;
        if (message.length() > 118) return;
        RetrofitManager.create(UserService.class).feedback(message).enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // Success shows the server message as a toast; a non-success code shows a dialog
                // titled with the server message and holding the wx drawable; an empty body or
                // non-200 status shows the HTTP status message.
                if (response.code() == 200) {
                    Data body = response.body();
                    if (body != null) {
                        if (body.code == Constant.CODE_SUCCESS) {
                            ToastUtils.show(body.msg);
                        } else {
                            ImageView view = new ImageView(context);
                            view.setImageResource(R.drawable.wx);
                            new AlertDialog.Builder(context).setTitle(body.msg).setView(view).show();
                        }
                    } else {
                        ToastUtils.show(response.message());
                    }
                } else {
                    ToastUtils.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtils.show(t.getMessage());
            }
        });
    }

    /**
     * Logs out on the server first; local session data is cleared only on a success code, so any
     * failure leaves the user signed in and the screen open.
     */
    private void logout() {
        RetrofitManager.create(UserService.class).logout().enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                if (response.code() == 200) {
                    Data body = response.body();
                    if (body != null) {
                        if (body.code == Constant.CODE_SUCCESS) {
                            // Clears both cached user objects and stores empty strings for the
                            // token and last game before finishing, so later screens find no
                            // session.
                            LotusApplication.user = null;
                            LotusApplication.userInfo = null;
                            SpUtils.put(context, Constant.KEY_TOKEN, "");
                            SpUtils.put(context, Constant.KEY_LAST_GAME, "");
                            EditInfoActivity.this.finish();
                        } else {
                            ToastUtils.show(body.msg);
                        }
                    } else {
                        ToastUtils.show(response.message());
                    }
                } else {
                    ToastUtils.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                ToastUtils.show(t.getMessage());
            }
        });
    }

    /**
     * Reads the code-style input and sends it as the new password without local checks, so an
     * empty entry is sent as it is.
     */
    private void changePassword() {
        View dialogView = View.inflate(context, R.layout.layout_set_password, null);
        VerifyCodeView editText = dialogView.findViewById(R.id.et_password);
        new AlertDialog.Builder(context)
                .setTitle(R.string.set_password)
                .setView(dialogView)
                .setPositiveButton(R.string.sure, (dialog1, which) -> {
                    String password = editText.getEditContent();
                    ParamUpdateUser user = new ParamUpdateUser();
                    user.password = password;
                    user.type = Constant.TYPE_UPDATE_PASSWORD;
                    updateUserInfo(user);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void changeCasino() {
        // Preselects the saved casino in the list; if it is empty or not in the array, index stays
        // 0. Example: list {A, B, C} with saved "C" gives index 2.
        String[] casinoList = getResources().getStringArray(R.array.casino);
        int index = 0;
        if (!TextUtils.isEmpty(LotusApplication.userInfo.casino)) {
            for (int i = 0; i < casinoList.length; i++) {
                if (LotusApplication.userInfo.casino.equals(casinoList[i])) {
                    index = i;
                    break;
                }
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.set_casino)
                .setSingleChoiceItems(casinoList, index, (dialog, which) -> {
                    ParamUpdateUser user = new ParamUpdateUser();
                    user.casino = casinoList[which];
                    // Picking the casino that is already saved sends no request; the dialog is
                    // dismissed either way.
                    if (!user.casino.equals(LotusApplication.userInfo.casino)) {
                        user.type = Constant.TYPE_UPDATE_CASINO;
                        updateUserInfo(user);
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * Builds a zero-padded yyyy-MM-dd string from the picker and sends it as the birthday.
     */
    private void changeBirthday() {
        DatePicker datePicker = new DatePicker(context);
        new AlertDialog.Builder(context)
                .setView(datePicker)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    int year = datePicker.getYear();
                    // DatePicker months are zero-based, so one is added.
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
                    // Example: year 1990, month index 2 and day 5 become month 3 and "1990-03-05".
                    String birthday = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    ParamUpdateUser user = new ParamUpdateUser();
                    user.birthday = birthday;
                    user.type = Constant.TYPE_UPDATE_BIRTHDAY;
                    updateUserInfo(user);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The list always opens with the first gender checked, whatever is saved, and picking any
     * entry, even the saved one, sends an update.
     */
    private void changeGender() {
        String[] genders = getResources().getStringArray(R.array.gender);

        new AlertDialog.Builder(context)
                .setTitle(R.string.set_gender)
                .setSingleChoiceItems(genders, 0, (dialog, which) -> {
                    ParamUpdateUser user = new ParamUpdateUser();
                    user.gender = genders[which];
                    user.type = Constant.TYPE_UPDATE_GENDER;
                    updateUserInfo(user);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Prefills the current nickname; the show listener puts the cursor at its end.
     */
    private void changeNickname() {
        View dialogView = View.inflate(context, R.layout.layout_dialog_edittext, null);
        EditText editText = dialogView.findViewById(R.id.edit_text_view);
        editText.setText(LotusApplication.userInfo.nickname);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.set_nickname)
                .setView(dialogView)
                .setPositiveButton(R.string.sure, (dialog1, which) -> {
                    String nickname = editText.getText().toString();
                    // An empty nickname only shows a toast; the dialog still closes, because
                    // AlertDialog buttons dismiss after their listener returns.
                    if (TextUtils.isEmpty(nickname)) {
                        Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ParamUpdateUser user = new ParamUpdateUser();
                    user.nickName = nickname;
                    user.type = Constant.TYPE_UPDATE_NICKNAME;
                    updateUserInfo(user);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(dialog1 -> {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Uses the cached nickname's length, which equals the length of the prefilled text.
            editText.setSelection(LotusApplication.userInfo.nickname.length());
        });
        dialog.show();
    }

    /**
     * 修改用户信息
     */
    private void updateUserInfo(ParamUpdateUser param) {
        // Shared sender for every profile change; param.type decides which cached field and row
        // change after success.
        RetrofitManager.create(UserService.class).update(param).enqueue(new Callback<Data<String>>() {
            @Override
            public void onResponse(Call<Data<String>> call, Response<Data<String>> response) {
                if (response.code() == 200) {
                    Data<String> body = response.body();
                    if (body != null) {
                        // Local state changes only when the server reports success and a profile
                        // is cached; each case copies the sent field into the cache and its row.
                        if (body.code == Constant.CODE_SUCCESS && LotusApplication.userInfo != null) {
                            switch (param.type) {
                                case Constant.TYPE_UPDATE_AVATAR:
                                    LotusApplication.userInfo.avatar = param.avatar;
                                    loadAvatar();
                                    break;
                                case Constant.TYPE_UPDATE_NICKNAME:
                                    LotusApplication.userInfo.nickname = param.nickName;
                                    svNickname.setValue(param.nickName);
                                    break;
                                case Constant.TYPE_UPDATE_BIRTHDAY:
                                    LotusApplication.userInfo.birthday = param.birthday;
                                    svBirthday.setValue(param.birthday);
                                    break;
                                case Constant.TYPE_UPDATE_GENDER:
                                    LotusApplication.userInfo.gender = param.gender;
                                    svGender.setValue(param.gender);
                                    break;
                                case Constant.TYPE_UPDATE_PASSWORD:
                                    // Password is kept on LotusApplication.user, not on userInfo,
                                    // and the row switches to "has been set".
                                    LotusApplication.user.password = param.password;
                                    svPassword.setValue(getString(R.string.has_been_set));
                                    break;
                                case Constant.TYPE_UPDATE_CASINO:
                                    LotusApplication.userInfo.casino = param.casino;
                                    svCasino.setValue(param.casino);
                                    break;
                                // Reward grant: balance rises by 100000, and balanceCheck is
                                // always left equal to balance minus 99.
                                case Constant.TYPE_UPDATE_INFO_REWARD:
                                    LotusApplication.userInfo.infoReward = param.infoReward;
                                    // Example: balance 5000 with balanceCheck 4901 matches, giving
                                    // balance 105000 and balanceCheck 104901. With balanceCheck
                                    // 4000, balance is rebuilt from it as 4000 + 99 + 100000 =
                                    // 104099, and balanceCheck becomes 104000.
                                    if (LotusApplication.balanceCheck == LotusApplication.userInfo.balance - 99L) {
                                        LotusApplication.userInfo.balance += 100000L;
                                        LotusApplication.balanceCheck = LotusApplication.userInfo.balance - 99L;
                                    } else {
                                        LotusApplication.userInfo.balance = LotusApplication.balanceCheck + 99L + 100000L;
                                        LotusApplication.balanceCheck = LotusApplication.userInfo.balance - 99L;
                                    }
                                    tvTip.setVisibility(View.GONE);
                                    Toast.makeText(context, R.string.get_full_info_reward, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // Runs after every successful update, including the reward one;
                            // infoReward is then non-empty, so no further request is sent.
                            checkInfoReward();
                        } else {
                            Toast.makeText(context, body.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An empty body, a non-200 status or a transport failure goes to showTip,
                        // while a server error code is shown as a toast.
                        showTip(response.message());
                    }
                } else {
                    showTip(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data<String>> call, Throwable t) {
                showTip(t.getMessage());
            }
        });
    }

    /**
     * 资料完善奖励
     */
    private void checkInfoReward() {

        // Sends the reward only while infoReward is empty and avatar, gender, birthday and casino
        // are all non-empty; nickname and password are not required.
        UserInfo userInfo = LotusApplication.userInfo;

        if (TextUtils.isEmpty(userInfo.infoReward)) {
            boolean hasAvatar = !TextUtils.isEmpty(userInfo.avatar);
            boolean hasGender = !TextUtils.isEmpty(userInfo.gender);
            boolean hasBirthday = !TextUtils.isEmpty(userInfo.birthday);
            boolean hasCasino = !TextUtils.isEmpty(userInfo.casino);

            if (hasAvatar && hasGender && hasBirthday && hasCasino) {
                ParamUpdateUser user = new ParamUpdateUser();
                // The request carries the cached balance plus 100000 (e.g. 5000 gives 105000); the
                // local balance is raised only in updateUserInfo's reward case after the server
                // succeeds.
                user.balance = LotusApplication.userInfo.balance + 100000L;
                user.infoReward = "1";
                user.type = Constant.TYPE_UPDATE_INFO_REWARD;
                updateUserInfo(user);
            }
        }
    }

    /**
     * A relative avatar path is prefixed with appConfig.imageUrl, and a value starting with "http"
     * is used unchanged. Example: "a/1.jpg" becomes imageUrl + "a/1.jpg". Any exception, e.g. from
     * a null avatar, is caught and logged, and the row keeps its image.
     */
    private void loadAvatar() {
        try {
            String url = "";
            if (!LotusApplication.userInfo.avatar.startsWith("http")) {
                url = LotusApplication.appConfig.imageUrl + LotusApplication.userInfo.avatar;
            } else {
                url = LotusApplication.userInfo.avatar;
            }
            Log.d(TAG, "loadAvatar：" + url);
            svAvatar.setImageEnd(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头像修改
     */
    private void changeAvatar() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 6666 is matched in onActivityResult to start the crop step.
        startActivityForResult(intent, 6666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled pick starts no crop; exceptions such as a null result intent are caught
            // and logged for both request codes.
            if (requestCode == 6666) {
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData()); // 裁剪图片
                }
            } else if (requestCode == 9999) { // 得到裁剪后的图片
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (photo != null) {
                        // The bitmap is written to avatar.jpg before uploadImage reads that same
                        // path.
                        setPicToView(photo);// 保存图片到本地
                        // The row shows the cropped bitmap at once, before the upload finishes.
                        svAvatar.setImageEnd(photo);
                        uploadImage(getExternalFilesDir("img") + "/avatar.jpg");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, because the avatar flow requests a single
        // permission.
        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changeAvatar();
            } else {
                ToastUtils.show(R.string.permission_denied);
            }
        }
    }


    /**
     * 保存图片到本地
     */
    private void setPicToView(Bitmap bitmap) {
        // Always the same file in the app's external "img" folder, so each new avatar replaces the
        // previous local copy.
        String fileName = getExternalFilesDir("img") + "/avatar.jpg";
        Log.i(TAG, fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks a handler of the camera crop action for a square 188 by 188 crop; "return-data" makes
     * the cropped bitmap come back in the result extras under "data", which onActivityResult reads
     * for request 9999.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片的宽高
        intent.putExtra("outputX", 188);
        intent.putExtra("outputY", 188);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 9999);
    }

    /**
     * 上传图片
     */
    private void uploadImage(String filePath) {
        // Sends the file as the multipart part "file"; on success body.data is the server's avatar
        // path.
        File file = new File(filePath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RetrofitManager.create(UserService.class).upload(body).enqueue(new Callback<Data<String>>() {
            @Override
            public void onResponse(Call<Data<String>> call, Response<Data<String>> response) {
                if (response.code() == 200) {
                    Data<String> body = response.body();
                    if (body != null) {
                        if (body.code == Constant.CODE_SUCCESS) {
                            String avatar = body.data;
                            ParamUpdateUser user = new ParamUpdateUser();
                            user.avatar = avatar;
                            // The previous avatar goes with the request as oldAvatar, or an empty
                            // string when none was cached.
                            user.oldAvatar = LotusApplication.userInfo.avatar == null ? "" : LotusApplication.userInfo.avatar;
                            user.type = Constant.TYPE_UPDATE_AVATAR;
                            updateUserInfo(user);
                        } else {
                            showTip(body.msg);
                        }
                    } else {
                        showTip(response.message());
                    }
                } else {
                    showTip(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data<String>> call, Throwable t) {
                showTip(t.getMessage());
            }
        });
    }
}
