/*
 * Shows a searchable list of KeyCode entries in a RecyclerView and reports the tapped entry to
 * OnCountrySelectedListener. The list passed in is only read. Rows come from stringListFiltered,
 * which starts as a copy of it. The Filter rebuilds that list from the full list on each query,
 * and publishResults swaps it in and redraws every row, so counts and clicks follow the current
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
import app.ui.binding.CountryRowBinding
import com.renlalio.trident.app.ui.libreview.data.KeyCode
import com.freestylelibre3.app.de.R
import java.util.Locale

class CountryAdapter(private val countryList: ArrayList<KeyCode> , private val onCountrySelectedListener: OnCountrySelectedListener):
        RecyclerView.Adapter<CountryAdapter.CountryViewHolder>(), Filterable {

    /**
     * Holds only the most recently inflated row; each view holder keeps its own views.
     */
    private var countryRowBinding: CountryRowBinding? = null
    private val binding: CountryRowBinding get() = countryRowBinding!!

    private var stringListFiltered: ArrayList<KeyCode> = countryList.toCollection(ArrayList())

    interface OnCountrySelectedListener {
        fun onCountrySelected(keyCode: KeyCode)
    }

    class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtCountryView: TextView = view.findViewById(R.id.txtCountryFilterName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        countryRowBinding = CountryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val view: View = binding.root
        return CountryViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CountryViewHolder, position: Int) {
        viewHolder.txtCountryView.text = stringListFiltered[position].key
        // position is captured at bind time and looked up in stringListFiltered when the row is
        // tapped.
        viewHolder.itemView.setOnClickListener {
            onCountryClick(position, it)
        }
    }

    override fun getItemCount(): Int {
        return stringListFiltered.size
    }

    private fun onCountryClick(position: Int, view: View) {
        onCountrySelectedListener.onCountrySelected(stringListFiltered[position])
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Matching is a case-insensitive substring test on key using Locale.ROOT. For
                // example, "GER" becomes "ger" and matches both "Germany" and "Nigeria". A null or
                // empty constraint returns a copy of the whole list.
                val filterPattern = constraint?.toString()?.lowercase(Locale.ROOT) ?: ""
                val filteredList = if (filterPattern.isEmpty()) {
                    getCountryList().toCollection(ArrayList())
                } else {
                    val matches = ArrayList<KeyCode>()
                    getCountryList().filter { it.key.lowercase(Locale.ROOT).contains(filterPattern) }.forEach { matches.add(it) }
                    matches
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Android calls this on the main thread after performFiltering; null values leave
                // the list empty.
                stringListFiltered = if (results?.values == null) ArrayList() else results.values as ArrayList<KeyCode>
                notifyDataSetChanged()
            }
        }
    }
    fun getCountryList(): ArrayList<KeyCode> {
        return countryList
    }
}
