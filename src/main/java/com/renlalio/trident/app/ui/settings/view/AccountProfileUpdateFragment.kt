/*
 * Drives an account-profile editing screen that shows the stored profile, lets the user edit
 * names, email and date of birth, and sends changes only after the password is re-entered. Data
 * arrives from AccountProfileUpdateViewModel on two LiveData streams. The profile stream loads the
 * user, reports the minor check and confirms the update, while the authenticate stream reports the
 * password login. Submitting validates the email and the new birth date, may warn about age, then
 * logs in with the stored email and the typed password. A Success result shows a confirmation
 * dialog whose OK repeats the login, and a Complete result builds and sends a ProfileUpdateForm.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.libreview.data.UserProfile
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.data.form.ProfileUpdateForm
import com.renlalio.trident.app.ui.settings.viewModel.AccountProfileUpdateViewModel
import com.renlalio.trident.app.ui.settings.viewModel.AccountProfileUpdateViewModel.AuthenticateResult
import com.renlalio.trident.app.ui.settings.viewModel.AccountProfileUpdateViewModel.ProfileState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.getDayOfMonth
import com.renlalio.trident.app.util.getMonthOfYear
import com.renlalio.trident.app.util.getYear
import com.renlalio.trident.app.util.getYearsBetween
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import app.ui.binding.AccountProfileUpdateBinding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as its own toolbar navigation listener and date-picker callback, so the picker hands the
 * chosen date straight back to onDateSet.
 */
class AccountProfileUpdateFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    DatePickerDialog.OnDateSetListener {

    private val accountProfileUpdateViewModel: AccountProfileUpdateViewModel by viewModels()

    private lateinit var binding: AccountProfileUpdateBinding

    /**
     * Each flag is true while its field's text differs from the loaded profile; the watchers below
     * set them and resetChangedFlags clears them after population.
     */
    private var firstNameChanged: Boolean = false
    private var lastNameChanged: Boolean = false
    private var emailChanged: Boolean = false
    private var parentFirstNameChanged: Boolean = false
    private var parentLastNameChanged: Boolean = false
    private var dobChanged: Boolean = false

    /**
     * Birth date being edited: starts as the stored one, is replaced by the picker, and is
     * reverted by the invalid-DOB dialog; submission and age checks read it.
     */
    private var dateOfBirthSetting: Date? = null
    /**
     * Baseline profile from the last load; watchers compare against it and the age rules read its
     * dateOfBirth and minorRule, so before a load every lookup yields null.
     */
    private var currentAccountProfileInfo: UserProfile? = null
    /**
     * Stored birth date as MM/dd/yy text, the baseline for dobChanged; it stays null when the
     * profile has no birth date.
     */
    private var currentDobText: String? = null

    private var isCurrentUserIsMinor: Boolean = false
    /**
     * Set only by handleLoginSuccess and cleared by showChangeDeviceDialog, so each Success result
     * opens at most one confirmation dialog.
     */
    private var loginDialogShowing: Boolean = false

    /**
     * Becomes true once a profile has loaded; until then minor-check results are recorded without
     * changing the layout.
     */
    private var onlyForShowAccount: Boolean = false

    private val TAG = AccountProfileUpdateFragment::class.java.name

    /**
     * Built once per fragment from method references and registered against viewLifecycleOwner, so
     * they stop receiving states when the view is destroyed.
     */
    private val authenticateObserver = Observer<AuthenticateResult>(this::handleAuthenticateState)
    private val updateProfileUiObserver = Observer<ProfileState>(this::handleProfileUpdateState)


    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AccountProfileUpdateBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Watchers and listeners are installed before observing, so values written when the first
     * profile state arrives already pass through them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        accountProfileUpdateViewModel.getAuthenticateState().observe(viewLifecycleOwner, authenticateObserver)
        accountProfileUpdateViewModel.getProfileState().observe(viewLifecycleOwner, updateProfileUiObserver)

