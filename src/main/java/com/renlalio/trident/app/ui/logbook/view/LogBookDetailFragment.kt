/*
 * Shows one local day of glucose on a chart for the date of a chosen logbook note, with a header
 * above a note list that shows either the note's own date and time or the glucose reading linked
 * to it. The note id comes from the fragment arguments and is also saved to shared preferences so
 * onResume can reload it. loadNote looks the note up in LogbookCache and then NotesManager, sets
 * dateTime, pushes that date to the chart and fills the header. When a chart model is applied, the
 * point for the note's reading is stored in realTimeGlucose and highlighted. Chart selections then
 * either list a tapped note group or switch the header to the selected glucose point.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.glucose2.GlucoseRecord
import app.glucose3.DisplayGlucose

import banner.BannerError

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.stats.DataLoadRange
import com.renlalio.trident.app.stats.LLGlucoseChartFragment
import com.renlalio.trident.app.stats.TimezoneMode
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.logbook.view.adapter.LogbookNotesAdapter
import com.renlalio.trident.app.ui.logbook.view.adapter.LogbookNotesAdapter.LogbookListEditListener
import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.LogbookItemView
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.views.charts.ChartScreenState
import com.renlalio.trident.app.views.charts.GlucoseGraphType as ChartType
import com.renlalio.trident.app.views.charts.GraphElementModel
import com.renlalio.trident.app.views.charts.NoteBalloonPresenter
import com.renlalio.trident.app.views.charts.NoteCluster as NoteGroup

import com.freestylelibre3.app.de.R

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

import io.reactivex.Observable

import logbook.LogbookCache

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period

/**
 * Acts as its own toolbar navigation listener and as the note list's edit listener, so toolbar
 * taps and note taps in the list come back into this fragment.
 */
