/*
 * Looks up one configuration record by its name; null means none was found.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.AppConfigEntity

interface AppConfigProvider {
    fun findAppConfig(name: String): AppConfigEntity?
}
