/*
 * Wrapper holding a single list of cards.
 */
package com.peldadex.lotus.model;

import java.util.List;

public class Table {
    public List<Card> someDeck;
}
