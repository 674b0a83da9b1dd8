package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.ext.hasAnnotation
import io.realm.Realm
import io.realm.RealmModel

/**
 * Saves an object to the local Realm NoSQL tables making an object copy, assigning a primary key if necessary.
 *
 * @param saveModel: passes in the object model that should be copied to Realm.
 */
class PrimaryKeyRealmSaveAlt(private val saveModel : RealmModel) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        if (!saveModel.hasAnnotation()) {
            realm.copyToRealm(saveModel)
            return
        }

        val maxNextId = realm.schema.get(saveModel.javaClass.simpleName)?.primaryKey?.let { primaryKey ->
            realm.where(saveModel.javaClass).max(primaryKey)?.toLong()
        } ?: 0L
        // No rows gives maxNextId 0, so nextId is 1. A maximum of 7 gives 8.
        val nextId = maxNextId + 1

        val primaryFieldName = realm.schema.get(saveModel.javaClass.simpleName)?.primaryKey
        primaryFieldName?.let { fieldName ->
            val field = saveModel.javaClass.getDeclaredField(fieldName)

            try {
                val accessible = field.isAccessible
                field.isAccessible = true

                val primaryKey = field.get(saveModel)

                // Only a null key is replaced; any set key is kept as it is.
                if (primaryKey == null) {
                    field.set(saveModel, nextId)
                }

                field.isAccessible = accessible
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("Primary key field $primaryFieldName must be of type Long to set a primary key automatically")
            }
        }

        // Models for which hasAnnotation() is false took the copyToRealm path above and never
        // reach this upsert.
        realm.copyToRealmOrUpdate(saveModel)
    }
}
