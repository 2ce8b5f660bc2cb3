/*
 * Login request body with phone, password, token, auth code, invite, Google and device details,
 * plus an int type naming the login kind.
 */
package com.peldadex.lotus.model;

public class ParamLogin {

    public int type;

    public String phone;

    public String password;

    public String token;

    public int inviteId;

    public String authCode;

    public GoogleInfo googleInfo;

    public DeviceInfo deviceInfo;

}