class LogBookDetailFragment : LLGlucoseChartFragment(), AppToolbar.NavigationClickListener,
    LogbookListEditListener {
    private var frame: NoteBalloonFrame? = null
    private var noteDetailHeader: ConstraintLayout? = null
    private var lbScanBannerViewModel: GlucoseBannerViewModel? = null
    private var scanResultState: GlucoseStateLayout? = null
    private var scanResultTrend: LogbookItemView? = null
    private var icNonactionable: ImageView? = null
    private var scanResultDate: TextView? = null
    private var scanResultTime: TextView? = null
    private var txtNoteDate: TextView? = null
    private var txtNoteTime: TextView? = null
    private var txtAutoSize: TextView? = null
    private var rvLogBookDetailList: RecyclerView? = null
    /**
     * The note this screen was opened for; set only by loadNote and used as the default note for
     * highlighting and for the single-note list.
     */
    private var notesEntity: NotesEntity? = null
    /**
     * Set by loadNote and overwritten by setDateTimeTexts; while it is null, onResume reloads the
     * saved note and both navigation methods do nothing.
     */
    private var dateTime: DateTime? = null
    private val TAG = LogBookDetailFragment::class.java.name
    /**
     * Chart point for notesEntity's reading, found in applyModel; updateRealTimeGlucose returns
     * early while this is null.
     */
    private var realTimeGlucose: GlucoseRecord? = null
    /**
     * Becomes true on the first touch on the chart and is never reset here, so every later
     * selection is handled with the touch/click argument set to true.
     */
    private var isGraphTouched = false
    private var tappedNote: NotesEntity? = null
    /**
     * Holds the last group that showNotesForSelection listed in full.
     */
    private var notesGroup: List<NotesEntity>? = null

    /**
     * Guards the !! dereferences in updateHeader; rvLogBookDetailList is not part of this check.
     */
    private fun areViewsBound(): Boolean {
        return lbScanBannerViewModel != null && scanResultState != null && noteDetailHeader != null &&
                scanResultTrend != null && icNonactionable != null && txtAutoSize != null &&
                scanResultDate != null && scanResultTime != null && txtNoteDate != null && txtNoteTime != null
    }

    /**
     * Matches by lifeCount against notes of the reading's local calendar day only, returning the
     * first match or null; a reading at 23:50 searches from that day's midnight to the next
     * midnight.
     */
    private fun findNoteForReading(reading: GlucoseRecord?): NotesEntity? {
        if (reading == null) return null
        val dayStart = DateTime(reading.timestampLocal).withTimeAtStartOfDay()
        val dayEnd = dayStart.plusDays(1)
        val notesForDay = NotesManager.getNotesBetween(dayStart.toDate(), dayEnd.toDate())
        for (note in notesForDay) {
            if (note.glucoseReading != null) {
                val nrec = note.glucoseReading
                if (nrec != null && nrec.lifeCount == reading.lifeCount) {
                    return note
                }
            }
        }
        return null
    }

    /**
     * Navigates only once dateTime is set, passing the note id and the current dateTime with the
     * edit flag so the entry screen opens on that note.
     */
    override fun onNoteClick(notesEntity: NotesEntity) {
        dateTime?.let {
            val arguments = bundleOf(
                "editLogBook" to true,
                "com.freestylelibre3.app.de.extras.DATE_TIME" to dateTime,
                "com.freestylelibre3.app.de.extras.NOTE" to notesEntity.id,
                "LogBookSourcePage" to "LogBookEditFragement"
            )
            findNavController().navigateToAction(R.id.action_logbookDetailFragment_to_noteEntryFragment, arguments)
        }
    }

    /**
     * Chooses which reading to show. Example: stored realTimeGlucose has lifeCount 100 and the new
     * point has 120; with isClick false the stored reading (100) is kept, with isClick true the
     * new one (120) is used. A null new reading or a null stored reading returns without change.
     */
    fun updateRealTimeGlucose(newRealTime: GlucoseRecord?, isClick: Boolean) {
        // Only the list, view model and header views are required here; the other bound views are
        // accessed with safe calls below.
        if (rvLogBookDetailList == null || lbScanBannerViewModel == null || scanResultState == null || noteDetailHeader == null || txtAutoSize == null) return

        val current = realTimeGlucose
        val candidate = when {
            newRealTime == null -> null
            current == null -> null
            !isClick && newRealTime.lifeCount != current.lifeCount -> current
            else -> newRealTime
        } ?: return

        // If a note references the reading, the list shows just that note and the header is built
        // from it; otherwise the banner is built straight from the reading.
        val noteToShow = findNoteForReading(candidate)
        if (noteToShow != null) {
            val list: MutableList<NotesEntity> = listOf(noteToShow).toMutableList()
            rvLogBookDetailList!!.adapter = LogbookNotesAdapter(this, list, this)
            rvLogBookDetailList!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            updateHeader(noteToShow)
        } else {
            // The banner is built from candidate, the same reading used for the note lookup.
            lbScanBannerViewModel!!.setBannerFromCurrentGlucose(candidate)

            // When the banner carries any error, both error fields are cleared and the
            // classification is taken from DisplayGlucose over the cleared reading instead of from
            // the view model's own classification.
            if (lbScanBannerViewModel!!.bannerReading.otherError != BannerError.None || lbScanBannerViewModel!!.bannerReading.error !== SensorError.SENSOR_NO_ERROR) {
                lbScanBannerViewModel!!.bannerReading.otherError = BannerError.None
                lbScanBannerViewModel!!.bannerReading.error = SensorError.SENSOR_NO_ERROR
                scanResultState?.setGlucoseLevelClassification(
                    DisplayGlucose(lbScanBannerViewModel!!.bannerReading).GetGlucoseStatus()
                )
            } else {
                scanResultState?.setGlucoseLevelClassification(lbScanBannerViewModel!!.glucoseLevelClassification)
            }

            scanResultTrend?.setGlucoseLevelClassification(lbScanBannerViewModel!!)
            // Header text hidden and scan state shown, as in the linked-reading branch of
            // updateHeader.
            noteDetailHeader?.visibility = View.INVISIBLE
            txtAutoSize?.visibility = View.INVISIBLE
            scanResultState?.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the saved note only when no note has been loaded in this instance.
        if (dateTime == null) {
            val prefs = Bootstrapper.getSharedPreferences()
            // 0 is the default when nothing was saved and is treated as no saved note.
            val selectedLBdetailOfDate = prefs.getInt("LogBookDetailSavedState", 0)
            if (selectedLBdetailOfDate != 0) {
                loadNote(selectedLBdetailOfDate)
            }
        }
    }

    override fun onActionClick() {
        TODO("not implemented")
    }

    override fun onNavigationClick() {
        navigateToNoteList()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_logbook_detail
    override fun getReportTitleRes(): Int = R.string.logbookDetail
    override fun getDialogIconRes(): Int = R.drawable.ic_logbook
    override fun getDialogMessageRes(): Int = R.string.logbookDetail
    override fun getChartType(): ChartType = ChartType.LOGBOOK

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if ( context != null )
            lbScanBannerViewModel = ViewModelProvider(this)[GlucoseBannerViewModel::class.java]

        // System back is routed to the note list for this fragment's lifetime; with dateTime still
        // null the press is consumed without navigating.
        requireActivity().onBackPressedDispatcher.addCallback(this) { navigateToNoteList() }
        view.findViewById<AppToolbar>(R.id.toolbar)
            .setPageTitleRes(this, R.string.logbookDetail, R.drawable.ic_arrow_back)
        frame = view.findViewById(R.id.note_balloon_frame)
        scanResultState = view.findViewById<View>(R.id.scanResultState) as GlucoseStateLayout
        noteDetailHeader = view.findViewById<View>(R.id.noteDetailHeader) as ConstraintLayout
        // Trend, icon and scan date/time views are looked up inside scanResultState, and the note
        // date/time and text inside noteDetailHeader, so both containers must be bound first.
        scanResultTrend = scanResultState?.findViewById(R.id.scanResultTrend)
        icNonactionable = scanResultState?.findViewById(R.id.icNonactionable)
        scanResultDate = scanResultState?.findViewById(R.id.scanResultDate)
        scanResultTime = scanResultState?.findViewById(R.id.scanResultTime)
        txtNoteDate = noteDetailHeader?.findViewById(R.id.txtNoteDate)
        txtNoteTime = noteDetailHeader?.findViewById(R.id.txtNoteTime)
        txtAutoSize = noteDetailHeader?.findViewById(R.id.txtAutoSize)
        rvLogBookDetailList = view.findViewById<View>(R.id.rvLogBookDetailList) as RecyclerView

        if (this.getArguments() != null) {
            // Bundle.getInt yields 0 when the key is absent; only ids above 1 are written to
            // preferences, but loadNote is called for any id.
            val noteDetailId = arguments?.getInt("com.freestylelibre3.app.de.extras.NOTE")
            if (noteDetailId != null && noteDetailId > 1) {
                val preference = Bootstrapper.getSharedPreferences()
                // commit writes synchronously, so the id is stored before loadNote runs.
                preference.edit().putInt("LogBookDetailSavedState", noteDetailId).commit()
            }
            loadNote(noteDetailId)
        }
        // Returning false leaves the touch to the chart's own handling; the flag only marks that
        // the user has touched the chart.
        glucoseChart.setOnTouchListener { _: View?, _: MotionEvent? ->
            isGraphTouched = true
            false
        }
    }

    private fun mapToStats(mapper: (DateTime) -> DataLoadRange, date: DateTime): DataLoadRange {
        return mapper(date)
    }

    /**
     * Every date emitted by currentDate, which loadNote feeds through setCurrentDate, becomes a
     * one-day load range.
     */
    override fun queryObservable(): Observable<DataLoadRange> {
        return currentDate
            .map {
                mapToStats(DateRangeMapper, it)
            }
    }

    /**
     * Loads exactly one local day starting at midnight of the selected date, ending at its last
     * moment (the graph plots the day its end falls in).
     */
    private object DateRangeMapper : (DateTime) -> DataLoadRange {
        override fun invoke(it: DateTime): DataLoadRange =
            DataLoadRange(it.toLocalDate().toDateTimeAtStartOfDay(), null, Period.days(1), DataLoadRange.USE_WHOLE_DAYS,
                TimezoneMode.LOCAL)
    }

    /**
     * With a note, the banner is built from its reading, which may be null. A note with no
     * reading, or any tap, shows the note header with the note's date and time; otherwise the scan
     * result is shown with the reading's text colour. A null note only applies the
     * alternative-screens flag.
     */
    private fun updateHeader(notesEntity: NotesEntity?, isTap: Boolean = false) {
        val prop = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString())
        // String.toBoolean is true only for "true", ignoring case, so a missing or other value
        // gives false.
        val isAGSEnabled = prop.toString().toBoolean()

        // The config is read before this check, but nothing is changed if any bound view is
        // missing.
        if ( !areViewsBound() ) return
        scanResultState!!.setAltGlucoseScreensEnabled(isAGSEnabled)
        if (notesEntity != null) {
            lbScanBannerViewModel!!.setBannerFromEntity(notesEntity.glucoseReading)

            // Same error clearing as in updateRealTimeGlucose, with the classification recomputed
            // through DisplayGlucose.
            if ((notesEntity.glucoseReading != null && lbScanBannerViewModel!!.bannerReading.otherError !== BannerError.None) || lbScanBannerViewModel!!.bannerReading.error !== SensorError.SENSOR_NO_ERROR) {
                lbScanBannerViewModel!!.bannerReading.otherError = BannerError.None
                lbScanBannerViewModel!!.bannerReading.error = SensorError.SENSOR_NO_ERROR
                scanResultState?.setGlucoseLevelClassification(
                    DisplayGlucose(lbScanBannerViewModel!!.bannerReading).GetGlucoseStatus()
                )
            } else {
                scanResultState?.setGlucoseLevelClassification(lbScanBannerViewModel!!.glucoseLevelClassification)
            }

            scanResultTrend!!.setGlucoseLevelClassification(lbScanBannerViewModel!!)

            if ((notesEntity.glucoseReading == null) || isTap) {
                noteDetailHeader!!.visibility = View.VISIBLE
                txtAutoSize!!.visibility = View.VISIBLE
                icNonactionable!!.visibility = View.INVISIBLE
                scanResultState!!.visibility = View.INVISIBLE
                setDateTimeTexts(txtNoteDate!!, txtNoteTime!!, notesEntity)
            } else {
                noteDetailHeader!!.visibility = View.INVISIBLE
                txtAutoSize!!.visibility = View.INVISIBLE
                icNonactionable!!.visibility = View.VISIBLE
                scanResultState!!.visibility = View.VISIBLE

                // Overrides the VISIBLE set just above; GONE also removes the icon from layout.
                if (lbScanBannerViewModel!!.isNonActionableIconEnabled) {
                    icNonactionable!!.visibility = View.VISIBLE
                } else {
                    icNonactionable!!.visibility = View.GONE
                }

                scanResultDate!!.setTextColor(ContextCompat.getColor(requireContext(), lbScanBannerViewModel!!.textColorResId))
                scanResultTime!!.setTextColor(ContextCompat.getColor(requireContext(), lbScanBannerViewModel!!.textColorResId))
                setDateTimeTexts(scanResultDate!!, scanResultTime!!, notesEntity)
            }
        }
    }

    /**
     * Besides filling the two labels from entryDateTime, resets dateTime from the note's UTC
     * timestamp in its own zone, which is the value the navigation methods pass on.
     */
    private fun setDateTimeTexts(scanResultDate: TextView, view: TextView, notesEntity: NotesEntity) {
        this.dateTime = DateTime(notesEntity.timestampUTC).withZone(DateTimeZone.forID(notesEntity.timeZone))
        // Shows abbreviated weekday, month and day without a year; the second label shows the time
        // only.
        scanResultDate.text = DateUtils.formatDateTime(
            context,
            notesEntity.entryDateTime.millis,
            DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or
                    DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_NO_YEAR
        )
        view.text = DateUtils.formatDateTime(context, notesEntity.entryDateTime.millis, DateUtils.FORMAT_SHOW_TIME)
    }

    /**
     * Routes on the type of Entry.data: a NoteGroup lists its notes, a GraphElementModel switches
     * to that glucose point, anything else goes to the superclass. Nothing happens unless both
     * arguments are non-null.
     */
    override fun onValueSelected(glucoseRecord: Entry?, highlight: Highlight?) {
        if ((glucoseRecord != null) && (highlight != null)) {
            if (glucoseRecord.data is NoteGroup) {
                val group = glucoseRecord.data as NoteGroup
                if (group.notes.isNotEmpty()) {
                    val presenter = NoteBalloonPresenter(group, highlight, glucoseChart, this, requireContext())
                    showNotesForSelection(presenter, this.isGraphTouched)
                }
            } else if (glucoseRecord.data is GraphElementModel) {
                // Clears the superclass selection before the point is shown in the header.
                super.onNothingSelected()
                val point = glucoseRecord.data as GraphElementModel
                updateRealTimeGlucose(point.reading, isGraphTouched)
            } else {
                super.onValueSelected(glucoseRecord, highlight)
            }
        }
    }

    /**
     * Example: group ids [7, 9] with notesEntity id 9; without touch the tapped note is 9 and the
     * list shows only note 9; with touch the tapped note is 7, the header switches to note 7, and
     * the list shows [7, 9]. Without touch the list shows notesEntity even if it is not in the
     * group.
     */
    fun showNotesForSelection(presenter: NoteBalloonPresenter?, isTouch: Boolean) {
        val notes: List<NotesEntity>? = presenter?.model?.notes
        var tapped: NotesEntity? = null

        if (notes?.isNotEmpty() == true) {
            if (isTouch) {
                tapped = notes[0]
            } else {
                // If current notesEntity exists in this group, keep it otherwise pick first
                tapped = notes.firstOrNull { notesEntity != null && it.id == notesEntity!!.id } ?: notes[0]
            }
            tappedNote = tapped

            // Only a touch moves the header to the tapped note; otherwise the header is left as it
            // was.
            if (isTouch) updateHeader(tappedNote, true)

            if (tappedNote != null) {
                if (rvLogBookDetailList == null) return
                if (!isTouch && notesEntity != null) {
                    val list: MutableList<NotesEntity> = listOf(notesEntity!!).toMutableList()
                    rvLogBookDetailList!!.adapter = LogbookNotesAdapter(this, list, this)
                } else {
                    notesGroup = notes
                    rvLogBookDetailList!!.adapter = LogbookNotesAdapter(this, notes, this)
                }
                rvLogBookDetailList!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            }
            return
        }
    }

    /**
     * Passes dateTime back so the note list can open on the same day; does nothing while dateTime
     * is null.
     */
    private fun navigateToNoteList() {
        if (dateTime != null) {
            val arguments = bundleOf("com.freestylelibre3.app.de.extras.DATE_TIME" to dateTime)
            findNavController().navigateToAction(
                R.id.action_logbookDetailFragment_to_noteListFragment,
                arguments
            )
        }
    }

    /**
     * The cache is checked first and NotesManager only when the cache has no match; a null id
     * yields no note and leaves the screen unchanged.
     */
    private fun loadNote(noteId: Int?) {
        notesEntity = LogbookCache.getCachedNotes()?.firstOrNull { noteId != null && it.id == noteId }
            ?: (if (noteId != null) NotesManager.getNoteById(noteId) else null)

        if (notesEntity != null) {
            // Built from the local timestamp in the note's zone, unlike setDateTimeTexts, which
            // uses the UTC timestamp.
            dateTime = DateTime(
                notesEntity!!.timestampLocal
            ).withZone(DateTimeZone.forID(notesEntity!!.timeZone))
            setCurrentDate(dateTime!!)
            updateHeader(notesEntity)
        }
    }

    /**
     * After the superclass applies the model, the chart point for the note's reading is stored so
     * later selections and the highlight have a reading to use; a note without a reading leaves
     * the previous value.
     */
    override fun applyModel(model: ChartScreenState?) {
        super.applyModel(model)
        if (notesEntity != null) {
            if (notesEntity!!.glucoseReading != null) {
                this.realTimeGlucose = glucoseChart.findHighlightForNote(notesEntity)
            }
        }
        highlightNoteOnChart()
    }

    /**
     * Highlights the note and the stored reading on the chart, then clears the superclass
     * selection; does nothing when there is no note.
     */
    protected fun highlightNoteOnChart(note: NotesEntity? = this.notesEntity) {
        if ((glucoseChart != null) && (note != null)) {
            glucoseChart.highlightNote(note, true)
            glucoseChart.highlightEntry(realTimeGlucose)
            glucoseChart.highlighted
            super.onNothingSelected()
        }
    }
}
