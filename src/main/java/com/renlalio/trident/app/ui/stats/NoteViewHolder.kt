/*
 * Binds one note row so that a tap reports the row's view, the bound position and the note entity
 * to an optional listener.
 */
package com.renlalio.trident.app.ui.stats

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SelectNoteDialogItemBinding
import com.renlalio.trident.app.entities.NotesEntity
import adapter.NotesAdapter

class NoteViewHolder(binding: SelectNoteDialogItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    val binding: SelectNoteDialogItemBinding

    init {
        this.binding = binding
    }

    /**
     * The click listener is replaced on each bind. It captures this bind's position and entity, so
     * a recycled row reports its latest data.
     */
    fun bind(position: Int, entity: NotesEntity?, listener: NotesAdapter.OnNoteClickListener?) {
        itemView.setOnClickListener { onEntryClicked(listener, this, position, entity, it) }
    }

    private fun onEntryClicked(
        listener: NotesAdapter.OnNoteClickListener?,
        holder: NoteViewHolder,
        position: Int,
        entity: NotesEntity?,
        view: View
    ) {
        // If the listener is null, the tap does nothing.
        listener?.onNoteClick(holder.itemView, position, entity)
    }
}
