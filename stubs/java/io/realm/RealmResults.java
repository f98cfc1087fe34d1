/*
 * Stand-in for Realm's io.realm.RealmResults: the objects a query found, as a list.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    /**
     * A fixed copy, unlike Realm's results, which update live.
     */
    RealmResults(Collection<E> found) {
        super(found);
    }
}
