/*
 * Presents the glucose reading help as swipeable ViewPager2 pages with a page indicator. The pages
 * are backed by a view model scoped to the main navigation graph. Each view creation builds a new
 * adapter from the context and that view model. A page-change callback then picks the toolbar
 * title for the selected page and refreshes every page.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.help.adapter.GlucoseReadingAdapter
import com.renlalio.trident.app.ui.help.viewModel.GlucoseHelpViewModel
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import app.ui.binding.GlucoseReadingBinding

class GlucoseReadingTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: GlucoseReadingBinding

    private lateinit var glucoseReadingTutorialAdapter: GlucoseReadingAdapter

    /**
     * Scoped to R.id.nav_graph, so the instance is shared by the fragments of that graph and is
     * handed to the adapter.
     */
    private val glucoseReadingTutorialViewModel by navGraphViewModels<GlucoseHelpViewModel>(R.id.nav_graph)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GlucoseReadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    private fun setupViewPager() {
        // Assigned before the callback is registered, so the lateinit field is already set
        // whenever onPageSelected reads itemCount.
        glucoseReadingTutorialAdapter = GlucoseReadingAdapter(requireContext(), glucoseReadingTutorialViewModel)
        with(binding) {
            glucoseReadingViewPager.adapter = glucoseReadingTutorialAdapter
            glucoseReadingIndicator.setViewPager(glucoseReadingViewPager)
            glucoseReadingViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Last page with follower access enabled gets the "important" title
                    if (position == glucoseReadingTutorialAdapter.itemCount - 1 && LibreAccountManager.isVitaminCWarningActivationEnabled()) {
                        setToolbarTitle(R.string.modalTitleImportant)
                    } else {
                        setToolbarTitle(R.string.glucoseHelp)
                    }
                    (glucoseReadingViewPager.adapter as GlucoseReadingAdapter).notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * The toolbar's back arrow delegates to the base fragment's onBackPressed.
     */
    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Rebuilds the whole toolbar with the back arrow, since setPageTitleRes is the only way the title
     * gets changed here.
     */
    fun setToolbarTitle(title: Int) {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, title, R.drawable.ic_arrow_back)
    }
}
