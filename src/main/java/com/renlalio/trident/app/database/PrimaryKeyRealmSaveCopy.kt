package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.ext.hasAnnotation
import io.realm.Realm
import io.realm.RealmModel

/**
 * Saves an object to the local Realm NoSQL tables making an object copy, assigning a primary key if necessary.
 *
 * @param saveModel: passes in the object model that should be copied to Realm.
 */
class PrimaryKeyRealmSaveCopy(private val saveModel : RealmModel) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        if (!saveModel.hasAnnotation()) {
            realm.copyToRealm(saveModel)
            return
        }

        // The next id is the largest primary key of the model's class plus one, so a stored maximum of 41
        // gives 42. With no rows or no primary key, it starts at 1.
        val maxNextId = realm.schema.get(saveModel.javaClass.simpleName)?.primaryKey?.let { primaryKey ->
            realm.where(saveModel.javaClass).max(primaryKey)?.toLong()
        } ?: 0L
        val nextId = maxNextId + 1

        val primaryFieldName = realm.schema.get(saveModel.javaClass.simpleName)?.primaryKey
        primaryFieldName?.let { fieldName ->
            val field = saveModel.javaClass.getDeclaredField(fieldName)

            try {
                val accessible = field.isAccessible
                field.isAccessible = true

                val primaryKey = field.get(saveModel)

                // A key that is already set is left alone, so copyToRealmOrUpdate replaces the row
                // holding that key instead of adding one.
                if (primaryKey == null) {
                    field.set(saveModel, nextId)
                }

                field.isAccessible = accessible
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("Primary key field $primaryFieldName must be of type Long to set a primary key automatically")
            }
        }

        realm.copyToRealmOrUpdate(saveModel)
    }
}
