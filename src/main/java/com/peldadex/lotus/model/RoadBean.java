/*
 * The first constructor records banker and player flags, and the second sets only nullResult. In
 * both cases tieNum starts at 0.
 */
package com.peldadex.lotus.model;

/**
 * 路纸管理使用的实体bean
 */
public class RoadBean {
    public boolean nullResult;
    public boolean banker;
    public boolean player;
    public int tieNum;

    public RoadBean(boolean banker, boolean player) {
        this.banker = banker;
        this.player = player;
    }

    public RoadBean(boolean nullResult) {
        this.nullResult = nullResult;
    }

}
