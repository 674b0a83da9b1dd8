package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.ext.hasAnnotation
import io.realm.Realm
import io.realm.RealmModel

/**
 * Saves an object to the local Realm NoSQL tables making an object copy, assigning a primary key if necessary.
 *
 * @param saveModel: passes in the object model that should be copied to Realm.
 */
class PrimaryKeyRealmSave(private val saveModel : RealmModel) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        if (!saveModel.hasAnnotation()) {
            realm.copyToRealm(saveModel)
            return
        }

        // The next id is one past the largest stored primary key of the model's class. An empty table or a
        // schema without a primary key yields 0, so the first id is 1.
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

                // Only a null key is filled in. A preset key is kept, and the save below updates
                // the row with that key.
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
