/*
 * Shows the account options screen, where a user can go on to sign out or to delete the account.
 * The sign-out row and its divider are shown only when the account manager reports that sign-in is
 * optional. The layout is inflated in onCreateView, and onViewCreated then sets the toolbar, row
 * visibility and click handlers. Each row navigates through AccountOptionsDirections and then logs
 * an analytics event. The toolbar's navigation icon and the back action share the same path back.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.AccountOptionsBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R

class AccountOptionsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: AccountOptionsBinding

  private fun onSignOutClicked(view: View) {
    // Navigation happens before the analytics event, so the event is logged even if the screen is
    // already leaving.
    navigateToDirections(navController, AccountOptionsDirections.toSignOut())
    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.SignOut.key)
  }

  private fun onDeleteAccountClicked(view: View) {
    navigateToDirections(navController, AccountOptionsDirections.toDeleteAccount())
    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.DeleteAccount.key)
  }

  /**
   * This is read each time the view is built, so a change in whether sign-in is optional shows up
   * the next time the view is created.
   */
  private fun shouldShowSignOut() =
      Bootstrapper.libreAccountManager.isSignInOptional()

  private fun initializeUi() {
    binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.accountOptionsTitle, R.drawable.ic_arrow_back)
    // The row and its divider are always switched together, so a hidden sign-out row never leaves
    // a stray divider behind.
    if (shouldShowSignOut()) {
      binding.txtSignOut.visibility = View.VISIBLE
      binding.signOutDivider.visibility = View.VISIBLE
    }
    else {
      binding.txtSignOut.visibility = View.GONE
      binding.signOutDivider.visibility = View.GONE
    }

    // The listener is attached even when the row is GONE; a GONE view is not drawn or touchable,
    // so it cannot fire.
    binding.txtSignOut.setOnClickListener { onSignOutClicked(it) }
    binding.txtDeleteAccount.setOnClickListener { onDeleteAccountClicked(it) }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment framework adds the returned root to the container
    // itself.
    binding = AccountOptionsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // initializeUi relies on binding, which is assigned in onCreateView before this callback runs.
    initializeUi()
  }

  override fun onNavigationClick() {
    onBackPressed()
  }

}
