/*
 * Plain holder of app configuration: version code, image and download URLs, int ad toggles with
 * their IDs, banner content and a save limit.
 */
package com.peldadex.lotus.model;

public class AppConfig {
    public int versionCode;
    public String imageUrl;
    public String apkUrl;
    public int showEveryDayAd;
    public String everyDayId;
    public int showGameBottomAd;
    public String gameBottomId;
    public String gameOverId;
    public String bannerImageUrl;
    public String bannerAdUrl;
    public String bannerAdTitle;
    public int gameSaveMax;
    public String bannerUrl;

}
