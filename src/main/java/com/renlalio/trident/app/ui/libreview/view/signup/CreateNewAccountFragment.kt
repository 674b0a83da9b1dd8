/*
 * Collects a new account holder's first and last name and date of birth. When the ExtraAccountInfo
 * config flag is true, it also collects gender, a place-of-birth country and sometimes a zip code,
 * then passes them to a signup view model scoped to the navigation graph. The date, gender and
 * country boxes cannot be typed into; touches open pickers whose callbacks store the choice in
 * fields and fill the box. Rx text-change streams keep the Next button enabled only while each
 * required box has text. Next checks the zip code and the minimum age, asks the view model whether
 * the user is a minor, submits the form on the answer, and follows the navigation events the view
 * model posts.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import app.combine.BooleanCombiner
import app.ui.binding.CreateNewAccountBinding
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.adapter.CountryAdapter
import com.renlalio.trident.app.ui.libreview.adapter.PickerAdapter
import com.renlalio.trident.app.ui.libreview.data.CountryList
import com.renlalio.trident.app.ui.libreview.data.GenderOptions
import com.renlalio.trident.app.ui.libreview.data.GenderPOBDetails
import com.renlalio.trident.app.ui.libreview.data.KeyCode
import com.renlalio.trident.app.ui.libreview.data.PlaceOfBirthDetails
import com.renlalio.trident.app.ui.libreview.data.form.NameAndBirthdateForm
import com.renlalio.trident.app.ui.libreview.view.signup.dialogPicker.CountryPickerDialog
import com.renlalio.trident.app.ui.libreview.view.signup.dialogPicker.StringPickerDialog
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel.CreateAccountEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.LocalDate
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import textcheck.TextChecks
import com.jakewharton.rxbinding2.widget.RxTextView

/**
 * Acts as the toolbar's navigation listener and as the date picker's callback, so both the back
 * arrow and picked dates come back to this fragment.
 */
class CreateNewAccountFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, DatePickerDialog.OnDateSetListener {
    private lateinit var binding: CreateNewAccountBinding
    /**
     * Stays null until a date is picked; while null, pressing Next does nothing.
     */
    private var dateOfBirth: LocalDate? = null
    /**
     * The display name is what isZipCodeCountrySelected compares against, while the code is what
     * gets submitted.
     */
    private var selectedCountryName: String = ""
    private var selectedCountryCode: String = ""
    private var selectedGenderName: String = ""
    private var selectedGenderCode: String = ""
    /**
     * Kept so the selection listeners, built before the dialog exists, can dismiss the dialog that
     * called them.
     */
    private var currentGenderDialog : StringPickerDialog? = null
    private var currentCountryPickerDialog: CountryPickerDialog? = null

