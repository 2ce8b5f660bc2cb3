/*
 * Profile fields from a Google sign-in, carried in ParamLogin.googleInfo.
 */
package com.peldadex.lotus.model;

public class GoogleInfo {
    public String uid;
    public String displayName;
    public String email;
    public String photoUrl;
    public String phoneNumber;
}
