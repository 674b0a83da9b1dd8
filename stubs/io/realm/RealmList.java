// Stand-in for io.realm.RealmList of the Realm Android library, which can't load on a JVM: a list
// field of a model. In a stored object (see Realm) it is managed: an object added to it is stored
// too (replacing the one with its primary key, if any), inside a write transaction.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

/**
 * Only add and addAll put items into the store; set and add at an index, inherited from ArrayList,
 * skip it, unlike Realm.
 */
public class RealmList<E> extends ArrayList<E> {
    transient Realm.Store store;

    public RealmList() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean add(E item) {
        if (store != null && item instanceof RealmModel) {
            store.checkWrite();
            item = (E) store.copyIn(item, true, new IdentityHashMap<>());
        }
        return super.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        for (E item : items) {
            add(item);
        }
        return !items.isEmpty();
    }
}
