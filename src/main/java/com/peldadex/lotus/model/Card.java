/*
 * A card with an int value, a decor string and a display name, all set by the constructor.
 */
package com.peldadex.lotus.model;

public class Card {
    public int value;
    public String decor;
    public String name;

    public Card(int value, String decor, String name){
        this.value = value;
        this.decor = decor;
        this.name = name;
    }
}
