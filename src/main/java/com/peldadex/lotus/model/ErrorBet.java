/*
 * A Realm-stored record, keyed by id, that keeps a bet's parameter string.
 */
package com.peldadex.lotus.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ErrorBet extends RealmObject {
    @PrimaryKey
    public long id;
    public String param;
}
