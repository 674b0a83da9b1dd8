/*
 * Receives the bind result for the mobile manager service and hands the service instance to the
 * activity, or null once the connection is lost.
 */
package com.renlalio.trident.app.activities

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.renlalio.trident.app.services.mobileService.MobileManagerService

class MobileServiceConnection(val activity: TridentMainActivity) : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder
    ) {
        // Bound to MobileManagerService; cast the IBinder to get the service instance
        val binder = service as MobileManagerService.LocalBinder
        activity.setMobileService(binder.getService())
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Android calls this when the connection is lost, not on a normal unbind, so the activity
        // drops its reference here.
        activity.setMobileService(null)
    }
}
