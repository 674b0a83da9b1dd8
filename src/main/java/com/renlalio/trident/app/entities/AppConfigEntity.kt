/*
 * Realm-stored configuration entry keyed by configName rather than id, so each name maps to one
 * row.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Keep
open class AppConfigEntity(
    @PrimaryKey
    var configName: String = "",

    var id: Int = 1,

    var configType: Int = 0,
    var configValue: String = "",
    var source: Int = 1
) : RealmObject()
