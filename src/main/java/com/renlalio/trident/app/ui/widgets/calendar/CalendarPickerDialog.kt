/*
 * Shows a single-date calendar picker inside an AlertDialog and reports the chosen date back to
 * its host. createInstance stores the min, max and selected dates; onCreateDialog builds an empty
 * AlertDialog, and onCreateView inflates the layout into it and binds the title, typefaces, cell
 * decorator and calendar range. The range, selected date and highlighted dates survive recreation
 * through the instance-state Bundle. Tapping a date dismisses the dialog and sends a DateSetEvent
 * to the target fragment, or else to the activity, one of which must implement OnDateSetListener.
 */
package com.renlalio.trident.app.ui.widgets.calendar

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.stream.Collectors
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.freestylelibre3.app.de.R
import com.squareup.timessquare.CalendarCellDecorator
import com.squareup.timessquare.CalendarCellView
import com.squareup.timessquare.CalendarPickerView
import org.apache.commons.lang3.ArrayUtils
import java.io.Serializable
import java.util.Date
import org.joda.time.LocalDate

class CalendarPickerDialog : DialogFragment(), CalendarPickerView.OnDateSelectedListener {

    class DateSetEvent(val date: LocalDate)

    interface OnDateSetListener {
        fun onDateSet(event: DateSetEvent)
    }

    /**
     * The defaults cover one year either side of today and are replaced by the range passed to
     * createInstance.
     */
    private var minDate = LocalDate.now().minusYears(1)

    private var maxDate = LocalDate.now().plusYears(1)

    private var selectedDate = LocalDate.now()

    private var highlightDates = mutableListOf<LocalDate>()

    private var calendarPickerTitle: AbbottTextView? = null

    private var calendarPickerView: CalendarPickerView? = null

    companion object {
        fun createInstance(minDate: LocalDate, maxDate: LocalDate, selectedDate: LocalDate): CalendarPickerDialog {
            val dlgCalendarPicker = CalendarPickerDialog()
            dlgCalendarPicker.setDateRange(minDate, maxDate, selectedDate)
            return dlgCalendarPicker
        }

        /**
         * Joda's toDate gives midnight of each day in the default time zone, which matches the
         * Date values the calendar compares against.
         */
        private fun toDateList(collection: Collection<LocalDate>): List<Date> =
            collection.stream()
                .map { localDate: LocalDate -> localDate.toDate() } // localDate to Date mapping
                .collect(Collectors.toList())

        /**
         * These keys are shared by onSaveInstanceState and onCreate, so a state value is only
         * restored if both use the same key.
         */
        private const val ARG_DATE_MIN = "minDate"
        private const val ARG_DATE_MAX = "maxDate"
        private const val ARG_DATE_SELECTED = "selectedDate"
        private const val ARG_HIGHLIGHTED_DATES = "highlightedDates"
    }

