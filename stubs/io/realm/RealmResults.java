/*
 * Stand-in for Realm's RealmResults (see Realm.java): the found objects as a list.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> items) {
        super(items);
    }

    public boolean isLoaded() {
        return true;
    }
}
