/*
 * Stand-in for Realm's io.realm.RealmObject: the base class of stored model classes.
 */
package io.realm;

public abstract class RealmObject {
}
