/*
 * Shows the event log from a view model shared across the help navigation graph and reacts to its
 * view states. Each new view inflates the binding, sets up the toolbar, list and button, then
 * observes eventLogUiState with the view's lifecycle and calls loadEventLog. requestEventLogData
 * is issued only once per fragment instance. Loaded events fill the list or show the empty text,
 * OptInRequired navigates to the opt-in screen, and upload responses are only logged.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.help.adapter.EventLogAdapter
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.ViewState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import app.ui.binding.EventLogBinding

class EventLogFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private val TAG: String = EventLogFragment::class.java.name

    private lateinit var binding: EventLogBinding
    /**
     * Scoped to R.id.help_graph, so the same view model instance and its state are shared with the
     * other destinations of that graph and outlive this fragment's view.
     */
    private val eventLogViewModel by navGraphViewModels<SendTroubleshootingDataViewModel>(R.id.help_graph)

    /**
     * Created with the fragment, so the same adapter instance is reused across view recreation and
     * reattached to each new RecyclerView in setupRecyclerView.
     */
    private val eventLogAdapter = EventLogAdapter()

    // Event data is requested only on the first UI setup of this instance
    private var fromHelpFragment: Boolean = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        binding = EventLogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()
        eventLogViewModel.eventLogUiState.observe(viewLifecycleOwner, eventLogUiObserver)
        // Runs on every view creation, unlike requestEventLogData in initializeUi, which only the
        // first setup triggers.
        eventLogViewModel.loadEventLog()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.eventLog, R.drawable.ic_arrow_back)
        setupRecyclerView()
        setupTroubleshootingButton()

        // The flag is a field of the fragment, not of the view, so coming back to this fragment
        // with a new view skips the request. A new fragment instance starts at true again.
        if (fromHelpFragment) {
            eventLogViewModel.requestEventLogData()

            fromHelpFragment =false
        }
    }

    private fun setupRecyclerView() {

        binding.eventLogRecyclerView.layoutManager =
            LinearLayoutManager(
                /* context = */ context,
                /* orientation = */ LinearLayoutManager.VERTICAL,
                /* reverseLayout = */ false
            )


        // Tells the RecyclerView that changes to the adapter's content do not change its own size,
        // so it can skip relayout of itself.
        binding.eventLogRecyclerView.setHasFixedSize(true)
        binding.eventLogRecyclerView.adapter = eventLogAdapter
        // This local shadows the fragment's nullable context with the view's non-null one for the
        // divider.
        val context = binding.eventLogRecyclerView.context
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        binding.eventLogRecyclerView.addItemDecoration(dividerItemDecoration)

    }

    private fun setupTroubleshootingButton() {
        binding.btnTroubleshootingData.setOnClickListener {
            onTroubleshootingButtonClick()
        }
    }

    private fun onTroubleshootingButtonClick() {
        eventLogViewModel.onTroubleshootingDataClick()
    }

    /**
     * Initialized at construction, before onViewCreated registers it. The when handles the three
     * ViewState cases used here.
     */
    private val eventLogUiObserver =
        Observer<ViewState> { viewState ->
            when (viewState) {
                is ViewState.EventsLoaded -> handleEventsLoaded(viewState)


                ViewState.OptInRequired -> handleOptInRequired()
                is ViewState.UploadResponse -> handleResponse(viewState.response)
            }
        }

    private fun handleEventsLoaded(state: ViewState.EventsLoaded) {
        val events = state.events
        val areEventsEmpty = events.isEmpty()
        // With an empty list the adapter is not updated, so it keeps any earlier events while the
        // list is hidden.
        if (!areEventsEmpty) {
            binding.txtEventListEmpty.visibility = View.GONE
            binding.eventLogRecyclerView.visibility = View.VISIBLE
            eventLogAdapter.setEventList(events)
        } else {
            binding.txtEventListEmpty.visibility = View.VISIBLE
            binding.eventLogRecyclerView.visibility = View.GONE
        }
    }

    private fun handleOptInRequired() {
        // Navigate to Opt in screen
        navController.navigateToAction(
            R.id.troubleShootingDataOPTInFragment,
        )
    }

    /**
     * The upload response is only written to the debug log, and nothing on screen changes.
     */
    private fun handleResponse(response: String) {
        Log.d(TAG, "Upload Response $response")
    }

    /**
     * Called by the toolbar's back arrow set in initializeUi, and delegates to the base fragment's
     * onBackPressed.
     */
    override fun onNavigationClick() {
        onBackPressed()
    }

}
