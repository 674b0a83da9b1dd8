// Stand-in for io.realm.exceptions.RealmPrimaryKeyConstraintException of the Realm Android
// library, which can't load on a JVM: thrown when an object is added with a primary key that is
// already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
