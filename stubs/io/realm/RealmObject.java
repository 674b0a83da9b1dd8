// Stand-in for io.realm.RealmObject of the Realm Android library, which can't load on a JVM:
// the base class of the stored entities; the app asks whether one is still valid.
package io.realm;

public abstract class RealmObject implements RealmModel {
    boolean deleted;

    /** False once the object is deleted from its store. */
    public final boolean isValid() {
        return !deleted;
    }
}
