/*
 * Base fragment that supplies shared lifecycle behavior to its subclasses. In onCreate it builds a
 * non-cancelable dialog asking the user to turn on network time and registers a launcher for the
 * system date settings screen. Each onResume re-checks automatic time, locks or unlocks the
 * navigation drawer from the toolbar's navigation icon, and sets the glucose repository's delete
 * query limit from sensor state. Once a view exists it observes alarm-availability events from the
 * activity-scoped view model, changes the toolbar icon for subclasses that opt in, and passes each
 * event to an overridable hook.
 */
package com.renlalio.trident.app.frameworks.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.NonWrappingNumberPicker
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("PropertyName")
abstract class AbbottBaseFragment : Fragment {

    companion object {
        const val CALENDAR_PICKER = "calendar_picker"
        const val TIME_PICKER = "time_picker"
    }

    /**
     * Assigned in onCreate, so onResume, onDestroy and checkDeviceTimeSetAutomatic depend on
     * onCreate having run first; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var automaticDateTimeDialog: AlertDialog
    /**
     * Assigned in onCreate after the dialog is built; the dialog's Yes button reads it only when
     * clicked, by which point it is set.
     */
    private lateinit var startActivityResultLauncher: ActivityResultLauncher<Intent>

    /** Access to all the services provided by the app */
    protected val serviceDirectory: ServiceDirectory by lazy { Bootstrapper.serviceDirectory }

    /** Navigation graph controller used to navigate between fragments using an identifier of 
     * our choosing defined in res/navigation/mobile_navigation.xml */
    val navController: NavController by lazy { findNavController() }
    protected val tridentNotificationsManager: TridentNotificationsManager by lazy { Bootstrapper.tridentNotificationsManager }

    /** Can be used to collect app wide state changes sourced from the nav host activity */
    val tridentMainViewModel by activityViewModels<TridentMainViewModel>() {
        // The factory is passed to activityViewModels, so every fragment hosted by the same
        // activity shares one view model instance.
        Bootstrapper.tridentMainViewModelFactory
    }

    /**
     * Each event starts a coroutine on lifecycleScope. The setup check runs on Dispatchers.IO, and
     * everything after withContext runs back on the caller's dispatcher.
     */
    private val alarmUnavailableListener = Observer<AlarmConditionFailure> { event ->
        lifecycleScope.launch {
            val userCompleteStartup =
                withContext(Dispatchers.IO) { LibreAccountManager.hasCompletedSetup() }
            // Until setup is complete, events are dropped entirely, so neither the icon change nor
            // the subclass hook runs.
            if (!userCompleteStartup) {
                return@launch
            }
            // The view may have been destroyed while the IO check ran; the null-safe calls then
            // skip the icon change, but the hook still runs.
            val toolbar = view?.findViewById<AppToolbar?>(R.id.toolbar)
            if (event == AlarmConditionFailure.Success) {
                // Only subclasses returning true get the icon changed: Success restores
                // getOverrideToolbarIcon(), and any other failure shows ic_menu_error.
                if (allowOverrideToolbarIcon()) {
                    toolbar?.setImageIcon(getOverrideToolbarIcon())
                }
            } else {
                //show some sort of persistent error that the user can touch and get briefly informed on what has gone wrong
                if (allowOverrideToolbarIcon()) {
                    toolbar?.setImageIcon(R.drawable.ic_menu_error)
                }
            }
            // Called for every event that gets past the setup check, whether or not the toolbar
            // icon was overridden.
            handleAlarmsUnavailableStateChange(event)
        }
    }


    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    protected open fun allowOverrideToolbarIcon(): Boolean {
        return false
    }

    protected open fun getOverrideToolbarIcon(): Int {
        return R.drawable.ic_menu
    }

