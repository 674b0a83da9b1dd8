/*
 * Helpers that save Realm models through the default Realm instance. createOrUpdate copies a model
 * in with copyToRealmOrUpdate, wrapped in transactIfNeeded so it works both inside and outside an
 * active transaction. Each @JvmName top-level function exposes an extension as a plain function
 * that Java can call.
 */
package com.renlalio.trident.app.database.ext

import io.realm.Realm
import io.realm.RealmModel

fun <T : RealmModel> T.createOrUpdate() {
    val realm = getDefaultRealm()
    realm.transactIfNeeded{ it.copyToRealmOrUpdate(this) }
}

@JvmName("createOrUpdateModel")
fun <T : RealmModel> createOrUpdate(model: T) = model.createOrUpdate()

/**
 * The realm is closed by use once the transaction ends, so the default argument opens a fresh
 * instance for each call.
 */
fun executeTransaction(realm: Realm = getDefaultRealm(), transaction: (Realm) -> Unit) =
    realm.use { it.executeTransaction(transaction) }

fun getDefaultRealm(): Realm = Realm.getDefaultInstance()


/**
 * Only annotations declared directly on the model's own class are checked; declaredAnnotations
 * skips inherited ones.
 */
fun <T : RealmModel> T.hasAnnotation(): Boolean =
    this.javaClass.declaredAnnotations.any{ it.annotationClass == RuntimeMarker::class }

@JvmName("hasAnnotationModel")
fun <T : RealmModel> hasAnnotation(model: T): Boolean = model.hasAnnotation()


/**
 * Runs [action] on this realm, opening a transaction only if none is active, and closes the realm afterwards.
 */
fun Realm.transactIfNeeded(action: (Realm) -> Unit) {
    this.use {
        // Realm does not allow nested transactions, so an action run inside an outer transaction
        // reuses it instead of starting another.
        if (!this.isInTransaction)
            it.executeTransaction { action(this) }
        else
            action(this)
    }
}

@JvmName("transactIfNeededOn")
fun transactIfNeeded(realm: Realm, action: (Realm) -> Unit) = realm.transactIfNeeded(action)
