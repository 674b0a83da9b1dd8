// Stand-in for io.realm.RealmObject of the Realm Android library, which can't load on a JVM:
// the base class of the stored entities; the app calls none of its members.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
