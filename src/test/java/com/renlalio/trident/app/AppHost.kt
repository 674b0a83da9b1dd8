package com.renlalio.trident.app

import android.content.ComponentName
import android.content.Intent
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the phone gives the app and Robolectric doesn't on its own: the sensor service that the main activity binds. */
object AppHost {
    fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MobileManagerService::class.java)
        val service = Robolectric.buildService(MobileManagerService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MobileManagerService::class.java), service.onBind(intent))
    }
}
