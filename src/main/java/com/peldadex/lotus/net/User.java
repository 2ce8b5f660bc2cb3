/*
 * Plain data holder for the user record that the login call returns inside its Data envelope.
 */
package com.peldadex.lotus.net;

public class User {

    public Integer id;

    public String phone;

    public String password;

    public String token;

    public String info;

    public String dayReward;

    public int daySave;
}
