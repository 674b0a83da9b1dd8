package com.renlalio.trident.app.ui.logbook.view.adapter

import android.graphics.Color
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.widgets.AutoSizeTextView
import com.renlalio.trident.app.ui.widgets.LogbookItemView
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout
import com.renlalio.trident.app.ui.widgets.notes.NoteIconView
import com.renlalio.trident.app.util.AdjustedNotesEntry as TimeZoneChangeNote
import com.renlalio.trident.app.util.TimedEntry
import com.freestylelibre3.app.de.R
import app.ui.binding.LogbookListItemBinding
import app.ui.binding.LogbookTzChangeItemBinding
import banner.BannerError
import logbook.LogbookCache
import logbook.LogbookEntry
import app.insulin.model.EntryType
import app.glucose3.GlucoseStatus
import org.joda.time.DateTime

/**
 * Adapter that shows each logbook entry as either a note row or a time-zone-change row; taps on
 * note rows go to the listener, and maskedMode hides the glucose reading view on note rows.
 */
class LogbookAdapter(private val context: Fragment,
                     private val logBookEntity: List<LogbookEntry<TimedEntry>>,
                     private val logbookListListener: LogbookListListener,
                     private val maskedMode: Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the most recently inflated note-row binding. onCreateViewHolder sets it, and
     * NotesViewHolder's initializers read it straight away, so each holder keeps the views of its
     * own inflation before the next inflation replaces the field.
     */
    private var _viewLogbookListItem: LogbookListItemBinding? = null
    /**
     * Throws NullPointerException if read before any note row has been inflated.
     */
    private val viewLogbookListItem get() = _viewLogbookListItem!!

    /**
     * Holds the most recently inflated time-zone row binding, in the same way as the note-row
     * field above; TimeZoneViewHolder reads it during construction.
     */
    private var _viewLogbookTzchangeItem: LogbookTzChangeItemBinding? = null
    private val viewLogbookTzchangeItem get() = _viewLogbookTzchangeItem!!

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; every entry
     * kind other than NOTE maps to TIMEZONE_TYPE.
     */
    private val NOTE_TYPE = 1
    private val TIMEZONE_TYPE = 2

    /**
     * Assigned only when a note holder is created, which RecyclerView does before binding it. One
     * instance serves all rows, so each bind overwrites its banner reading.
     */
    private lateinit var scanBannerViewModel: GlucoseBannerViewModel

    /**
     * The short name depends on the instant, so one Joda zone can give different abbreviations for
     * winter and summer millis.
     */
    private fun formatZoneShortName(time: DateTime): String {
        return time.getZone()!!.getShortName(time.getMillis())
    }

    override fun getItemCount(): Int {
        return logBookEntity.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an entry of kind NOTE returns 1 and any other kind returns 2.
        return if (logBookEntity[position].type == LogbookEntry.EntryKind.NOTE) NOTE_TYPE else TIMEZONE_TYPE
    }

    override fun onBindViewHolder(recyclerHolder: RecyclerView.ViewHolder, position: Int) {
        // The note branch needs both the NOTE view type and a NotesEntity payload; every other
        // case goes to the time-zone branch.
        if (getItemViewType(position) == NOTE_TYPE && logBookEntity[position].getNote() is NotesEntity) {
            val holder = recyclerHolder as NotesViewHolder
            var notesEntity = logBookEntity[position].getNote() as NotesEntity
            if (notesEntity.isAlarmNotesEntity()){
                // Prefer the cached alarm entry that belongs to the same glucose reading
                if (LogbookCache.cachedEntries() != null) {
                    // firstOrNull takes the first match. If the note's key is null, the first
                    // cached entry whose key is also null matches, because Kotlin's == treats two
                    // nulls as equal.
                    val listedAlarm = LogbookCache.cachedEntries()?.firstOrNull { it.glucoseReading?.compositeKey ==
                            notesEntity.glucoseReading?.compositeKey }
                    notesEntity = listedAlarm ?: notesEntity
                }
            }

            // Loads this row's reading into the shared view model, so the classification and flags
            // read below describe this row.
            scanBannerViewModel.updateBannerReading(notesEntity.glucoseReading)

            // Outside the view model's masked mode, banner errors are cleared so the row shows the
            // reading's classification instead of an error state. In masked mode they are kept.
            if (notesEntity.glucoseReading != null && (scanBannerViewModel.bannerReading.otherError != BannerError.None || scanBannerViewModel.bannerReading.error != SensorState.SensorError.SENSOR_NO_ERROR)) {
                if (!scanBannerViewModel.isMaskedMode) {
                    scanBannerViewModel.bannerReading.otherError = BannerError.None
                    scanBannerViewModel.bannerReading.error = SensorState.SensorError.SENSOR_NO_ERROR
                }
            }

            // The config value goes through toString().toBoolean(), so any value other than "true"
            // (ignoring case), including a null that becomes "null", disables the alternative
            // screens.
            holder.glucoseState.setAltGlucoseScreensEnabled(
                AppConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString()).toString().toBoolean())

            // In masked mode the row always uses the NOTE classification, whatever the reading is.
            if (!scanBannerViewModel.isMaskedMode) {
                holder.glucoseState.setGlucoseLevelClassification(scanBannerViewModel.getGlucoseLevelClassification())
            } else {
                holder.glucoseState.setGlucoseLevelClassification(GlucoseStatus.NOTE)
            }

            // This uses the adapter's own maskedMode, which is separate from the view model's
            // isMaskedMode. The reading view appears only when a reading exists and this flag is
            // off; otherwise the plain note text is shown.
            if (notesEntity.glucoseReading != null && !maskedMode) {
                holder.logbookItemView.visibility = View.VISIBLE
                holder.logbookItemView.setGlucoseLevelClassification(scanBannerViewModel)
                holder.logbookItemView.setBackgroundColor(Color.TRANSPARENT)
                holder.txtLogbookNote.visibility = View.GONE

                // The alarm indicator is 1 for alarm notes and 0 otherwise.
                if (notesEntity.isAlarmNotesEntity()) {
                    holder.logbookNotesItem.setAlarmCount(1, context.requireContext())
                } else {
                    holder.logbookNotesItem.setAlarmCount(0, context.requireContext())
                }

                if (scanBannerViewModel.isNonActionableIconEnabled) {
                    holder.icNonActionable.visibility = View.VISIBLE
                } else {
                    holder.icNonActionable.visibility = View.GONE
                }

            } else {
                holder.logbookItemView.visibility = View.GONE
                holder.txtLogbookNote.visibility = View.VISIBLE
            }

            // The comment indicator is 1 when the note has a comment and 0 otherwise.
            if (notesEntity.hasComment()) {
                holder.logbookNotesItem.setCommentCount(1, context.requireContext())
            } else {
                holder.logbookNotesItem.setCommentCount(0, context.requireContext())
            }
            // noteElements!! throws if the list is null. Types are matched by comparing the stored
            // int with the EntryType ordinal, and fast and slow insulin set the same count. The
            // loop stops at the first EXERCISE element, so for [FOOD, EXERCISE, FAST_INSULIN] the
            // food and exercise counts are set but insulin is not.
            for (note in notesEntity.noteElements!!) {
                if (note.noteType == EntryType.FOOD.ordinal) {
                    holder.logbookNotesItem.setFoodCount(1, context.requireContext())
                }
                if (note.noteType == EntryType.FAST_INSULIN.ordinal) {
                    holder.logbookNotesItem.setInsulinCount(1, context.requireContext())
                }
                if (note.noteType == EntryType.SLOW_INSULIN.ordinal) {
                    holder.logbookNotesItem.setInsulinCount(1, context.requireContext())
                }
                if (note.noteType == EntryType.EXERCISE.ordinal) {
                    holder.logbookNotesItem.setExerciseCount(1, context.requireContext())
                    break
                }
            }
            holder.logbookNotesItem.resetCounts()
            // The abbreviation comes from the entry's own zone at the entry's instant.
            holder.txtLogbookListDateType.text = notesEntity.entryDateTime.zone.getShortName(notesEntity.entryDateTime.millis)
            // Shows only the time of timestampUTC, formatted in the device's default zone and its
            // 12/24-hour setting.
            holder.txtLogbookListDate.text = DateUtils.formatDateTime(context.requireContext(), notesEntity.timestampUTC, DateUtils.FORMAT_SHOW_TIME)

            // The lambda captures notesEntity, which may be the cached alarm entry that replaced
            // the original.
            holder.logbookLayout.setOnClickListener {
                logbookListListener.onNoteSelected(notesEntity)
            }

        } else {
            val holder = recyclerHolder as TimeZoneViewHolder
            // The message is built only when the payload is a TimeZoneChangeNote.
            if (logBookEntity[position].getNote() is TimeZoneChangeNote) {
                val timeZoneChange = (logBookEntity[position].getNote() as TimeZoneChangeNote).timeZoneChange
                // Format arguments in order are the source zone abbreviation, the target zone
                // abbreviation and the formatted offset. Html.fromHtml then renders any markup in
                // the resulting string.
                val message = String.format(
                    context.getString(R.string.timeZoneChangeMessage),
                    formatZoneShortName(timeZoneChange.fromDateTime),
                    formatZoneShortName(timeZoneChange.toDateTime),
                    timeZoneChange.getFormattedOffset()
                )
                holder.tzChangeMessage.text = Html.fromHtml(message)
            }
        }
    }

    /**
     * The parameter named position receives the view type. TIMEZONE_TYPE inflates a time-zone row
     * and any other value inflates a note row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        if(position == TIMEZONE_TYPE){
            _viewLogbookTzchangeItem = LogbookTzChangeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TimeZoneViewHolder(viewLogbookTzchangeItem.root)
        }
        else{
            _viewLogbookListItem = LogbookListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The view model is scoped to the fragment, so the fragment and every note row share
            // one instance, marked as being used by the list page.
            scanBannerViewModel = ViewModelProvider(context).get(GlucoseBannerViewModel::class.java)
            scanBannerViewModel.setCallingPage(GlucoseBannerViewModel.CallingPage.LIST)
            return NotesViewHolder(viewLogbookListItem.root)
        }
    }

    inner class TimeZoneViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Reads the shared binding field, so it must be constructed right after its binding is
         * inflated.
         */
        val tzChangeMessage: TextView = viewLogbookTzchangeItem.tzChangeMessage
    }

    inner class NotesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Each view is taken from the binding inflated just before this holder was constructed.
         */
        val logbookNotesItem: NoteIconView = viewLogbookListItem.logbookNotesItem
        val glucoseState: GlucoseStateLayout = viewLogbookListItem.logbookItemGlucoseState
        val logbookItemView: LogbookItemView = viewLogbookListItem.logbookItemView
        val txtLogbookNote: AutoSizeTextView = viewLogbookListItem.txtLogbookNote
        val txtLogbookListDateType: TextView = viewLogbookListItem.txtLogbookListDateType
        val txtLogbookListDate: TextView = viewLogbookListItem.txtLogbookListDate
        val logbookLayout: ConstraintLayout = viewLogbookListItem.logbookListLayout
        val icNonActionable: FrameLayout = viewLogbookListItem.frmIcNoteActionable
    }

    /**
     * Implemented by the host to react to a tapped note row.
     */
    interface LogbookListListener{
        fun onNoteSelected(notesEntity: NotesEntity?)
    }
}