    /**
     * Shared by every screen in the libreview_account_graph navigation graph, so state and events
     * outlive this fragment while the graph is on the back stack.
     */
    private val libreAccountSignupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)

    /**
     * Holds the subscription from the latest setupFormValidation call, which is replaced each time
     * a country is chosen.
     */
    private var userDetailsDisposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        // Observed with the view lifecycle, so events stop once the view is destroyed, and the
        // view model is told the screen is shown only after the observer is in place.
        libreAccountSignupViewModel.getConfirmCountryEvents().observe(viewLifecycleOwner, createNewAccountObserver)
        libreAccountSignupViewModel.navigateCreateNewAccount()
    }

    override fun onDestroy() {
        // Only disposes a subscription that exists and is still live.
        if (userDetailsDisposable?.isDisposed == false) {
            userDetailsDisposable?.dispose()
        }
        super.onDestroy()
    }

    /**
     * Fields are set up before setupFormValidation so their visibility is settled before the
     * Next-button rule is built; an analytics event is logged on every view creation.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout
            .setPageTitleRes(this, R.string.createNewAccountText, R.drawable.ic_arrow_back)

        setupDateOfBirthField()
        setupPlaceOfBirthField()
        setupGenderField()
        setupFormValidation()
        setupNextButton()
        // Sets the initial zip field visibility from the current country selection.
        updateZipCodeField(isZipCodeCountrySelected())

        ServiceDirectory.INSTANCE.analyticsManager.event(
            AnalyticsKeys.MissingLink.AccountCreation.key,
            Bundle().apply { putString("create_an_account_type", "LibreView") }
        )
    }

    /**
     * Shows the country box only when extra account info is required.
     */
    private fun setupPlaceOfBirthField() {
        val isRequired = isExtraAccountInfoRequired()
        if (isRequired) {
            binding.placeOfBirthInputLayout.visibility = View.VISIBLE
            // A null key listener stops typing, so the only way to fill the box is the picker.
            binding.edtPlaceOfBirth.keyListener = null
            binding.edtPlaceOfBirth.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    showCountryPicker()
                    true
                } else {
                    false
                }
            }
        } else {
            binding.placeOfBirthInputLayout.visibility = View.GONE
        }
    }

    private fun isExtraAccountInfoRequired(): Boolean {
        // The config value is turned into text and parsed with toBoolean, so only a value reading
        // "true" in any case enables the extra fields; null gives "null" and therefore false.
        return AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ExtraAccountInfo.toString()).toString().toBoolean()
    }

    /**
     * The config value names a string resource, looked up at runtime with getIdentifier; the zip
     * field applies only when that string equals the chosen country's display name.
     */
    private fun isZipCodeCountrySelected(): Boolean {
        val zipCodeCountry =
            AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ZipCodeCountry.toString())
        if (zipCodeCountry != null && zipCodeCountry.toString().isNotEmpty()) {
            val stringValue = getString(resources.getIdentifier(zipCodeCountry.toString(), "string", context?.packageName))
            return selectedCountryName == stringValue
        }
        return false
    }

    /**
     * Hiding also clears the text, so an old zip is neither submitted nor counted by the zip text
     * stream.
     */
    private fun updateZipCodeField(shouldShow: Boolean) {
        if (shouldShow) {
            binding.zipCodeInputLayout.visibility = View.VISIBLE
            binding.zipCodeInputLayout.hint = "${getString(R.string.placeOfBirth)} - ${getString(R.string.zipCode)}"
        } else {
            binding.edtZipCode.setText("")
            binding.zipCodeInputLayout.visibility = View.GONE
        }
    }

    private fun handleNavigationEvent(createAccountEvent: SingleUseEvent<CreateAccountEvent>) {
        // Only the listed event types act; any other content, including null, reaches the empty
        // else branch and does nothing.
        when (createAccountEvent.contentIfNotHandled) {
            CreateAccountEvent.AdultRegistrationEvent -> {
                navigateToDirections(navController, CreateAccountDirections.adultRegistrationDirections())
            }
            CreateAccountEvent.ResearchNoticeEvent -> {
                // Agreement screens are opened by passing the destination's name as a string into
                // the agreements graph.
                AppNavigation.navigateToAgreementsGraph(navController, "researchAcceptanceFragment")
            }
            CreateAccountEvent.PrivacyNoticeEvent -> {
                AppNavigation.navigateToAgreementsGraph(navController, "privacyNoticeAcceptanceFragment")
            }
            CreateAccountEvent.HipaaNoticeEvent -> {
                AppNavigation.navigateToAgreementsGraph(navController, "hipaaAcceptanceFragment")
            }
            CreateAccountEvent.PhoneWarningsNoticeEvent -> {
                AppNavigation.navigateToAgreementsGraph(navController, "phoneWarningsNoticeAcceptanceFragment")
            }
            CreateAccountEvent.MinorRegistrationEvent -> {
                navigateToDirections(navController, CreateAccountDirections.minorRegistrationDirections())
            }
            else -> { }
        }
    }

    /**
     * Shares the finger-up rule with the gender touch handler: open the picker on release and
     * consume it, ignore everything else.
     */
    private fun onDateOfBirthTouch(v: View?, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_UP) {
            showDateOfBirthPicker()
            true
        } else {
            false
        }
    }

    private fun onGenderTouch(v: View?, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_UP) {
            showGenderPicker()
            true
        } else {
            false
        }
    }

    /**
     * Held in a field so the same observer instance is passed to observe on each call.
     */
    private val createNewAccountObserver = Observer<SingleUseEvent<CreateAccountEvent>> {
        handleNavigationEvent(it)
    }

    /**
     * Reusing one instance lets repeated registration on the same owner be accepted without adding
     * a second observer.
     */
    private val isMinorObserver = Observer<SingleUseEvent<LibreAccountSignupViewModel.IsMinorEvent>> {
        handleSignupState(it)
    }

    /**
     * Loading shows the spinner; an error hides it and shows the message in an alert; a result
     * hides it and submits the form with the minor flag.
     */
    private fun handleSignupState(isMinorEvents: SingleUseEvent<LibreAccountSignupViewModel.IsMinorEvent>) {
        val isMinorEvent = isMinorEvents.contentIfNotHandled
        if (isMinorEvent == LibreAccountSignupViewModel.IsMinorEvent.LoadingEvent) {
            binding.progressBar.show()
        } else if (isMinorEvent is LibreAccountSignupViewModel.IsMinorEvent.MinorCheckErrorEvent) {
            binding.progressBar.hide()
            ViewUtils.showAlertDialog(requireContext()) {
                setMessage(isMinorEvent.errorMessage)
                setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            }
        } else if (isMinorEvent is LibreAccountSignupViewModel.IsMinorEvent.MinorCheckResultEvent) {
            binding.progressBar.hide()
            submitAccountDetails(isMinorEvent.isMinor)
        }
    }

    /**
     * Gender and place of birth are filled only when extra info is required; otherwise an empty
     * GenderPOBDetails goes into the form.
     */
    private fun submitAccountDetails(isMinor: Boolean) {
        val firstName = binding.edtFirstName.text.toString()
        val lastName = binding.edtLastName.text.toString()
        val genderPOBDetails = GenderPOBDetails()
        val nameAndBirthdateForm: NameAndBirthdateForm

        if (isExtraAccountInfoRequired()) {
            val placeOfBirthDetails = PlaceOfBirthDetails()
            genderPOBDetails.gender = selectedGenderCode

            placeOfBirthDetails.country = selectedCountryCode
            genderPOBDetails.placeOfBirth = placeOfBirthDetails
            // The zip code is added only when the chosen country is the configured zip country.
            if (isZipCodeCountrySelected()) {
                placeOfBirthDetails.zipCode = binding.edtZipCode.text.toString()
                genderPOBDetails.placeOfBirth = placeOfBirthDetails
            }
            nameAndBirthdateForm = NameAndBirthdateForm(firstName, lastName, dateOfBirth, isMinor, genderPOBDetails)
        } else {
            nameAndBirthdateForm = NameAndBirthdateForm(firstName, lastName, dateOfBirth, isMinor, genderPOBDetails)
        }
        libreAccountSignupViewModel.onNameAndBirthdateSubmit(nameAndBirthdateForm)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so system back is intercepted only
        // while the fragment is started, and the view model decides where to go.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    private fun processBackPressed() {
        libreAccountSignupViewModel.processAgreementsNavigation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CreateNewAccountBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Age counts whole years between birth and today, so someone one day short of a birthday is
     * still one year younger; for example, 13 full years against a configured minimum of 14
     * returns true.
     */
    private fun isUnderMinimumAge(birthdate: LocalDate?): Boolean {
        val now = DurationFormatter.currentDateTime(AppCore.timeOsFunctions).toLocalDate()
        val age = Years.yearsBetween(birthdate, now)
        // The minimum age comes from the stored AppMinimumAge config and is parsed as an integer.
        val minAge = AppConfigManager.findAppConfig(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())?.configValue!!.toInt()
        return age.isLessThan(Years.years(minAge))
    }

    private fun showDateOfBirthPicker() {
        val now = DurationFormatter.currentDateTime(AppCore.timeOsFunctions)
        // With no date chosen yet, the picker opens at today minus AppConstants.DEFAULT_AGE.
        val date = dateOfBirth ?: now.toLocalDate().minus(AppConstants.DEFAULT_AGE)
        // The picker's months start at 0 while Joda's start at 1, hence the minus one; onDateSet
        // adds it back.
        val datePickerDialog = DatePickerDialog.newInstance(
            this,
            date.year,
            date.monthOfYear - 1,
            date.dayOfMonth
        )
        // The year list opens first only the first time, when no date has been picked, and dates
        // after today are blocked.
        datePickerDialog.showYearPickerFirst(dateOfBirth == null)
        datePickerDialog.setMaxDate(now.toCalendar(Locale.getDefault()))
        datePickerDialog.dismissOnPause(true)
        datePickerDialog.show((activity as TridentMainActivity).supportFragmentManager, "time_picker")
        datePickerDialog.setCancelText(R.string.cancel_UPPERCASE)
    }

    /**
     * Each option's key is shown and stored as the display name, and its id is stored as the code
     * that gets submitted.
     */
    private fun showGenderPicker() {
        currentGenderDialog = StringPickerDialog.newInstance(
            GenderOptions.getGenderOptions(requireContext()),
            false,
            object : PickerAdapter.OnStringSelectedListener {
                override fun onStringSelected(selectedString: KeyCode) {
                    selectedGenderName = selectedString.key
                    selectedGenderCode = selectedString.id
                    binding.edtGender.setText(selectedString.key)
                    currentGenderDialog?.dismiss()
                }
            }
        )
        currentGenderDialog?.show((activity as TridentMainActivity).supportFragmentManager, "string_picker")
    }

    /**
     * Choosing a country updates the zip field before setting the text, then rebuilds validation
     * so the Next rule adds or drops the zip field.
     */
    private fun showCountryPicker() {
        currentCountryPickerDialog = CountryPickerDialog.newInstance(
            CountryList.getCountries(requireContext()),
            object : CountryAdapter.OnCountrySelectedListener {
                override fun onCountrySelected(selectedString: KeyCode) {
                    selectedCountryName = selectedString.key
                    selectedCountryCode = selectedString.id
                    updateZipCodeField(isZipCodeCountrySelected())
                    binding.edtPlaceOfBirth.setText(selectedString.key)
                    currentCountryPickerDialog?.dismiss()
                    setupFormValidation()
                }
            }
        )
        currentCountryPickerDialog?.show((activity as TridentMainActivity).supportFragmentManager, "string_picker")
    }

    /**
     * Registers the minor-check observer here rather than in onViewCreated, so its results are
     * handled only after Next has been pressed.
     */
    private fun submitDateOfBirthValue() {
        libreAccountSignupViewModel.isMinorEvents.observe(viewLifecycleOwner, isMinorObserver)

        @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat("yyyy-MM-dd")
        // LocalDate's toString gives the yyyy-MM-dd form, which is parsed and reformatted as
        // yyyyMMdd, eight digits with no separators, for the minor check.
        val date = formatter.parse(dateOfBirth?.toString())
        // convert the date to the required format yyyyMMdd
        val sdf = SimpleDateFormat("yyyyMMdd")
        val formattedDate = sdf.format(date)
        libreAccountSignupViewModel.checkIfUserIsMinor(formattedDate)
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, month: Int, dayOfMonth: Int) {
        // Adds one to the zero-based picker month to get Joda's one-based month.
        setDateOfBirth(LocalDate(year, month + 1, dayOfMonth))
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun setDateOfBirth(date: LocalDate?) {
        dateOfBirth = date

        if (date != null) {
            // With a null locale Joda's short date style falls back to the default locale; the
            // cursor is then moved to the end of the printed text.
            val formatter = DateTimeFormat.shortDate().withLocale(null)
            binding.edtDateOfBirth.setText(formatter.print(date))
            binding.edtDateOfBirth.setSelection(formatter.print(date).length)
        } else {
            // Clearing the text makes the date stream report no input, so Next is disabled.
            binding.edtDateOfBirth.setText(null)
        }
    }

    private fun setupDateOfBirthField() {
        binding.edtDateOfBirth.keyListener = null
        binding.edtDateOfBirth.setOnTouchListener { v, event -> onDateOfBirthTouch(v, event) }
    }

    private fun setupGenderField() {
        val isRequired = isExtraAccountInfoRequired()
        if (isRequired) {
            binding.genderInputLayout.visibility = View.VISIBLE
            binding.edtGender.keyListener = null
            binding.edtGender.setOnTouchListener { v, event -> onGenderTouch(v, event) }
        } else {
            binding.genderInputLayout.visibility = View.GONE
        }
    }

    private fun setupNextButton() {
        binding.btnDOBNext.setOnClickListener { v -> onDobNextClicked(v) }
    }

    /**
     * The zip code is checked first and only when it is shown; an invalid zip stops here before
     * any age check.
     */
    private fun onDobNextClicked(v: View) {
        hideKeyboard()
        if (isExtraAccountInfoRequired() && isZipCodeCountrySelected()) {
            if (!validateZipCode()) {
                return
            }
        }
        if (dateOfBirth != null) {
            // Being under the minimum age only warns: OK still submits the date, and Cancel stops.
            if (isUnderMinimumAge(dateOfBirth)) {
                ViewUtils.showAlertDialog(requireContext()) {
                            setMessage(getString(R.string.tooYoungWarningMessage))
                                .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    submitDateOfBirthValue()
                                }.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                }
                }
            } else {
                submitDateOfBirthValue()
            }
        }
    }

    /**
     * RxBinding text-change streams emit the current text on subscribe, so the button state is
     * correct at once; each box maps to whether it has input.
     */
    private fun setupFormValidation() {
        val firstNameObservable = RxTextView.textChanges(binding.edtFirstName).map { TextChecks.hasInput(it) }
        val lastNameObservable = RxTextView.textChanges(binding.edtLastName).map { TextChecks.hasInput(it) }
        val dateOfBirthObservable = RxTextView.textChanges(binding.edtDateOfBirth).map { TextChecks.hasInput(it) }
        val genderObservable = RxTextView.textChanges(binding.edtGender).map { TextChecks.hasInput(it) }
        val placeOfBirthObservable = RxTextView.textChanges(binding.edtPlaceOfBirth).map { TextChecks.hasInput(it) }
        val zipCodeObservable = RxTextView.textChanges(binding.edtZipCode).map { TextChecks.hasInput(it) }

        // Picks which boxes must be filled: all six with a zip country, five without the zip when
        // extra info is required, otherwise only the names and the date.
        userDetailsDisposable = if (isExtraAccountInfoRequired() && isZipCodeCountrySelected()) {
            // Binding to the button's view ends the subscription when the button is detached from
            // the window.
            BooleanCombiner.all(firstNameObservable, lastNameObservable, dateOfBirthObservable, genderObservable, placeOfBirthObservable, zipCodeObservable)
                .compose(RxLifecycleAndroid.bindView(binding.btnDOBNext))
                .subscribe { binding.btnDOBNext.isEnabled = it }
        } else if (isExtraAccountInfoRequired()) {
            BooleanCombiner.all(firstNameObservable, lastNameObservable, dateOfBirthObservable, genderObservable, placeOfBirthObservable)
                .compose(RxLifecycleAndroid.bindView(binding.btnDOBNext))
                .subscribe { binding.btnDOBNext.isEnabled = it }
        } else {
            BooleanCombiner.all(firstNameObservable, lastNameObservable, dateOfBirthObservable)
                .compose(RxLifecycleAndroid.bindView(binding.btnDOBNext))
                .subscribe { binding.btnDOBNext.isEnabled = it }
        }
    }

    /**
     * Validation uses the application's base context from the main view model.
     */
    private fun validateZipCode(): Boolean {
        val zipCode = binding.edtZipCode.text.toString()

        return when (val result = InputValidator.validateZipCode(zipCode, tridentMainViewModel.getApplication<Application>().baseContext)) {
            is InputValidator.ValidationResult.Invalid -> {
                // On failure the zip box takes focus and shows the message, and the returned false
                // stops onDobNextClicked.
                binding.edtZipCode.requestFocus()
                binding.edtZipCode.error = result.errorMsg
                return false
            }

            InputValidator.ValidationResult.Valid -> {
                // A valid zip clears any earlier error shown on the box.
                binding.edtZipCode.error = null
                return true
            }
        }
    }
}
