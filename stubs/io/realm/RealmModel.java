// Stand-in for io.realm.RealmModel of the Realm Android library, which can't load on a JVM:
// the marker of the classes that the in-memory store (see Realm) keeps.
package io.realm;

public interface RealmModel {
}
