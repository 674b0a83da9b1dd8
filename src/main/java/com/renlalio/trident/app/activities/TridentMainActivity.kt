package com.renlalio.trident.app.activities

import com.renlalio.trident.app.frameworks.utils.CredentialLogger
import com.torvodor.librect.receiver.MessageReceiver
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager.TridentMainActivityStage
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.upload.libreView.AppLaunchEvent
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import kotlinx.coroutines.launch

/**
 * The app's one activity after the splash screen: it hosts the navigation graph and the drawer, binds the
 * sensor service, tells the upload that the app is launched, reads the NFC tags a scan asks for, and shows the
 * dialogs of the main view model's events.
 */
class TridentMainActivity : AppCompatActivity(), NfcAdapter.ReaderCallback {
    val tridentMainActivityManager = Bootstrapper.tridentMainActivityManager
    val notificationsManager: TridentNotificationsManager by lazy(NotificationsManagerGetter)
    val serviceConnection = MobileServiceConnection(this)
    lateinit var defaultNavigator: NavController
        private set

    private val viewModel: TridentMainViewModel by viewModels(factoryProducer = NullDefaultProvider)
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var dndAccessLauncher: ActivityResultLauncher<Intent>
    private var mobileService: MobileManagerService? = null
    private var nfcListener: (Tag) -> Unit = NoOpNfcTagListener
    private var alarmsUnavailableDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trident_main)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        navigationView = findViewById<NavigationView>(R.id.navigation_view)!!
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        defaultNavigator = navHost.navController
        dndAccessLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.checkAlarmUnavailableDND()
        }
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawer(GravityCompat.START)
            tridentMainActivityManager.tridentMainActivityStage = when (item.itemId) {
                R.id.help_graph -> TridentMainActivityStage.NavigateHelp
                R.id.settings_graph -> TridentMainActivityStage.NavigateSettings
                R.id.connectedAppsFragment -> TridentMainActivityStage.NavigateConnectedApps
                else -> TridentMainActivityStage.NavigateHome
            }
            when (item.itemId) {
                R.id.navigation_item_home -> AppNavigation.navigateToHome(defaultNavigator)
                R.id.navigation_item_daily_patterns, R.id.navigation_item_time_in_ranges, R.id.navigation_item_low_glucose,
                R.id.navigation_item_average_glucose, R.id.navigation_item_daily_graph, R.id.navigation_item_gmi,
                R.id.navigation_item_sensor_usage ->
                    defaultNavigator.navigateToAction(R.id.reportsFragment, Bundle().apply { putString("fragment_to_launch", item.title.toString()) })
                else -> defaultNavigator.navigateToAction(item.itemId)
            }
            true
        }
        Bootstrapper.missedNotificationHandler.missNotificationLiveEvent.observe(this) {
            showDialog(MissedNotificationDialog(it, this))
        }
        lifecycleScope.launch { viewModel.tridentMainActivityEvent.collect(EventCollector(this@TridentMainActivity)) }
        lifecycleScope.launch { viewModel.menuStateSharedFlow.collect(UiStateCollector(this@TridentMainActivity)) }
        // A partner app's request to the message receiver is answered with the signed-in account.
        MessageReceiver.CallbackHolder.c(CredentialLogger, CredentialTransferHandler)
        bindForegroundService()
        Bootstrapper.eventBus.sendEvent(AppLaunchEvent())
        viewModel.deleteHistoricReadings()
        lifecycleScope.launch { verifyDestinationIntent(intent) }
    }

    override fun onPostResume() {
        super.onPostResume()
        viewModel.postResumeOSCompatibilityCheck(defaultNavigator.currentDestination?.id == R.id.osCompatibilityFragment)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        lifecycleScope.launch { verifyDestinationIntent(intent) }
    }

    override fun onDestroy() {
        unbindService(serviceConnection)
        super.onDestroy()
    }

    fun setMobileService(service: MobileManagerService?) {
        mobileService = service
    }

    fun getDndAccessLauncher() = dndAccessLauncher

    override fun onTagDiscovered(tag: Tag) {
        runOnUiThread { nfcListener(tag) }
    }

    fun handleEvent(event: SingleUseEvent<TridentMainActivityEvent>) {
        // The compatibility screen's events are only peeked at here, so they stay unhandled for
        // OSCompatibilityFragment's collector of the same flow.
        val peeked = event.peekContent()
        if (peeked is TridentMainActivityEvent.UpdateCompatibilityScreen || peeked is TridentMainActivityEvent.CompatibilityStatusError
            || peeked is TridentMainActivityEvent.CompatibilityStatusCheckStarted) return
        when (val content = event.getContentIfNotHandled()) {
            is TridentMainActivityEvent.EnableNfc ->
                NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_V, null)
            is TridentMainActivityEvent.DisableNfc -> NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
            is TridentMainActivityEvent.RegisterNfcListener -> nfcListener = content.onScan
            is TridentMainActivityEvent.RemoveNfcListener -> nfcListener = NoOpNfcTagListener
            is TridentMainActivityEvent.ShowAlarmsUnavailableDialog -> showAlarmsUnavailableDialog()
            is TridentMainActivityEvent.CancelAlarmsUnavailableDialog -> alarmsUnavailableDialog?.dismiss()
            is TridentMainActivityEvent.CheckPatchBootstrapEvent -> mobileService?.checkPatchBootstrap()
            is TridentMainActivityEvent.SettleUiAtPostWelcome -> lifecycleScope.launch { settleUiPostWelcome(this@TridentMainActivity) }
            is TridentMainActivityEvent.DisplayOSCompatibilityScreen, is TridentMainActivityEvent.RelaunchHelpCompatibilityScreen ->
                defaultNavigator.navigateToAction(R.id.osCompatibilityFragment)
            else -> {}
        }
    }

    fun handleUiState(event: UiEvent) {
        when (event) {
            is UiEvent.Resumed -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            is UiEvent.Reset -> drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            is UiEvent.Stopped ->
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
                else drawerLayout.openDrawer(GravityCompat.START)
            is UiEvent.MenuSelected -> navigationView.setCheckedItem(event.menuId)
            is UiEvent.Closed, is UiEvent.LoggedIn, is UiEvent.LoggedOut, is UiEvent.Accountless -> lifecycleScope.launch {
                navigationView.getHeaderView(0).findViewById<TextView>(R.id.drawer_username)!!.text =
                    if (event is UiEvent.Accountless || event is UiEvent.LoggedOut) "" else fullName()
            }
            else -> {}
        }
    }

    private fun showAlarmsUnavailableDialog() {
        alarmsUnavailableDialog?.dismiss()
        alarmsUnavailableDialog = AlertDialog.Builder(this)
            .setTitle(R.string.alarms_unavailable_title)
            .setMessage(R.string.dnd_message_android)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { tridentMainActivityManager.auDndShowing = false }
            .show()
        tridentMainActivityManager.auDndShowing = true
    }

    private fun showDialog(build: (AlertDialog.Builder) -> Unit) {
        AlertDialog.Builder(this).also(build).show()
    }

    companion object {
        /** Ends the start-up: the drawer opens up for the signed-in user's screens. */
        fun finishUiSettling(activity: TridentMainActivity) {
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            activity.viewModel.updateDrawerUsername()
        }
    }
}
