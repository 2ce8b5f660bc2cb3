package com.peldadex.lotus.model;

public class DeviceInfo {
    /**
     * version
     */
    public int osApiVersion;
    /**
     * version info
     */
    public String osVersion;
    /**
     * id
     */
    public String id;
    /**
     * build description
     */
    public String fingerprint;
    /**
     * Android Product Name.(like GT-I900)
     */
    public String product;
    /**
     * Android Device Name.(like crespo)
     */
    public String device;
    /**
     * Android phone manufacture(like Samsung)
     */
    public String manufacture;
    /**
     * Android phone model(like Samsung Galaxy s2 SC-02B)
     */
    public String model;
    /**
     * Android BOARD number(like Samsung GT-I9300 Board version is p3)
     */
    public String board;
    /**
     * description of build brand
     */
    public String brand;
    /**
     * description of device (like Samsung Galaxy s2 Device is GT-I9100)
     */
    public String type;
    /**
     * ROM version
     * choose two string "incremental" and "code name" of build version
     */
    public String rom;

    public String androidId;

    public long time;
    public String user;
    public String tags;
    public String serial;
    public String host;
    public String os;
    public String cpuAbi;
    public String hardware;

}
