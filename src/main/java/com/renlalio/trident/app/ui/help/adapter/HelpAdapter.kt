/*
 * Shows a help list of section titles and description rows, using two row layouts chosen by each
 * item's type. getItemViewType maps type 0 to title rows and every other type to description rows.
 * onCreateViewHolder inflates the matching binding into a lateinit field, and the new holder reads
 * that field when it is built. onBindViewHolder then casts the holder by its view type and writes
 * the item's description into the title or row text.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HelpItemBinding
import app.ui.binding.HelpTitleItemBinding
import model.HelpItem

class HelpAdapter(private val helpArray: ArrayList<HelpItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both are set only in onCreateViewHolder. Because they are lateinit, reading one before the
     * first inflate of its row type throws.
     */
    private lateinit var _rowHelpItem: HelpItemBinding
    private lateinit var _rowHelpTitleItem: HelpTitleItemBinding

    private val rowHelpTitleItem
        get() = _rowHelpTitleItem

    private val rowHelpItem
        get() = _rowHelpItem


    override fun getItemCount(): Int {
        return helpArray.size
    }

    /**
     * Any type other than 0 becomes view type 1; for example, type 2 is shown as a description
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (helpArray[position].type == 0)
            0
        else
            1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder having built a TitleRowViewHolder for view type 0
        // and a ChildRowViewHolder for any other view type.
        if (holder.itemViewType == 0) {
            helpArray[position].let {
                (holder as TitleRowViewHolder).bindTitleRow(it)
            }
        } else {
            helpArray[position].let {
                (holder as ChildRowViewHolder).bindChildRow(it)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        if (viewType == 0) {
            _rowHelpTitleItem =
                HelpTitleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val view: TextView = rowHelpTitleItem.rootView
            return TitleRowViewHolder(view)
        } else {
            _rowHelpItem =
                HelpItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            val view: ConstraintLayout = rowHelpItem.root
            return ChildRowViewHolder(view)
        }
    }

    /*
    * Child Row.
    * */
    inner class ChildRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captures the binding inflated just before this holder was created, so each holder writes
         * into its own row's views.
         */
        private val binding = rowHelpItem

        fun bindChildRow(helpItem: HelpItem) {
            binding.txtChildRow.text = helpItem.description
        }
    }

    /*
    * Title Row.
    * */
    inner class TitleRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Same rule as the child row: the binding comes from the latest title inflate.
         */
        private val binding = rowHelpTitleItem

        fun bindTitleRow(helpItem: HelpItem) {
            binding.txtTitle.text = helpItem.description
        }
    }
}
