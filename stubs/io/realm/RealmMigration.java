// Stand-in for io.realm.RealmMigration of the Realm Android library, which can't load on a JVM.
// The in-memory store starts empty in every process, so there is never a schema to migrate and
// nothing calls a member of this type; the configuration only takes it.
package io.realm;

/**
 * Realm's RealmMigration declares migrate; this one declares no method.
 */
public interface RealmMigration {
}
