/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of the classes the store keeps.
 */
package io.realm;

public abstract class RealmObject {
}