        // Asks the view model to begin its work; the resulting states come back through the two
        // observers registered just above.
        accountProfileUpdateViewModel.onFragmentStart()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.account, R.drawable.ic_arrow_back)

        setupFirstNameWatcher()
        setupLastNameWatcher()
        setupDobListener()
        setupParentFirstNameWatcher()
        setupParentLastNameWatcher()
        setupSubmitButton()
        addPasswordWatcher()
    }

    /**
     * Maps each login state to the UI; the spinner started by Loading is hidden by every other
     * branch, the error branch hiding it inside showErrorDialog.
     */
    private fun handleAuthenticateState(state: AuthenticateResult) {
        when (state) {
            AuthenticateResult.AuthenticateLoading -> binding.progressBar.show()
            AuthenticateResult.AuthenticateSuccess -> handleLoginSuccess()
            AuthenticateResult.AuthenticateComplete -> handleLoginComplete()
            is AuthenticateResult.AuthenticateError -> showErrorDialog(state.errorMessage)
        }
    }

    private fun handleProfileUpdateState(state: ProfileState) {
        when (state) {
            ProfileState.ProfileLoading -> binding.progressBar.show()
            is ProfileState.ProfileLoaded -> handleProfileLoaded(state.accountProfileInfo)
            is ProfileState.ProfileError -> showErrorDialog(state.errorMessage)
            is ProfileState.ProfileUpdated -> handleProfileUpdated()
            is ProfileState.ProfileMinorCheck -> handleMinorStateChanged(state.isMinor)
        }
    }

    /**
     * Arms the one-shot flag before the dialog, since showChangeDeviceDialog returns immediately
     * when it is false.
     */
    private fun handleLoginSuccess() {
        binding.progressBar.hide()
        loginDialogShowing = true
        showChangeDeviceDialog()
    }

    /**
     * Completion of the login is what triggers the actual profile submission.
     */
    private fun handleLoginComplete() {
        binding.progressBar.hide()
        submitProfile()
    }

    /**
     * Sends the minor check before filling the fields; the answer returns later as a
     * ProfileMinorCheck state.
     */
    private fun handleProfileLoaded(accountProfileInfo: UserProfile) {
        binding.progressBar.hide()
        onlyForShowAccount = true

        currentAccountProfileInfo = accountProfileInfo
        saveDobForValidation(accountProfileInfo.dateOfBirth)
        populateFields(accountProfileInfo)
    }

    private fun handleProfileUpdated() {
        binding.progressBar.hide()

        tridentMainViewModel.updateDrawerUsername()
        AppNavigation.navigateToDestination(navController, R.id.settings_graph)
    }

    private fun handleMinorStateChanged(minor: Boolean) {
        binding.progressBar.hide()

        // onlyForShowAccount is set only in handleProfileLoaded, so the parent-name layout changes
        // only after a profile has been shown.
        if (onlyForShowAccount) {
            setMinorMode(minor)
        }
        isCurrentUserIsMinor = minor
    }

    /**
     * Each setText fires the matching watcher while currentAccountProfileInfo is already set, so
     * flags are recomputed here and then cleared by resetChangedFlags.
     */
    private fun populateFields(accountProfileInfo: UserProfile) {
        binding.edtUpdateProfileFirstName.setText(accountProfileInfo.firstName)
        binding.edtUpdateProfileLastName.setText(accountProfileInfo.lastName)
        binding.edtUpdateProfileParentFirstName.setText(accountProfileInfo.parentFirstName)
        binding.edtUpdateProfileParentLastName.setText(accountProfileInfo.parentLastName)
        // A missing country is passed as an empty string instead of null.
        binding.edtUpdateProfileCountryName.setText(
            com.renlalio.trident.app.views.viewModels.core.AppConstants.getLocalizedCountryName(
                requireContext(),
                accountProfileInfo.country ?: ""
            )
        )
        binding.edtUpdateProfileEmail.setText(accountProfileInfo.email)
        // Clearing the password fires its watcher, which disables the submit button until a new
        // password is typed.
        binding.edtUpdateProfilePassword.setText(null)

        dateOfBirthSetting = accountProfileInfo.dateOfBirth

        accountProfileInfo.dateOfBirth?.let { dob ->
            currentDobText = SimpleDateFormat("MM/dd/yy", Locale.US).format(dob)
            binding.edtUpdateProfileDateOfBirth.setText(currentDobText)
        }

        // Needed because a null profile value counts as changed: a null firstName puts "" in the
        // field, the lookup gives null, and null != true yields true.
        resetChangedFlags()
    }

    private fun setupFirstNameWatcher() {
        binding.edtUpdateProfileFirstName.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null profile value or a null baseline makes this true for any text, while an
                // equal value makes it false.
                firstNameChanged = s != null &&
                        currentAccountProfileInfo?.firstName?.contentEquals(s) != true
            }
        })
    }

    private fun setupLastNameWatcher() {
        binding.edtUpdateProfileLastName.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lastNameChanged = s != null &&
                        currentAccountProfileInfo?.lastName?.contentEquals(s) != true
            }
        })
    }

    /**
     * Tapping the field opens the picker; typed and picked text both pass through the watcher
     * below.
     */
    private fun setupDobListener() {
        binding.edtUpdateProfileDateOfBirth.setOnClickListener {
            showDatePicker()
        }

        binding.edtUpdateProfileDateOfBirth.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses == false, so when currentDobText is null the result is null and dobChanged
                // stays false, unlike the name watchers.
                dobChanged = s != null && currentDobText?.contentEquals(s) == false
            }
        })
    }

    private fun setupParentFirstNameWatcher() {
        binding.edtUpdateProfileParentFirstName.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                parentFirstNameChanged = s != null &&
                        currentAccountProfileInfo?.parentFirstName?.contentEquals(s) != true
            }
        })
    }

    private fun setupParentLastNameWatcher() {
        binding.edtUpdateProfileParentLastName.addTextChangedListener(object :
            android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                parentLastNameChanged = s != null &&
                        currentAccountProfileInfo?.parentLastName?.contentEquals(s) != true
            }
        })
    }

    private fun setupSubmitButton() {
        binding.btnSubmitUpdateProfile.setOnClickListener {
            validateAndSubmit()
        }
    }

    /**
     * The submit button tracks the password field: enabled only while it holds at least one
     * character.
     */
    private fun addPasswordWatcher() {
        binding.edtUpdateProfilePassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.btnSubmitUpdateProfile.isEnabled =
                    binding.edtUpdateProfilePassword.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Email is checked first, then the birth-date rules; only one path reaches loginWithPassword,
     * either directly or through the warning dialog's OK.
     */
    private fun validateAndSubmit() {
        if (!validateEmail(binding.edtUpdateProfileEmail.text.toString().trim()))
            return

        hideKeyboard()

        // Rejects a birth date that would newly make an adult account fall under minorRule while
        // the parent fields are hidden; the dialog then restores the stored date.
        if (!AppUtils.isInitialAccountMinor() && canSubmitWithoutParent()) {
            showInvalidDobDialog()
            return
        }

        // isMinor uses the app-config minimum age, not the profile's minorRule, and only warns: OK
        // still proceeds to login, Cancel stops.
        if (isMinor(dateOfBirthSetting)) {
            dateOfBirthSetting?.let {
                showDialog(requireContext()) {
                    setMessage(R.string.tooYoungWarningMessage)
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        loginWithPassword()
                    }
                    setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
            return
        }

        loginWithPassword()
    }

    /**
     * True only when the edited date is under minorRule, the stored date is not, and both parent
     * layouts are GONE; e.g. minorRule 18, stored age 30, new age 10, adult layout gives true.
     */
    private fun canSubmitWithoutParent(): Boolean {
        if (isBelowRequiredAge(dateOfBirthSetting) && !isBelowRequiredAge(currentAccountProfileInfo?.dateOfBirth)) {
            return binding.parentFirstNameLayout.visibility == View.GONE &&
                    binding.parentLastNameLayout.visibility == View.GONE
        }
        return false
    }

    private fun showInvalidDobDialog() {
        showDialog(requireContext()) {
            setMessage(R.string.invalidProfileDOB)
            setPositiveButton(getString(R.string.ok)) { d, _ ->
                d.dismiss()
                // Reverts both dateOfBirthSetting and the field text to the stored birth date, or
                // clears them if there is none.
                applyDateOfBirth(currentAccountProfileInfo?.dateOfBirth)
            }
        }
    }

    /**
     * setText fires the DOB watcher, so dobChanged is recomputed against currentDobText; the
     * cursor is then moved to the end of the new text.
     */
    private fun applyDateOfBirth(date: Date?) {
        dateOfBirthSetting = date

        date?.let {
            val formattedDate = SimpleDateFormat("MM/dd/yy", Locale.US).format(it)
            binding.edtUpdateProfileDateOfBirth.setText(formattedDate)
            binding.edtUpdateProfileDateOfBirth.setSelection(formattedDate.length)
        } ?: run {
            binding.edtUpdateProfileDateOfBirth.setText(null)
        }
    }

    /**
     * Hides the spinner from either stream before showing the message, leaving the form as it was.
     */
    private fun showErrorDialog(errorMessage: String) {
        binding.progressBar.hide()
        showDialog(requireContext()) {
            setMessage(errorMessage)
            setPositiveButton(getString(R.string.ok)) { d, _ -> d.dismiss() }
        }
    }

    /**
     * Uses the email held by the view model, not the edited field, together with the typed
     * password.
     */
    private fun loginWithPassword() {
        val email = accountProfileUpdateViewModel.getAccountEmail()
        // With no stored email, nothing is sent and no state is emitted.
        if (!email.isNullOrEmpty()) {
            val password = binding.edtUpdateProfilePassword.text.toString()
            val loginForm = LoginForm(email, password, false, false)
            accountProfileUpdateViewModel.startAuthenticate(loginForm)
        }
    }

    /**
     * Non-cancelable, so the user must choose: Cancel only hides the spinner, while OK runs the
     * same login again.
     */
    private fun showChangeDeviceDialog() {
        val retryMessage = { "$TAG handleRetry" }
        if (!loginDialogShowing) {
            return
        }
        loginDialogShowing = false
        showDialog(requireContext()) {
            setCancelable(false)
            setMessage(getString(R.string.changeDeviceMessage))
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    binding.progressBar.hide()
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    loginWithPassword()
                }
        }
    }

    /**
     * Runs after a Complete login result; reads all fields afresh, so edits made while
     * authenticating are what get sent.
     */
    private fun submitProfile() {
        val firstName = binding.edtUpdateProfileFirstName.text.toString().trim()
        val lastName = binding.edtUpdateProfileLastName.text.toString().trim()
        val parentFirstName = binding.edtUpdateProfileParentFirstName.text.toString().trim()
        val parentLastName = binding.edtUpdateProfileParentLastName.text.toString().trim()
        val email = binding.edtUpdateProfileEmail.text.toString().trim()

        // Checked again because the email text may have changed since the submit button was
        // pressed.
        if (!validateEmail(email)) {
            return
        }

        val currentPassword = binding.edtUpdateProfilePassword.text.toString()

        // isMinor is true only for a non-null date, so both branches send the edited date when
        // there is one; otherwise the stored date is used.
        val dob = if (isMinor(dateOfBirthSetting)) {
            dateOfBirthSetting
        } else {
            dateOfBirthSetting ?: currentAccountProfileInfo?.dateOfBirth
        }

        // With no birth date from either source, updateProfile is not called and no further state
        // arrives.
        dob?.let {
            accountProfileUpdateViewModel.updateProfile(
                ProfileUpdateForm(
                    firstName = firstName,
                    lastName = lastName,
                    parentFirstName = parentFirstName,
                    parentLastName = parentLastName,
                    password = currentPassword,
                    email = email,
                    dateOfBirth = it,
                    countryCode = currentAccountProfileInfo?.country
                )
            )
        }
    }

    /**
     * Shows or clears the inline error on the email field; an invalid result also logs an
     * analytics event with a reason bundle.
     */
    private fun validateEmail(email: String): Boolean {
        return when (val result = InputValidator.validateEmail(
            email,
            tridentMainViewModel.getApplication<android.app.Application>().baseContext
        )) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtUpdateProfileEmail.setError(result.errorMsg)

                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_user_name")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                false
            }

            InputValidator.ValidationResult.Valid -> {
                binding.edtUpdateProfileEmail.setError(null)
                true
            }
        }
    }

    /**
     * A null date, or a profile without minorRule (treated as 0), gives false, because an age
     * below zero does not arise for past dates.
     */
    private fun isBelowRequiredAge(date: Date?): Boolean {
        return date?.let {
            val age = calculateAge(it)
            age < (currentAccountProfileInfo?.minorRule ?: 0)
        } ?: false
    }

    /**
     * Compares against AppMinimumAge from the app config; a null date or a missing config value
     * gives false, e.g. minimum 13 and age 12 gives true.
     */
    private fun isMinor(date: Date?): Boolean {
        date?.let {
            Bootstrapper.getAppConfig().getConfigInt(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())
                ?.let { minimumAge ->
                    return calculateAge(date) < minimumAge
                }
        }
        return false
    }

    /**
     * Age is the year count that getYearsBetween computes between now and the given date.
     */
    private fun calculateAge(date: Date): Int {
        return Date.from(Instant.now()).getYearsBetween(date)
    }

    /**
     * The view model receives the date as yyyyMMdd text, e.g. 5 March 2010 becomes 20100305; a
     * null date sends no check.
     */
    private fun saveDobForValidation(date: Date?) {
        date?.let {
            val formattedDate = SimpleDateFormat("yyyyMMdd", Locale.US).format(it)
            accountProfileUpdateViewModel.checkIfUserIsMinor(formattedDate)
        }
    }

    /**
     * Minor mode shows both parent-name fields and relabels the user's own name fields; adult mode
     * hides them, which canSubmitWithoutParent relies on.
     */
    private fun setMinorMode(minor: Boolean) {
        if (minor) {
            binding.parentLastNameLayout.visibility = View.VISIBLE
            binding.parentFirstNameLayout.visibility = View.VISIBLE

            binding.lastNameLayout.hint = getString(R.string.minorLastName)
            binding.firstNameLayout.hint = getString(R.string.minorFirstName)
        } else {
            binding.parentLastNameLayout.visibility = View.GONE
            binding.parentFirstNameLayout.visibility = View.GONE

            binding.firstNameLayout.hint = getString(R.string.firstName)
            binding.lastNameLayout.hint = getString(R.string.lastName)
        }
    }

    /**
     * Opens on dateOfBirthSetting when one exists, otherwise on a date derived from
     * DEFAULT_AGE_LONG.
     */
    private fun showDatePicker() {
        val calendar = dateOfBirthSetting ?: Date.from(
            Instant.now().minus(
                com.renlalio.trident.app.views.viewModels.core.AppConstants.DEFAULT_AGE_LONG,
                ChronoUnit.YEARS
            )
        )

        val datePickerDialog = DatePickerDialog.newInstance(
            this,
            calendar.getYear(),
            calendar.getMonthOfYear(),
            calendar.getDayOfMonth()
        )

        // With no date yet, the year list comes first so a distant year is quicker to reach.
        datePickerDialog.showYearPickerFirst(this.dateOfBirthSetting == null)
        // Today is the latest selectable date, so a future birth date cannot be picked.
        datePickerDialog.setMaxDate(Calendar.getInstance())
        // Closes the picker when the host pauses instead of keeping it across the pause.
        datePickerDialog.dismissOnPause(true)
        datePickerDialog.show(requireActivity().supportFragmentManager, "calendar_picker")
        datePickerDialog.setCancelText(R.string.cancel_UPPERCASE)
    }

    /**
     * Called by the picker after a date is chosen; it rebuilds a Date and routes it through
     * applyDateOfBirth.
     */
    override fun onDateSet(
        view: DatePickerDialog?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        // The picker's month is zero-based, hence +1: year 2010, month 0, day 5 gives "2010-1-5",
        // which the yyyy-MM-dd format parses as 5 January 2010.
        val dateStr = "$year-${monthOfYear + 1}-$dayOfMonth"
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        try {
            // A ParseException is swallowed, leaving the previous birth date and field text in
            // place.
            applyDateOfBirth(format.parse(dateStr))
        } catch ( e: ParseException) {
        }
    }

    /**
     * Clears the name and email flags after population; dobChanged is left as its watcher last set
     * it.
     */
    private fun resetChangedFlags() {
        firstNameChanged = false
        lastNameChanged = false
        emailChanged = false
        parentFirstNameChanged = false
        parentLastNameChanged = false
    }
}
