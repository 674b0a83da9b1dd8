/*
 * Shows the help document named by the ACTION_GUIDE_TYPE argument in the inherited web view:
 * either the user guide for the current glucose unit or one of four labeling resources. Both
 * loaders fetch a local file path on the IO dispatcher and load it as a file URL. When no path
 * comes back, they show an error dialog that logs an analytics event. For safety information only,
 * toolbar navigation and system back either pop the back stack or go to the nav graph, depending
 * on isSafetyInfoNavigation.
 */
package com.renlalio.trident.app.ui.help.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import help.HelpDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsersManualFragment : WebViewFragment() {

    //
    // Loads the file path for the given labeling resource type and shows it
    //
    private fun loadLabelingResource(guideType: String){
        // The coroutine runs in the fragment's lifecycle scope, so it is cancelled if that
        // lifecycle ends before the lookup returns. The progress bar and result handling run back
        // on the launching dispatcher.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val labelingResourceFilePath = withContext(Dispatchers.IO) {
                serviceDirectory.labelingService.getLabelingResource(guideType)
            }
            binding.loadingProgressBar.hide()

            when {
                // Only htmlPath of the returned resource is used, and a null htmlPath is treated
                // as the failure case.
                labelingResourceFilePath.htmlPath != null -> {
                    val userManualFilePath = labelingResourceFilePath.htmlPath
                    binding.abbottWebView.loadUrl("file://$userManualFilePath")
                }
                else -> {
                    hideProgressBar()
                    ViewUtils.showAlertDialog(requireContext()) {
                        setMessage(getString(R.string.defaultNetworkErrorMessage))
                        setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()

                            // Log analytics: App Error: Network Error
                            val bundle = Bundle()
                            bundle.putString("app_error_reason", "ns_unreachable")
                            // The event is logged only when the user taps OK, not when the dialog
                            // is first shown.
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                        }
                    }
                }
            }
        }
    }

    //picks the path for User guide resource
    private  fun loadUserGuide(){
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val userManualFilePath = withContext(Dispatchers.IO) {
                // The manual is looked up by the short name of the current glucose unit, so the
                // file loaded depends on the unit setting at that moment.
                serviceDirectory.labelingService.getUserManual(AppUtils.getGlucoseUnitShortName())
            }
            binding.loadingProgressBar.hide()

            when {
                userManualFilePath != null -> {
                    binding.abbottWebView.loadUrl("file:///$userManualFilePath")
                }
                else -> {
                    hideProgressBar()
                    ViewUtils.showAlertDialog(requireContext()) {
                        setMessage(getString(R.string.defaultNetworkErrorMessage))
                        setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()

                            // Log analytics: App Error: Network Error
                            val bundle = Bundle()
                            bundle.putString("app_error_reason", "ns_unreachable")
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                        }
                    }
                }
            }
        }
    }

    private fun showGuideFromArguments(){
        // The cast throws if the arguments or this key are missing, so the fragment must be opened
        // with ACTION_GUIDE_TYPE set. onNavigationClick and setupToolbar read it the same way.
        val guideType = arguments?.getString("ACTION_GUIDE_TYPE") as String

        // Any other value matches no branch, so nothing is loaded and the web view stays empty.
        when (guideType){
            "USER_GUIDE" -> loadUserGuide()
            "quick_start_guide",
            "quick_reference_guide",
            "product_insert",
            "safety_information" -> loadLabelingResource(guideType)
        }
    }

    /**
     * Recomputed on every read, so each back or toolbar press sees the current activity stage and
     * help data status.
     */
    val isSafetyInfoNavigation: Boolean
        get() = Bootstrapper.tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityManager.TridentMainActivityStage.NavigateHelp &&
                HelpDataManager.currentStatus() ==  HelpDataManager.HelpDataStatus.SafetyInfo

    override fun onNavigationClick() {
        val guideType = arguments?.getString("ACTION_GUIDE_TYPE") as String

        // Safety information pops back only while isSafetyInfoNavigation holds, and otherwise
        // navigates to the nav graph. Every other guide uses the default back handling.
        if (guideType == "safety_information") {
            if(isSafetyInfoNavigation){
                navController.popBackStackLogged()
            }
            else {
                AppNavigation.navigateToNavGraph(navController)
            }
        }
        else {
            onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guide is loaded each time the view is created, so a recreated view loads it again.
        showGuideFromArguments()
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(this,
            arguments?.getString("TITLE") as String, R.drawable.ic_arrow_back)

        val guideType = arguments?.getString("ACTION_GUIDE_TYPE") as String

        if (guideType == "safety_information") {

            // Back Pressed Dispatcher: SafetyInfo
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                if(isSafetyInfoNavigation){
                    navController.popBackStackLogged()
                }
                else {
                    AppNavigation.navigateToNavGraph(navController)
                }
            }
        }
    }
}
