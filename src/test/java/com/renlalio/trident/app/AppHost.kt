/*
 * Prepares the Robolectric host for what the app expects from a phone. The object's initializer
 * installs the in-memory key store provider. startFirebase, which bindServices calls first,
 * registers the bound services and runs Firebase's init provider only while no FirebaseApp exists.
 * validatedNetwork marks the active network as validated Wi-Fi for every context WorkManager may
 * consult.
 */
package com.renlalio.trident.app

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.sessions.SessionLifecycleService
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.security.Security

/**
 * What the phone gives the app and Robolectric doesn't on its own: the sensor service that the main activity
 * binds, a validated network (the upload worker's constraint), the key store (installed once AppHost is first used;
 * the Braze trait cache's encrypted preferences keep their key there), Firebase's start.
 */
object AppHost {
    init {
        // addProvider appends at the lowest priority and does nothing if a provider of the same
        // name is already installed, so a second initialization of AppHost in another class loader
        // adds no duplicate.
        Security.addProvider(AndroidKeyStoreStandin())
    }

    /**
     * The manifest's FirebaseInitProvider, which a phone creates when the app's process starts, before the app, with
     * what it needs of the phone: the sessions service that Firebase binds, and the default handler of uncaught
     * exceptions that Crashlytics hands them on to (with none it ends the process), here reporting them as the JVM does.
     */
    fun startFirebase() {
        val app = RuntimeEnvironment.getApplication()
        // Returns early once a FirebaseApp exists, so tests that call this repeatedly set it up
        // only once per application.
        if (FirebaseApp.getApps(app).isNotEmpty()) return
        val intent = Intent(app, SessionLifecycleService::class.java)
        val service = Robolectric.buildService(SessionLifecycleService::class.java, intent).create().get()
        // Any bindService to this component name is answered with the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SessionLifecycleService::class.java), service.onBind(intent))
        // An existing handler is kept; one is set only when there is none.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.print("Exception in thread \"${thread.name}\" ")
                e.printStackTrace()
            }
        }
        // Runs last, after the binding and the handler it relies on are in place.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.freestylelibre3.app.de.firebaseinitprovider")
    }

    /** Firebase's start, and the sensor service that the main activity binds. */
    fun bindServices() {
        startFirebase()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MobileManagerService::class.java)
        val service = Robolectric.buildService(MobileManagerService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MobileManagerService::class.java), service.onBind(intent))
    }

    /** The network is validated, as a phone's is and Robolectric's isn't: WorkManager runs work that asks for one. */
    fun validatedNetwork() {
        val app = RuntimeEnvironment.getApplication()
        // Both the application and WorkManager's own stored application context get the
        // capabilities, as WorkManager checks constraints through the latter.
        for (context in listOf(app, WorkManagerImpl.getInstance(app).applicationContext)) {
            val connectivity = context.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Applies to whatever network is active: Wi-Fi with the internet and validated
            // capabilities.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
    }
}
