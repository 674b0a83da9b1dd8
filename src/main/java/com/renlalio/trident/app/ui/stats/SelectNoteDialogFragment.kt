/*
 * Runs a dialog that lists notes chosen by id and lets the user pick one. onCreate reads the ids
 * from the "NOTES_ENTITY" argument, loads the notes through NotesManager and builds the adapter.
 * onViewCreated then attaches that adapter to the RecyclerView. Picking a note logs an analytics
 * event, passes the entity to the host's OnDialogFragmentListener and dismisses the dialog. The
 * button only dismisses.
 */
package com.renlalio.trident.app.ui.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SelectedNoteDialogBinding
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import adapter.NotesAdapter
import java.io.Serializable

class SelectNoteDialogFragment : DialogFragment() {

    private val TAG = SelectNoteDialogFragment::class.java.name
    /**
     * The list stays empty unless the argument holds a list of ids.
     */
    private var noteEntityList: List<NotesEntity> = emptyList()
    private var listener: OnDialogFragmentListener? = null
    private var okButton: Button? = null
    private var selectNoteDialogListAdapter: NotesAdapter? = null

    private var _binding: SelectedNoteDialogBinding? = null
    private val binding get() = _binding!!

    companion object {
        fun newInstance(): SelectNoteDialogFragment {
            return SelectNoteDialogFragment()
        }
    }

    interface OnDialogFragmentListener {
        fun onNoteSelected(entity: NotesEntity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is set only when the fragment's context implements
        // OnDialogFragmentListener.
        if (context is OnDialogFragmentListener) {
            listener = context as OnDialogFragmentListener
        }

        // The arguments carry the ids of the notes to offer
        val serializable: Serializable? = requireArguments().getSerializable("NOTES_ENTITY")
        // The safe cast gives null when the value is not a List. The elements are then cast to Int
        // without being checked.
        val collection = serializable as? List<*>
        if (collection != null) {
            noteEntityList = NotesManager.getNotesByIdArray((collection as List<Int>).toTypedArray())
        }

        // With no notes, no adapter is built, and the RecyclerView gets a null adapter and shows
        // no rows.
        if (noteEntityList.isNotEmpty()) {
            selectNoteDialogListAdapter = NotesAdapter(
                requireContext(),
                noteEntityList,
                object : NotesAdapter.OnNoteClickListener {

                    override fun onNoteClick(view: View?, position: Int, entity: NotesEntity?) {

                        // A row with no entity is ignored, and the dialog stays open.
                        if (entity == null) {
                            return
                        }

                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.EditNoteFromPopup.key)
                        // The event is logged first, then the host is told, and the dialog closes
                        // last.
                        listener!!.onNoteSelected(entity)

                        dismiss()
                    }
                }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): android.view.View {
        _binding = SelectedNoteDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(rootView: android.view.View, savedInstanceState: Bundle?) {
        val selectNoteDialogRecyclerview: RecyclerView? = binding.selectNoteDialogRecyclerview
        selectNoteDialogRecyclerview?.apply {
            // The adapter built in onCreate is attached here, which relies on onCreate running
            // before onViewCreated.
            adapter = selectNoteDialogListAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            setOnScrollListener(onScrollListener)
        }

        val selectNoteDialogButton: Button? = binding.selectNoteDialogButton
        // The button is wired to dismiss, so it closes the dialog without choosing a note.
        selectNoteDialogButton?.setOnClickListener(::onCancelClicked)
    }

    private fun onCancelClicked(view: android.view.View) {
        dismiss()
    }

    /**
     * Both callbacks only call the superclass methods.
     */
    private val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }
}
