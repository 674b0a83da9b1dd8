/*
 * Binds the activity to the mobile manager service via serviceConnection, with BIND_AUTO_CREATE
 * creating the service if needed and BIND_IMPORTANT ranking it with the client.
 */
package com.renlalio.trident.app.activities

import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.services.mobileService.MobileManagerService

internal fun TridentMainActivity.bindForegroundService() {
    val intent = Intent(applicationContext, MobileManagerService::class.java)
    this.bindService(
        intent, serviceConnection,
        Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
    )
}
