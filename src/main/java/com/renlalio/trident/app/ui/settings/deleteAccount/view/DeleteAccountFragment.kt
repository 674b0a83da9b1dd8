/*
 * Shows a yes or no confirmation before an account is deleted. Yes navigates on to the password
 * step through AccountOptionsPasswordDirections, and no returns to the previous screen. The
 * deletion itself is not started here; it happens only after the password step. The view is
 * inflated in onCreateView and wired in onViewCreated.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentDeleteAccountBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R

class DeleteAccountFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: FragmentDeleteAccountBinding

  private fun onConfirmDeleteClicked(view: View) {
    // Confirming only moves to the password screen; nothing is sent until the password is entered
    // there.
    navigateToDirections(navController, AccountOptionsPasswordDirections.toDeleteAccountPassword())
  }

  private fun onCancelDeleteClicked(view: View) {
    // Cancelling takes the same path as the toolbar's back arrow, so both leave the screen in the
    // same way.
    onBackPressed()
  }

  private fun initializeUi() {

    binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.deleteAccountTitle, R.drawable.ic_arrow_back)

    binding.btnDeleteAccountYes.setOnClickListener { onConfirmDeleteClicked(it) }
    binding.btnDeleteAccountNo.setOnClickListener { onCancelDeleteClicked(it) }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment framework attaches the returned root to the
    // container.
    binding = FragmentDeleteAccountBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initializeUi()
  }

  override fun onNavigationClick() {
    onBackPressed()
  }

}
