/*
 * Opens the user's guide screen straight through the NavController and checks that its web view
 * loads a local file holding the manual's content.
 */
package com.renlalio.trident.app.ui.help

import android.os.Looper
import android.webkit.WebView
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The user's guide from the help menu: the document comes from the labeling server and shows in the web view. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UserManualTest : UsesStandinServer() {
    @Test
    fun theUsersGuideShowsTheManualTheLabelingServerHolds() {
        // A phone has room for the documents; Robolectric's file system reports none free.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().filesDir, 1_000_000, 500_000, 500_000)
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The help graph is entered first so that the help fragment's action to the user manual is
        // available from the current destination; the bundle selects the user guide and gives the
        // screen its title.
        nav.navigate(R.id.help_graph)
        nav.navigate(R.id.action_helpFragment_to_userManualFragment, android.os.Bundle().apply {
            putString("ACTION_GUIDE_TYPE", "USER_GUIDE")
            putString("TITLE", activity.getString(R.string.helpItemTitleUserGuide))
        })
        var url: String? = null
        // Each pass runs pending main-looper work and reads the web view's last loaded URL. It
        // sleeps 20 ms only while nothing has loaded, which allows at most 1500 × 20 ms = 30 s of
        // waiting.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            url = activity.findViewById<WebView>(R.id.abbottWebView)?.let { shadowOf(it).lastLoadedUrl }
            if (url != null) return@repeat
            Thread.sleep(20)
        }
        // A file: URL shows that the page was loaded from a file on the device and not from the
        // network.
        assertTrue("$url", url != null && url!!.startsWith("file:"))
        val page = File(url!!.removePrefix("file://"))
        assertTrue(page.readText().contains("manual_"))
    }
}
