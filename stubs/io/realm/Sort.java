// Stand-in for io.realm.Sort of the Realm Android library, which can't load on a JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
