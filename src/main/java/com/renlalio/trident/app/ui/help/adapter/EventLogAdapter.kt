/*
 * Shows a list of event log entries, one row per entry with its event text and a formatted date.
 * There is no list until setEventList supplies one, and that call replaces the whole list and asks
 * for a full redraw. Until then the adapter reports zero rows, so onBindViewHolder is never
 * called. Each view holder looks up its two text views once, and binding only writes text into
 * them.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.de.R
import app.glucose2.EventLogEntry
import java.text.SimpleDateFormat

class EventLogAdapter : RecyclerView.Adapter<EventLogAdapter.EventLogViewHolder>() {
    /**
     * Null until setEventList is called; getItemCount and onBindViewHolder both treat null as
     * having no rows.
     */
    private var eventList: List<EventLogEntry>? = null

    private val EMPTY_LIST_SIZE = 0

    override fun onBindViewHolder(holder: EventLogViewHolder, position: Int) {
        eventList?.let { _eventList ->
            holder.mTxtEventLogTitle.text = _eventList[position].eventData
            // A new formatter is built on each bind, using the default locale. '@' is not a
            // pattern letter, so it is copied into the output as is and then replaced with ' at '.
            // The result is month, day and year followed by 'at' and a 12-hour time with an AM/PM
            // marker.
            val formatter =
                SimpleDateFormat("MMM dd,yyyy @hh:mm aa")
            val formattedDate: String =
                formatter.format(_eventList[position].date).replace("@", " at ")
            holder.mTxtEventDate.text = formattedDate

        }

    }

    override fun getItemCount(): Int {
        return eventList?.size ?: EMPTY_LIST_SIZE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventLogViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.eventlog_item, parent, false)
        return EventLogViewHolder(view)
    }

    class EventLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTxtEventLogTitle: TextView = itemView.findViewById(R.id.txtEventLogTitle)
        val mTxtEventDate: TextView = itemView.findViewById(R.id.txtEventDate)

    }

    /**
     * Stores a reference to the given list, not a copy, then calls notifyDataSetChanged so every
     * visible row binds again.
     */
    fun setEventList(eventList: List<EventLogEntry>) {
        this.eventList = eventList
        notifyDataSetChanged()
    }
}
