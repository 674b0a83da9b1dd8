/*
 * Shows the sign-out screen, sends the request to a view model scoped to the navigation graph, and
 * reacts to the state it posts. Loading shows the progress bar, while both Success and Error run
 * the same local cleanup and then show a non-cancelable dialog. The cleanup clears the session
 * token and domain data, writes preference flags, logs an analytics event and resets the upload
 * state machine. Pressing OK marks the user as logged out, posts a bus event and navigates to the
 * nav graph.
 */
package com.renlalio.trident.app.ui.libreview.view.signout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.viewModel.LibreSignOutViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import app.ui.binding.SignOutBinding

class SignOutFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: SignOutBinding

  /**
   * Scoped to nav_graph, so the instance and its sign-out state outlive this fragment and are
   * shared with other screens in that graph.
   */
  private val signOutViewModel: LibreSignOutViewModel by navGraphViewModels(R.id.nav_graph)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = SignOutBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Tied to the view lifecycle, so state updates stop once the view and its binding are
    // destroyed.
    signOutViewModel.signOutEvent.observe(viewLifecycleOwner, signOutObserver)
    initializeUi()
  }

  private val signOutObserver = Observer<LibreSignOutViewModel.SignOutState> { state ->
    handleSignOutState(state)
  }

  private fun initializeUi(){
    binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.signOut, R.drawable.ic_arrow_start_black)
    with(binding){
      btnSignOut.setOnClickListener { onSignOutClick() }
      toolbar.pageTitle.isVisible = true
      toolbar.pageTitle.text = getString(R.string.signOut)
    }
  }

  /**
   * Only starts the request; the UI reacts later through signOutObserver.
   */
  private fun onSignOutClick() = signOutViewModel.signOutRequest()

  private fun showSignOutDialog(title: String, message: String) {
    if (signOutViewModel.isSignInOptional()){
      tridentMainViewModel.isAccountless()
    }

    // Runs even when sign-out ended in Error, so the local session is dropped whatever the server
    // result.
    ProfileSessionStore.setDomainData(null)
    ProfileSessionStore.setUserToken(null)
    val prefs = AppUtils.PreferencesProvider().sharedPreferences
    prefs.edit().putString("analyticsFlowType", "oldUser")
      .putBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false).apply()
    val bundle = Bundle().apply {
      putString("app_error_reason", "ns_invalid_token")
    }
    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
    binding.progressBar.visibility = View.GONE
    LibreAccountManager.accountLoginInfo?.domainData = null
    // Reset before the dialog shows, so this happens even if the user never presses OK.
    LibreViewManager.libreViewStateMachine.resetStateMachine()

    showDialog(requireContext()) {
      // Non-cancelable, so the OK button is the only path to the navigation below.
      setCancelable(false)
      setTitle(title)
      setMessage(message)
      setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
        dialogInterface.dismiss()
        tridentMainViewModel.wasLoggedOut()
        Bootstrapper.eventBus.sendEvent(SensorTransitionFeatureEvent(0))
        AppNavigation.navigateToNavGraph(navController)
      }
    }
  }

  private fun handleSignOutState(state: LibreSignOutViewModel.SignOutState) {
    if (state == LibreSignOutViewModel.SignOutState.Loading) {
      binding.progressBar.visibility = View.VISIBLE
    } else if (state == LibreSignOutViewModel.SignOutState.Success || state == LibreSignOutViewModel.SignOutState.Error) {
      showSignOutDialog(
        getString(R.string.signedOutModalTitle),
        getString(R.string.signOutWarningSubText)
      )
    }
  }

  override fun onNavigationClick() {
    // Toolbar navigation hands off to the base fragment's back handling.
    super.onBackPressed()
  }
}
