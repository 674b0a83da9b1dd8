/*
 * Sign-up step where the user confirms a country, driven by a view model shared across the account
 * navigation graph. onViewCreated wires the buttons, observes confirmCountry and then calls
 * handleContinueNavigation. Each ConfirmCountryEvent either fills the country field or moves to
 * another destination. Back press and the toolbar arrow do not pop directly; they ask the view
 * model, and any resulting navigation arrives as an event. The lateinit binding is assigned in
 * onCreateView and must not be read before then.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.popBackStackInclusive
import com.freestylelibre3.app.de.R
import app.ui.binding.FragmentConfirmCountryBinding

class ConfirmCountryFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: FragmentConfirmCountryBinding
    /**
     * Scoped to libreview_account_graph, so every fragment in that graph shares one instance and
     * its state lasts until the graph leaves the back stack.
     */
    private val libreAccountSignupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)

    /**
     * Only CountryConfirmedEvent touches the UI; each of the other cases triggers navigation.
     */
    private val libreViewUiEventObserver = Observer<LibreAccountSignupViewModel.ConfirmCountryEvent> { event ->
        when(event) {
            is LibreAccountSignupViewModel.ConfirmCountryEvent.CountryConfirmedEvent -> binding.edtCountryName.setText(event.country)
            LibreAccountSignupViewModel.ConfirmCountryEvent.CompatibleSensorEvent -> navigateToDirections(navController,ConfirmCountryFragmentDirections.toCompatibleSensorFragment())
            LibreAccountSignupViewModel.ConfirmCountryEvent.SignInEvent -> AppNavigation.navigateToAccountGraph(navController,"LOGIN_FRAGMENT")
            LibreAccountSignupViewModel.ConfirmCountryEvent.LandingEvent -> AppNavigation.navigateToNavGraph(navController)
            // The flag true makes the pop inclusive, so the account graph entry itself is removed
            // along with everything above it.
            LibreAccountSignupViewModel.ConfirmCountryEvent.ResetEvent -> navController.popBackStackInclusive(R.id.libreview_account_graph,true)
            LibreAccountSignupViewModel.ConfirmCountryEvent.ConfirmCountryClearEvent -> AppNavigation.navigateToAccountGraph(navController,"osCompatibilityFragment")
            LibreAccountSignupViewModel.ConfirmCountryEvent.AgreementsEvent -> {
                // Pops the whole account graph before navigating, so back from the agreements flow
                // does not return here; the bundle tells that graph which screen to open first.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.libreview_account_graph, true).build()
                navigateToAction(navController, R.id.action_Global_To_AgreementsGraph, Bundle().apply { putString("agreementsGraphDestination", "termsOfUseAcceptanceFragment") }, navOptions)
            }
        }
    }

    /**
     * The view model decides where back leads; the outcome comes back through
     * libreViewUiEventObserver.
     */
    private fun processBackPressed() {
        libreAccountSignupViewModel.processLandingOrSignIn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        binding = FragmentConfirmCountryBinding.inflate(inflater,container,false)
        return binding.root
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.getStartedNow, R.drawable.ic_arrow_start_black)
        binding.learnMoreBtn.setOnClickListener { libreAccountSignupViewModel.onCompatibleSensorConfirmed() }
        binding.btnConfirmCountry.setOnClickListener { libreAccountSignupViewModel.btnConfirmCountryClick() }
    }

    override fun onNavigationClick() {
        this.processBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated, so it sees any text already set by a CountryConfirmedEvent.
        // The field is filled from UnitSettings.userName only when it is null or empty: an empty
        // field gets that value, and a field that already holds text is left unchanged.
        val countryName: CharSequence? = binding.edtCountryName.text
        if (countryName.isNullOrEmpty())
            binding.edtCountryName.setText(UnitSettings.userName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        // The observer is registered before handleContinueNavigation() runs, so events it produces
        // reach this fragment.
        libreAccountSignupViewModel.confirmCountry.observe(viewLifecycleOwner, libreViewUiEventObserver)
        libreAccountSignupViewModel.handleContinueNavigation()
    }
}
