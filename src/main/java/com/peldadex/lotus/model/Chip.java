/*
 * Ties a chip amount to the bet key it belongs to and to the TextView that displays it.
 */
package com.peldadex.lotus.model;

import android.widget.TextView;

public class Chip {
    public int chip;
    public String betKey;
    public TextView textView;
    public Chip(int chip, String betKey, TextView textView) {
        this.chip = chip;
        this.betKey = betKey;
        this.textView = textView;
    }
}