    /**
     * DialogFragment calls onCreateDialog before onCreateView, so dialog is already the
     * AlertDialog built there when it is cast here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content: View = inflater.inflate(R.layout.calendarpicker, container, false)
        (dialog as AlertDialog).setView(content)

        bindViews(content)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The saved values are restored only on recreation; on first creation the values set by
        // createInstance are kept.
        if (savedInstanceState != null) {
            minDate = savedInstanceState.getSerializable(ARG_DATE_MIN) as LocalDate?
            maxDate = savedInstanceState.getSerializable(ARG_DATE_MAX) as LocalDate?
            selectedDate = savedInstanceState.getSerializable(ARG_DATE_SELECTED) as LocalDate?
            highlightDates = savedInstanceState.getSerializable(ARG_HIGHLIGHTED_DATES) as MutableList<LocalDate>
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable(ARG_DATE_MIN, minDate)
        outState.putSerializable(ARG_DATE_MAX, maxDate)
        outState.putSerializable(ARG_DATE_SELECTED, selectedDate)
        // mutableListOf gives a java.util.ArrayList, which is Serializable, so this cast holds for
        // the list created in this class.
        outState.putSerializable(ARG_HIGHLIGHTED_DATES, highlightDates as Serializable)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // we need to create the object of AlertDialog or AlertDialog class instead of dialog
        return AlertDialog.Builder(requireContext()).create()
    }

    private fun bindViews(view: View) {
        calendarPickerTitle = view.findViewById(R.id.txtCalendarPickerTitle)
        calendarPickerView = view.findViewById(R.id.calendarPicker)

        // The title shows the initially selected date with its year, formatted for the device
        // locale.
        calendarPickerTitle?.text = net.danlew.android.joda.DateUtils.formatDateTime(view.context, selectedDate, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)

        calendarPickerView?.setOnDateSelectedListener(this)
        calendarPickerView?.isSmoothScrollbarEnabled = true
        // Taps on dates outside the range go to a no-op handler, so nothing happens and the dialog
        // stays open.
        calendarPickerView?.setOnInvalidDateSelectedListener { date -> ignoreInvalidDate(date) }

        // TODO: Move to application class?
        val rockwellBold = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_regular))
        val openSansMedium = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_semibold))
        val openSansLight = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_light))

        calendarPickerView?.setTitleTypeface(openSansMedium)

        // Every cell passes through styleDayText with the three typefaces each time the calendar
        // decorates it.
        val decorators = listOf<CalendarCellDecorator>(CalendarCellDecorator { cellView, date ->
            styleDayText(
                openSansMedium,
                rockwellBold,
                openSansLight,
                cellView,
                date
            )
        })

        calendarPickerView?.setDecorators(decorators)

        // Configuring last lets the first render of the cells use the decorators and title
        // typeface set above.
        configureCalendar()
    }

    private fun setDateRange(minDate: LocalDate, maxDate: LocalDate, selectedDate: LocalDate) {
        this.minDate = minDate
        this.maxDate = maxDate
        this.selectedDate = selectedDate
    }

    private fun configureCalendar() {
        // The picker treats its upper bound as exclusive, so one day is added to keep maxDate
        // selectable; a maxDate of the 10th passes the 11th.
        val timesSquareMaxDate = this.maxDate.plusDays(1)

        calendarPickerView
                ?.init(minDate.toDate(), timesSquareMaxDate.toDate())
                ?.inMode(CalendarPickerView.SelectionMode.SINGLE)
                ?.withSelectedDate(selectedDate.toDate())
                ?.withHighlightedDates(toDateList(highlightDates))
    }

    /**
     * The selected date is stored and the dialog dismissed before the event is built from that
     * stored value.
     */
    override fun onDateSelected(date: Date) {
        this.selectedDate = LocalDate(date)
        this.dismiss()

        val event = DateSetEvent(this.selectedDate)

        // send the message
        when {
            // The target fragment takes priority over the activity; if neither implements the
            // listener, an IllegalStateException is thrown.
            targetFragment is OnDateSetListener -> (targetFragment as OnDateSetListener).onDateSet(event)
            activity is OnDateSetListener -> (activity as OnDateSetListener).onDateSet(event)
            else -> throw IllegalStateException("Could not find listener for Date set event")
        }
    }

    override fun onDateUnselected(date: Date) {
        // nothing to do when a date is unselected
    }

    /**
     * The new dates replace any earlier highlights. Before the view is bound, configureCalendar
     * does nothing, and the list is applied later by bindViews.
     */
    fun setHighlightedDates(localDates: Collection<LocalDate>) {
        highlightDates.clear()
        highlightDates.addAll(localDates)

        configureCalendar()
    }
}

/**
 * This handler is registered for dates outside the range and deliberately ignores them.
 */
@Suppress("UNUSED_PARAMETER")
private fun ignoreInvalidDate(date: Date) {
    // do nothing here
}

/**
 * A cell in the highlighted drawable state takes precedence over the view.isCurrentMonth() check. Every other
 * cell gets otherMonthTypeFace.
 */
private fun styleDayText(highlightedTypeFace: Typeface, currentTypeFace: Typeface, otherMonthTypeFace: Typeface, view: CalendarCellView, date: Date) {
    // All day numbers use 16dp, whatever their state.
    view.dayOfMonthTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

    // The highlighted check comes first, so a highlighted day from a neighbouring month still gets
    // the highlighted typeface.
    when {
        (ArrayUtils.contains(view.drawableState, R.attr.tsquare_state_highlighted)) -> view.dayOfMonthTextView.typeface = highlightedTypeFace
        (view.isCurrentMonth()) -> view.dayOfMonthTextView.typeface = currentTypeFace
        else -> view.dayOfMonthTextView.typeface = otherMonthTypeFace
    }
}
