/*
 * Shared constants: string keys, result codes, login-type and profile-update-type codes, and a
 * permission request code. KEY_TOKEN is also the HTTP header name that RetrofitManager.updateToken
 * adds to every request.
 */
package com.peldadex.lotus.config;

public interface Constant {
    //===============================网络访问相关====================================
    public final static String KEY_TOKEN = "token";
    public final static String KEY_BALANCE = "user_balance";
    public final static String KEY_PROFIT = "user_profit";   //累计总盈利
    public final static String KEY_NO_COMMISSION = "no_commission";
    public final static String KEY_FLOW = "user_flow";  //累计总流水
    public final static String KEY_LAST_GAME = "last_game";  //上次是否进行过游戏
    public final static int CODE_FAILED = 0;
    public final static int CODE_SUCCESS = 1;
    /**
     * Login types run 1 to 4 and update types run 1 to 9, so the same number means different
     * things depending on which set it is read against.
     */
    public final static int TYPE_LOGIN_SMS = 1;
    public final static int TYPE_LOGIN_PASSWORD = 2;
    public final static int TYPE_LOGIN_TOKEN = 3;
    public final static int TYPE_LOGIN_GOOGLE = 4;
    public final static int TYPE_UPDATE_AVATAR = 1;
    public final static int TYPE_UPDATE_NICKNAME = 2;
    public final static int TYPE_UPDATE_BIRTHDAY = 3;
    public final static int TYPE_UPDATE_GENDER = 4;
    public final static int TYPE_UPDATE_PASSWORD = 5;
    public final static int TYPE_UPDATE_BALANCE = 6;
    public final static int TYPE_UPDATE_CASINO = 7;
    public final static int TYPE_UPDATE_INFO_REWARD = 8;
    public final static int TYPE_UPDATE_INVITE_REWARD = 9;
    //===============================权限访问相关====================================
    public final static int PERMISSION_REQUEST_CODE = 8888;
}
