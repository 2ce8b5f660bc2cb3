/*
 * Profile update request body. The type field names the kind of change, and the other fields carry
 * its values, including long balance, profit and flow totals.
 */
package com.peldadex.lotus.model;

public class ParamUpdateUser {
    public int type;

    public String balanceReason;

    public String nickName;

    public String oldAvatar;

    public String avatar;

    public String gender;

    public String birthday;

    public String password;

    public String casino;

    public String infoReward;

    public long profit;

    public long balance;

    public long flow;

    public long someTimes;

}
