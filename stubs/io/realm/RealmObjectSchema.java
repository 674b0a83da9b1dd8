// Stand-in for io.realm.RealmObjectSchema of the Realm Android library, which can't load on a JVM.
package io.realm;

import java.lang.reflect.Field;

public class RealmObjectSchema {
    private final Class<?> type;

    RealmObjectSchema(Class<?> type) {
        this.type = type;
    }

    /** Name of the field marked @PrimaryKey, or null when the class has none. */
    public String getPrimaryKey() {
        Field key = Realm.primaryKey(type);
        // Realm throws IllegalStateException here when the class has no primary key, while this
        // stub returns null.
        return key == null ? null : key.getName();
    }
}
