// Stand-in for io.realm.RealmResults of the Realm Android library, which can't load on a JVM: the
// stored objects a query found (see RealmQuery), as a read-only list taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm.Store store;
    private final Class<?> type;
    private final List<E> rows;

    RealmResults(Realm.Store store, Class<?> type, List<E> rows) {
        this.store = store;
        this.type = type;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        // The sorted copy stays fixed, while Realm's sorted results stay live.
        List<E> sorted = new ArrayList<>(rows);
        RealmQuery.sort(sorted, Collections.singletonList(Realm.path(type, fieldName)), Collections.singletonList(sortOrder));
        return new RealmResults<>(store, type, sorted);
    }

    /** Deletes these objects from the store; false if there were none. */
    public boolean deleteAllFromRealm() {
        store.checkWrite();
        if (rows.isEmpty()) {
            return false;
        }
        store.delete(rows);
        rows.clear();
        return true;
    }
}
