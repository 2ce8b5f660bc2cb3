/*
 * Outcome of one round: up to three cards per side, win, tie, pair and lucky-six flags, a
 * multiple, and the final points.
 */
package com.peldadex.lotus.model;

public class BetResult {
    public Card cardP1;
    public Card cardP2;
    public Card cardB1;
    public Card cardB2;
    public Card cardP3;
    public Card cardB3;
    public boolean playerHas3 = false;
    public boolean bankerHas3 = false;
    public boolean bankerWin = false;
    public boolean playerWin = false;
    public boolean tie = false;
    public boolean playerPair = false;
    public boolean bankerPair = false;
    public boolean luckySix = false;
    public int luckySixMultiple = 0;
    /**
     * GameNote copies these two points into its own columns.
     */
    public int bankerPoint = 0;
    public int playerPoint = 0;
}
