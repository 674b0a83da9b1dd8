// Stand-in for io.realm.RealmSchema of the Realm Android library, which can't load on a JVM:
// knows the model classes the store has seen (by simple name).
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }

    /** The schema of the class with this simple name, or null if the store has not seen it. */
    public RealmObjectSchema get(String className) {
        // Realm's schema knows every model class from the start; here a class the store has not
        // seen yet gives null.
        Class<?> type = Realm.CLASSES.get(className);
        return type == null ? null : new RealmObjectSchema(type);
    }
}
