/*
 * User profile as a plain data object: identity and profile fields, VIP status with its expiry,
 * and long balance, profit, flow and counters.
 */
package com.peldadex.lotus.model;

public class UserInfo {
    public int id;
    public String nickname;
    public String avatar;
    public String gender;
    public String birthday;
    public boolean isVip;
    public long vipExpirationTime;
    public long balance;
    public long profit;
    public String casino;
    public String infoReward;
    public int invite;
    public long flow;
    public long betTimes;
    public long saveTimes;
}
