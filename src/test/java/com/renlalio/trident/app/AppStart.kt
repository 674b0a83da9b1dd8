/*
 * Drives the app the way a launcher would. It starts the splash activity and accepts its dialog,
 * if there is one, with the positive button. Then, with Firebase and the sensor service bound, it
 * starts the main activity once its configuration load has moved on. After each step the main
 * looper is advanced two seconds, and show prints every non-blank text found under the visible
 * view trees, the dialog's included.
 */
package com.renlalio.trident.app

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.startup.SplashActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README; not part of `mvn test`): runs the app from its launcher, the splash screen, and
 * behind the licence check from its main activity, and prints the texts of the visible views of each screen.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppStart : UsesStandinServer() {

    @Test
    fun start() {
        AppHost.startFirebase()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // Null when the splash screen raised no dialog; the later calls then skip it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        show("SplashActivity", splash.window.decorView, dialog?.window?.decorView)
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idle()
        println("SplashActivity finished: ${splash.isFinishing}")

        println("\n(behind the licence check)")
        AppHost.bindServices()
        val main = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        idle()
        val navHost = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Prints the resource name of the navigation graph's current destination along with the
        // screen.
        show("TridentMainActivity, " + main.resources.getResourceEntryName(navHost.navController.currentDestination!!.id), main.window.decorView, null)
    }

    /**
     * Advances the paused main looper's clock by two seconds, running every task due within it,
     * delayed ones included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun show(screen: String, vararg roots: View?) {
        println("== $screen")
        roots.filterNotNull().flatMap { texts(it) }.forEach { println("  $it") }
    }

    /**
     * Depth-first: a view that isn't shown drops its whole subtree, and only non-blank TextView
     * texts are kept, in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
