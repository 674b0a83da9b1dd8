package migration

import io.realm.RealmMigration

/**
 * Schema migration of the app's Realm database. The tree holds only the current schema (version
 * 5), so there is no older schema to migrate from.
 */
class RealmSchemaMigration : RealmMigration
