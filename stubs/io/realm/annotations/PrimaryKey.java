// Stand-in for io.realm.annotations.PrimaryKey of the Realm Android library, which can't load on
// a JVM. Kept at run time: the in-memory store (see Realm) finds the key field by it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
