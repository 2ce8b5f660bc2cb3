/*
 * Realm record of one finished round. The constructor wraps the result and bet map in a
 * GameNoteData and serializes it to JSON with Gson. It also copies the totals, date and both
 * points into queryable columns.
 */
package com.peldadex.lotus.model;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.Map;

public class GameNote extends RealmObject {
    @PrimaryKey
    public long id;
    /**
     * Neither constructor sets id or userId, so both stay 0 until assigned.
     */
    public int userId;
    public String dataJson;
    public Date date;
    public int chipTotal;
    public int winTotal;
    public int playerPoint;
    public int bankerPoint;
    public long profit;

    /**
     * Realm needs this no-argument constructor to create instances when reading records.
     */
    public GameNote(){

    }

    public GameNote(int chipTotal, int winTotal, BetResult betResult, Map<String, BetItem> betMap, Date date){
        GameNoteData gameNoteData = new GameNoteData(betResult, betMap);
        final Gson gson = new Gson();
        this.dataJson = gson.toJson(gameNoteData);
        this.chipTotal = chipTotal;
        this.winTotal = winTotal;
        this.date = date;
        this.playerPoint = betResult.playerPoint;
        this.bankerPoint = betResult.bankerPoint;
        // Profit is computed in int before widening to long. For example, 300 won on 500 staked
        // gives -200.
        this.profit = winTotal - chipTotal;
    }
}
