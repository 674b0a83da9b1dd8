/*
 * Shows one day of the logbook at a time, with date as the only paging state. onViewCreated clears
 * and rebuilds the logbook, and its LogbookLoaded event calls showDay. showDay filters that day's
 * entries and asks the view model for the time zone changes. The EntriesLoaded event that follows
 * fills the list, sorted newest first. The arrows and the add-note button all act on the day
 * currently held in date.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import app.ui.binding.LogbookListBinding
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.logbook.view.adapter.LogbookAdapter
import com.renlalio.trident.app.ui.logbook.viewModel.LogbookViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * The logbook (logbook_graph's start, the drawer's logbook item): the notes of one day, newest first, each beside the
 * reading it belongs to, with the time zone changes of that day. The arrows move a day back or forward; a note opens
 * its detail, Add Note the note entry screen for that day.
 */
class LogBookListFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener, LogbookAdapter.LogbookListListener {

    private lateinit var binding: LogbookListBinding

    private val viewModel: LogbookViewModel by viewModels(FragmentViewModelsOwner(this))

    private lateinit var date: LocalDate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LogbookListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-DateTime argument falls back to now; only the day is kept.
        date = ((arguments?.getSerializable("com.freestylelibre3.app.de.extras.DATE_TIME") as? DateTime) ?: DateTime.now()).toLocalDate()
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.logbook, R.drawable.ic_menu)
        binding.backButton.setOnClickListener { showDay(date.minusDays(1)) }
        binding.forwardButton.setOnClickListener { showDay(date.plusDays(1)) }
        binding.btnAddNoteLogBook.setOnClickListener {
            val now = DateTime.now()
            // The new note gets the current clock time on the day being shown, not necessarily
            // today.
            viewModel.openTimePrompt(now.hourOfDay, now.minuteOfHour, date)
        }

        viewModel.observeLogbookUiEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                is LogbookViewModel.LogbookUiEvent.LogbookLoaded -> showDay(date)
                is LogbookViewModel.LogbookUiEvent.EntriesLoaded -> {
                    binding.spinnerLoadNotes.hide()
                    // Masked mode is read at load time, so it holds for this list until the next
                    // load.
                    binding.rvLogBookList.adapter = LogbookAdapter(this,
                        event.logBookEntries.sortedWith(DescendingValueComparator()), this, viewModel.isMaskedMode())
                }
                is LogbookViewModel.LogbookUiEvent.OpenTimePrompt -> navController.navigate(R.id.noteEntryFragment, event.bundle)
                else -> Unit
            }
        }
        // The notes may have changed on the screens this one opened: they are read again.
        viewModel.clearLogbook(false)
        viewModel.createLogbook()
    }

    private fun showDay(day: LocalDate) {
        // date is updated first, so the arrows and Add Note act on the day now shown.
        date = day
        binding.txtLogBookDate.text = DateUtils.formatDateTime(context, day.toDateTimeAtStartOfDay().millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL)
        // Forward is only enabled for days before today, so paging stops at today.
        binding.forwardButton.isEnabled = day.isBefore(LocalDate.now())
        val entries = viewModel.getLogbookOrEmpty().entriesOn(day)
        binding.txtLogBookEmpty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        // The old day's rows are removed at once; an empty day ends here and gets no new adapter.
        binding.rvLogBookList.adapter = null
        if (entries.isNotEmpty()) {
            // The spinner stays until EntriesLoaded hides it.
            binding.spinnerLoadNotes.show()
            viewModel.getTzChangesForLogbook(day, entries)
        }
    }

    override fun onNoteSelected(notesEntity: NotesEntity?) {
        notesEntity ?: return
        navController.navigate(R.id.logbookDetailFragment, bundleOf("com.freestylelibre3.app.de.extras.NOTE" to notesEntity.id))
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }
}
