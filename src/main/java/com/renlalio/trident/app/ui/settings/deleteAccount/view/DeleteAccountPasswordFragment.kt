/*
 * Lets the user confirm account deletion by entering a password, and after the nav-graph
 * DeleteAccountViewModel reports success, it wipes the app back to a signed-out, empty state.
 * Typing enables the delete button, and a click passes the password to the ViewModel. The
 * ViewModel's single-use result events then reach handleDeleteEvent, which shows progress, shows
 * an error dialog, or starts the wipe. The wipe job is kept in the companion object, so awaitWipe
 * can reattach a recreated view to a wipe that is still running. When the job ends, a success
 * dialog appears, and its OK button resets navigation to the graph's start.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.view

import reminders.alarm.AlarmScheduler
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.sensor.PatchBootstrapManager
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.transactIfNeeded
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.entities.SequenceEntity
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.settings.deleteAccount.viewModel.DeleteAccountViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.AppLanguageTracker
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.safeNavigate
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import app.ui.binding.DeleteAccountPasswordBinding
import dnd.DndPreferences
import app.glucose3.GlucoseSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.norrenix.StartUpManager

class DeleteAccountPasswordFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: DeleteAccountPasswordBinding

    private companion object {
        // The running wipe, shared with the fragment instance rebuilt after a rotation.
        var wipeJob: Job? = null
    }

    /**
     * Does nothing when no wipe is pending. Otherwise it shows the progress bar and waits in the
     * view's lifecycle scope. Closing the view cancels only this wait, not the wipe itself, and
     * the next view picks the wait up again. Once the job finishes, the shared reference is
     * cleared so the success dialog is not shown a second time.
     */
    private fun awaitWipe() {
        val job = wipeJob ?: return
        binding.progressBar.show()
        viewLifecycleOwner.lifecycleScope.launch {
            job.join()
            wipeJob = null
            binding.progressBar.hide()
            showMessageDialog(getString(R.string.deleteAccountSuccess))
        }
    }

    /**
     * Scoped to the nav_graph back-stack entry, so every fragment in that graph shares this
     * instance and it outlives a rotation of this fragment.
     */
    private val deleteAccountViewModel: DeleteAccountViewModel by navGraphViewModels(R.id.nav_graph)

    /**
     * Kept as a field so the same observer instance is registered in onViewCreated, bound to the
     * view's lifecycle.
     */
    private val deleteAccountEventObserver =
        Observer<SingleUseEvent<DeleteAccountViewModel.DeleteAccountResult>> { deleteAccountResult ->
            handleDeleteEvent(deleteAccountResult)
        }

    /**
     * Empties Bootstrapper.sharedPreferences and commits with apply, which does not block; its
     * only caller reads the values to keep first.
     */
    private fun clearBootstrapPreferences() {
        Bootstrapper.sharedPreferences.edit().clear().apply()
    }

    // Keeps the debug drawer settings across the preference wipe.
    private fun restoreDebugPreferences() {
        // Each setting is read before the clear. Defaults apply when a key is absent: "DEFAULT"
        // for the labeling server, true for the mock-server choice, and false for the rest.
        val previousLabelingServerOption =
            AppUtils.PreferencesProvider().provide()
                .getString("PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION", null) ?: "DEFAULT"
        val previousMockServerOption =
            AppUtils.PreferencesProvider().provide()
                .getBoolean("PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED", true)
        val udoLogStatus =
            AppUtils.PreferencesProvider().provide().getBoolean("PREFKEY_UDO_LOG_STATUS", false)
        val previousTimeCheckEnabled =
            AppUtils.PreferencesProvider().provide().getBoolean("PREFKEY_DEBUG_DRAWER_TIME_CHECK", false)
        val previousTimeCheckSuppressed =
            AppUtils.PreferencesProvider().provide()
                .getBoolean("PREFKEY_DEBUG_DRAWER_TIME_CHECK_SUPPRESS", false)

        clearBootstrapPreferences()

        // Writes the saved values back after the clear. The mock-server choice is stored under two
        // keys, PREFS_MOCK_NETWORK_ENABLED and the debug-drawer key.
        AppUtils.PreferencesProvider().provide().edit().apply {
            putString("PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION", previousLabelingServerOption)
            putBoolean("PREFS_MOCK_NETWORK_ENABLED", previousMockServerOption)
            putBoolean("PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED", previousMockServerOption)
            putBoolean("PREFKEY_UDO_LOG_STATUS", udoLogStatus)
            putBoolean("PREFKEY_DEBUG_DRAWER_TIME_CHECK", previousTimeCheckEnabled)
            putBoolean("PREFKEY_DEBUG_DRAWER_TIME_CHECK_SUPPRESS", previousTimeCheckSuppressed)
        }.apply()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.deleteAccountTitle,
            R.drawable.ic_arrow_back
        )
        // Starts disabled; the password watcher turns it on once the field holds at least one
        // character.
        binding.btnDeleteAccount.isEnabled = false
        binding.btnDeleteAccount.setOnClickListener {
            val password = binding.edtDeleteAccountPassword.text.toString()
            hideKeyboard()
            // The text is read at click time and cleared of nothing, so spaces-only input is still
            // sent as a password.
            deleteAccountViewModel.btnDeleteAccountClick(password)
        }
        addPasswordWatcher()
    }

    private fun handleDeleteEvent(event: SingleUseEvent<DeleteAccountViewModel.DeleteAccountResult>) {
        // A null here means the event's content was already taken, so a redelivered event after
        // the view is recreated changes nothing.
        val deleteResult = event.getContentIfNotHandled() ?: return
        when (deleteResult) {
            is DeleteAccountViewModel.DeleteAccountResult.Loading -> {
                binding.progressBar.show()
            }
            is DeleteAccountViewModel.DeleteAccountResult.Failure -> {
                binding.progressBar.hide()
                showDialog(requireContext()) {
                    // For error code 10 the dialog has only the message, with no error title.
                    if (deleteResult.errorCode != 10) {
                        setTitle(R.string.error)
                    }
                    setMessage(deleteResult.errorMessage)
                    setCancelable(false)
                    // Dismissing keeps the user on this screen with the typed password, so the
                    // delete button can be tried again.
                    this.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                }
            }
            is DeleteAccountViewModel.DeleteAccountResult.Success -> {
                // The progress bar stays visible until the whole wipe has finished on the IO
                // dispatcher. The wipe runs in the nav-graph ViewModel's scope so a rotation does
                // not cancel it.
                wipeJob = deleteAccountViewModel.viewModelScope.launch(Dispatchers.IO) {
                    // Runs off the main thread and is not tied to this fragment's lifecycle.
                    clearAppData()
                }
                // Attaches the current view to the job just stored, so the progress bar shows and
                // the success dialog follows completion.
                awaitWipe()
            }
        }
    }

    // Resets the app to its signed-out state and wipes the locally stored data.
    private fun clearAppData() {
        // Session teardown comes first: the main ViewModel is told of the logout, the device state
        // is reset, and the LibreView state machine is reset before account tokens and profile
        // data are cleared.
        tridentMainViewModel.wasLoggedOut()
        resetDeviceState()
        LibreViewManager.libreViewStateMachine.resetStateMachine()
        val bootstrapper = Bootstrapper
        bootstrapper.libreAccountManager.setUserToken(null)
        bootstrapper.libreAccountManager.clearAccountProfileConfig()
        ProfileSessionStore.clearSession()
        // The sensor is terminated before clearRealmData removes sensor and reading records.
        bootstrapper.appCore.terminateSensor()

        clearRealmData()

        // The stored login info is set to null only after the database wipe, and then the start-up
        // stage is reset.
        bootstrapper.libreAccountManager.writeAccountLoginInfo(null)
        StartUpManager.INSTANCE.resetStartUpStage()
        restoreDebugPreferences()
        // Runs only when getBrazeManager returns a manager. The account id is read after
        // ProfileSessionStore.clearSession, so it reflects the cleared session.
        TridentMainApplication.getBrazeManager()?.let {
            it.changeUser(ProfileSessionStore.getAccountId())
            AppLanguageTracker.reportAppLanguage(binding.root.resources)
        }
        // Cancels every alarm scheduled through AlarmScheduler, using the application context.
        AlarmScheduler(binding.root.context.applicationContext).cancelAllAlarms()

        // Skipped when AppUtils has no default serving size; otherwise the value is converted to
        // Float and stored.
        AppUtils.getDefaultServingSize()?.toFloat()?.let { UnitSettings.setServingSize(it) }

        bootstrapper.eventBus.sendEvent(SensorTransitionFeatureEvent(0))
        // The glucose range is reset to 70 and 180 in mg units.
        GlucoseSettings.minGlucoseRangeMg = 70
        GlucoseSettings.maxGlucoseRangeMg = 180
    }

    // Deletes every stored entity type, each in its own Realm instance.
    private fun clearRealmData() {
        // Each block opens its own default Realm and deletes all rows of one entity class inside
        // transactIfNeeded. The classes are removed one after another, in the order written.
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(AppEventEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(SequenceEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(NotesEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(NoteElementEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(SensorEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(SensorEventEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(UploadQueueRecordEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(ReminderEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(AlarmConfigEntity::class.java).findAll().deleteAllFromRealm() }
        }
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded { isDeleted = it.where(AlarmDetailEntity::class.java).findAll().deleteAllFromRealm() }
        }
        // App configuration is cleared through its manager and in memory between the alarm details
        // and the glucose readings.
        AppConfigManager.deleteAll()
        AppConfig.clearAllConfiguration()
        // Glucose readings are deleted last.
        run {
            var isDeleted = false
            val realm = getDefaultRealm()
            realm.transactIfNeeded {
                isDeleted = it.where(GlucoseReadingEntity::class.java).findAll().deleteAllFromRealm()
            }
        }
    }

    /**
     * Turns off the DND preference, stops the foreground service, and resets the alarm engine. It
     * also marks PatchBootstrapManager as not initialized.
     */
    fun resetDeviceState() {
        DndPreferences.setEnabled(false)
        val bootstrapper = Bootstrapper
        bootstrapper.stopMobileForegroundService()
        bootstrapper.alarmManager.resetEngine()
        PatchBootstrapManager.isInitialized = false
    }

    private fun addPasswordWatcher() {
        binding.edtDeleteAccountPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Reads the field's current text rather than s, so the button is enabled exactly when
            // the field is non-empty after each change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.btnDeleteAccount.isEnabled = binding.edtDeleteAccountPassword.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out of it.
     */
    private fun showMessageDialog(message: String) {
        showDialog(requireContext()) {
            setCancelable(false)
            setMessage(message)
            this.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                // Popping nav_graph inclusively and then navigating to it clears this flow's back
                // stack and opens the graph again at its start destination.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.nav_graph, true)
                    .build()
                findNavController().safeNavigate(R.id.nav_graph, null, navOptions)
            }
        }
    }

    /**
     * The toolbar's back arrow behaves like the system back action.
     */
    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Inflated without attaching to the container; the binding is assigned here, before
     * onViewCreated uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DeleteAccountPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * initializeUi runs before the observer is added, so the button and watcher exist when the
     * first event arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        deleteAccountViewModel.deleteAccountEvent.observe(viewLifecycleOwner, deleteAccountEventObserver)
        // Called last so that a view rebuilt while the wipe is still running shows progress again
        // and later gets the success dialog.
        awaitWipe()
    }
}
