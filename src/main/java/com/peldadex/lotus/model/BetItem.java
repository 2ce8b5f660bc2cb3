/*
 * Holds a bet amount and a win amount. GameNote stores maps of these keyed by string.
 */
package com.peldadex.lotus.model;

public class BetItem {
    public int bet;
    public int win;

    public BetItem(int bet, int win) {
        this.bet = bet;
        this.win = win;
    }
}