    /**
     * No-op by default; subclasses override it to react to alarm availability changes.
     */
    protected open fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) = Unit


    protected open fun allowDefaultNavigationDrawerLockBehavior(): Boolean {
        //Default behavior for navigation drawer lock is true
        //returning false here means the fragment will have to check an process the behavior
        //themselves
        return true
    }

    /**
     * For example, ic_close, ic_arrow_start_black or ic_arrow_back locks the drawer and ic_menu
     * unlocks it. Any other icon, or a missing toolbar that leaves iconResId null, falls through
     * to lock.
     */
    private fun applyNavigationDrawerDefaultLockBehavior() {
        val toolbar: AppToolbar? = view?.findViewById(R.id.toolbar)
        val iconResId = toolbar?.currentNavigationIconResId
        if (iconResId == R.drawable.ic_close
            || iconResId == R.drawable.ic_arrow_start_black
            || iconResId == R.drawable.ic_arrow_back
        ) {
            tridentMainViewModel.lockNavigationView()
        } else if (iconResId == R.drawable.ic_menu) {
            tridentMainViewModel.unlockNavigationView()
        } else {
            tridentMainViewModel.lockNavigationView()
        }
    }

    //Locks or unlocks the navigation drawer depending on the toolbar's navigation icon
    fun processNavigationDrawerLockStatus() {
        // Subclasses that return false from allowDefaultNavigationDrawerLockBehavior get no lock
        // handling here at all.
        if (allowDefaultNavigationDrawerLockBehavior()) applyNavigationDrawerDefaultLockBehavior()
    }

    fun numberPickerTextSize(numberPicker: NonWrappingNumberPicker) {
        // Above API 28 the picker's text size is set from a dimension resource. On API 28 and
        // below it is instead scaled to 90% on both axes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            numberPicker.setTextSize(resources.getDimension(R.dimen.text_size_L14))
        } else {
            numberPicker.scaleX = 0.9f
            numberPicker.scaleY = 0.9f
        }
    }

    /**
     * Applies a fixed WebView configuration: no cache, automatic image loading, no initial focus,
     * no geolocation and no saved form data.
     */
    fun webFontSize(settings: WebSettings) {
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.loadsImagesAutomatically = true
        settings.setNeedInitialFocus(false)
        settings.setGeolocationEnabled(false)
        settings.saveFormData = false
    }

    fun onBackPressed() {
        // Any exception, such as requireActivity() throwing when the fragment is detached, is
        // logged and not rethrown.
        try {
            // Request Android Activity to close current fragment
            requireActivity().onBackPressed()
        } catch (e: Exception) {
            Logger.error { "AbbottBaseFragment Error onBackPressed " + e.message }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is non-cancelable, so only its buttons close it. No finishes the host
        // activity, and Yes opens the system date settings.
        automaticDateTimeDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.error_networktime_disabled)
            .setMessage(R.string.enableNetworkTime)
            .setIcon(R.drawable.ic_warning_default_red)
            .setCancelable(false)
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.cancel(); requireActivity().finish()
            }
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.cancel()
                // Exceptions from launching the settings screen are swallowed, so the dialog
                // simply stays closed.
                try {
                    startActivityResultLauncher.launch(Intent(Settings.ACTION_DATE_SETTINGS))
                } catch (e: Exception) {
                }
            }
            .create()

        // registerForActivityResult has to be called before the fragment reaches the started
        // state, which is why it is done here. The result callback is empty.
        startActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a showing dialog from outliving the fragment that built it.
        if (automaticDateTimeDialog.isShowing) {
            automaticDateTimeDialog.dismiss()
        }
    }

    /*
    * This is the standard onResume on all the fragments. Adding the common handling
    * methods to this
    * */
    override fun onResume() {
        super.onResume()
        checkDeviceTimeSetAutomatic()
        processNavigationDrawerLockStatus()
        // With an active sensor the limit becomes 5000; otherwise it becomes 10000.
        if (Bootstrapper.isSensorActive) {
            GlucoseReadingRepository.deleteQueryLimit = 5 * 1000L
        } else {
            GlucoseReadingRepository.deleteQueryLimit = 10 * 1000L
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // recreated views do not stack duplicate observers.
        tridentMainViewModel.alarmsUnavailableLiveEvent.observe(
            viewLifecycleOwner,
            alarmUnavailableListener
        )
    }

    private fun checkDeviceTimeSetAutomatic() {
        val autoTimeEnabled = AppUtils.isAutoTimeEnabled(requireContext())
        val debugTimeCheck = isTimeCheckEnabledInDebug()

        // If the dialog is showing, it is dismissed only once auto time is on, for example after
        // returning from settings. If it is hidden, it is shown when the check is enabled and auto
        // time is off. Otherwise dismiss() is called, which has no visible effect when the dialog
        // is not showing.
        if (automaticDateTimeDialog.isShowing) {
            if (autoTimeEnabled) automaticDateTimeDialog.dismiss()
        } else if (debugTimeCheck && !autoTimeEnabled) {
            if (!automaticDateTimeDialog.isShowing) automaticDateTimeDialog.show()
        } else {
            automaticDateTimeDialog.dismiss()
        }
    }

    private fun isTimeCheckEnabledInDebug(): Boolean {
        // An unset preference reads as null and defaults to true, so the time check stays enabled
        // unless the preference is explicitly false.
        val debugTimeCheckValue = ServiceDirectory.INSTANCE.storageService.preferences
            .read("PREFKEY_DEBUG_DRAWER_TIME_CHECK", Boolean::class.javaObjectType, null)
        return debugTimeCheckValue ?: true
    }

    /*
    * Hides the soft keyboard if a view of the activity currently has focus.
    * */
    protected fun hideKeyboard() {
        // Does nothing when the fragment is detached or no view in the activity has focus.
        activity?.let { currentActivity ->
            currentActivity.currentFocus?.let { view ->
                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /** A debug line under the fragment's class name; the message is built only here. */
    protected fun logDebug(msg: () -> String) = Logger.debug(javaClass.simpleName, msg())
}
