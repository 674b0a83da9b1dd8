/*
 * Backs a filterable picker list whose rows show the key of each KeyCode from stringListFiltered,
 * and a tap hands the matching KeyCode to OnStringSelectedListener. arrayList keeps every entry
 * and is only read. The Filter builds a new list from it for each query. publishResults then
 * replaces stringListFiltered and refreshes all rows, so getItemCount and clicks follow the new
 * result.
 */
package com.renlalio.trident.app.ui.libreview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PickerRowBinding
import com.renlalio.trident.app.ui.libreview.data.KeyCode
import com.freestylelibre3.app.de.R
import java.util.Locale

class PickerAdapter(private val arrayList: ArrayList<KeyCode> , private val onStringSelectedListener: OnStringSelectedListener):
        RecyclerView.Adapter<PickerAdapter.PickerViewHolder>(), Filterable {

    /**
     * Overwritten on every onCreateViewHolder, so it refers only to the latest row;
     * PickerViewHolder looks up txtPickerFilterName in its own view.
     */
    private var arrayRowBinding: PickerRowBinding? = null
    private val binding: PickerRowBinding get() = arrayRowBinding!!

    /**
     * Starts as a separate copy holding every entry, so the picker shows the full list before any
     * filter runs.
     */
    private var stringListFiltered: ArrayList<KeyCode> = arrayList.toCollection(ArrayList())

    interface OnStringSelectedListener {
        fun onStringSelected(keyCode: KeyCode)
    }

    class PickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtView: TextView = view.findViewById(R.id.txtPickerFilterName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        arrayRowBinding = PickerRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val view: View = binding.root
        return PickerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: PickerViewHolder, position: Int) {
        viewHolder.txtView.text = stringListFiltered[position].key
        viewHolder.itemView.setOnClickListener {
            onStringClick(position, it)
        }
    }

    override fun getItemCount(): Int {
        return stringListFiltered.size
    }

    private fun onStringClick(position: Int, view: View) {
        onStringSelectedListener.onStringSelected(stringListFiltered[position])
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Lowercases both sides with Locale.ROOT, so "ab" matches a key "Cab"; null or
                // empty input yields a fresh copy of arrayList.
                val filterPattern = constraint?.toString()?.lowercase(Locale.ROOT) ?: ""
                val filteredList = if (filterPattern.isEmpty()) {
                    getArrayList().toCollection(ArrayList())
                } else {
                    val matches = ArrayList<KeyCode>()
                    getArrayList().filter { it.key.lowercase(Locale.ROOT).contains(filterPattern) }.forEach { matches.add(it) }
                    matches
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A missing result clears the list rather than keeping the previous one.
                stringListFiltered = if (results?.values == null) ArrayList() else results.values as ArrayList<KeyCode>
                notifyDataSetChanged()
            }
        }
    }
    fun getArrayList(): ArrayList<KeyCode> {
        return arrayList
    }
}
