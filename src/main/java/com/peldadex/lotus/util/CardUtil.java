/*
 * Builds standard playing-card decks and gives each rank a point value: ace counts 1, the face
 * cards 10, and number cards their face value.
 */
package com.peldadex.lotus.util;

import com.peldadex.lotus.model.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardUtil {

    /**
     * Any name other than A, J, Q or K must be a numeral, e.g. "7" gives 7; a non-numeric name
     * throws NumberFormatException.
     */
    public static int getNameValue(String n) {
        if ("A".equals(n)) return 1;
        else if ("J".equals(n) || "Q".equals(n) || "K".equals(n)) return 10;
        else return Integer.parseInt(n);
    }

    /**
     * Joins deckCount full decks of 52 cards and then shuffles the whole pile, so 2 decks give 104
     * cards with each card present twice; zero or a negative count gives an empty list.
     */
    public static List<Card> getSomeDeck(int deckCount) {
        List<Card> list = new ArrayList<>();
        for (int j = 0; j < deckCount; j++) {
            list.addAll(getOneDeck());
        }
        Collections.shuffle(list);
        return list;
    }

    public static List<Card> getOneDeck() {
        List<Card> list = new ArrayList<Card>();
        String[] family = new String[]{"H", "S", "D", "C"};
        String[] number = new String[]{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
        for (String s : family) {
            for (String name : number) {
                list.add(new Card(CardUtil.getNameValue(name), s, name));
            }
        }
        return list;
    }
}
