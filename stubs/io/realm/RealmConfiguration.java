// Stand-in for io.realm.RealmConfiguration of the Realm Android library, which can't load on a
// JVM. Only the name picks the store (see Realm); the directory, schema version, migration and
// UI-thread setting are taken and not used, and the encryption key is accepted and ignored, as
// the store is kept in memory only.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        /**
         * A null or empty name is kept here, while Realm's Builder throws IllegalArgumentException
         * for it.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder directory(File directory) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        /**
         * Any key is taken here, while Realm rejects a key that is not 64 bytes long.
         */
        public Builder encryptionKey(byte[] key) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
