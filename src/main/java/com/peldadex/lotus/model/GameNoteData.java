/*
 * Pairs a round's result with its bet map so that GameNote can serialize both into one JSON
 * string.
 */
package com.peldadex.lotus.model;

import java.util.Map;

public class GameNoteData {

    public BetResult betResult;

    public Map<String, BetItem> betMap;

    public GameNoteData(BetResult betResult, Map<String, BetItem> betMap) {
        this.betResult = betResult;
        this.betMap = betMap;
    }
}
