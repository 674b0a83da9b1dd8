/*
 * Fills a scrollable balloon with one row per note in a NoteCluster and reports where to place it
 * beside a highlighted chart point. The host calls attachScrollView with a view that contains
 * balloon_contents. Each row gets a button wired to a NoteBalloonClickListener, a formatted time
 * and HTML-formatted note text. getX and getY shift the highlight's pixel position so the balloon
 * sits above and a little left of the point.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.Utils
import app.notes.format.NotesFormatter
import com.freestylelibre3.app.de.R
import net.danlew.android.joda.DateUtils

/**
 * Presents a balloon listing the notes at a highlighted chart point.
 */
class NoteBalloonPresenter(val model: NoteCluster, private val highlight: Highlight, private val chart: LLLineChartView, private val fragment: Fragment, private val context: Context) : ChartHost {

    override fun getLineChart() = chart
    override fun getChartData() = model

    /**
     * Rows are appended to whatever balloon_contents already holds, so calling this twice on one
     * view lists each note twice.
     */
    override fun attachScrollView(balloonScroll: ScrollView) {
        val layout = balloonScroll.findViewById<LinearLayout>(R.id.balloon_contents)
        val notes = model.notes
        val layoutInflater = LayoutInflater.from(context)

        // Rows follow the order of model.notes, one inflated layout per note, attached only by the
        // explicit addView below.
        for (note in notes) {
            val contentLayout = layoutInflater.inflate(R.layout.noteballoon_content, layout, false)
            val noteButton = contentLayout.findViewById<ImageButton>(R.id.noteButton)

            note.glucoseReading
            val clickListener = NoteBalloonClickListener(note, context)
            noteButton.setOnClickListener(clickListener)
            noteButton.setOnTouchListener(clickListener)
            noteButton.isEnabled = true
            // Alarm entries get no button, so only ordinary notes can be opened from the balloon.
            noteButton.visibility = if (note.isAlarmNotesEntity()) View.GONE else View.VISIBLE

            val time = contentLayout.findViewById<TextView>(R.id.timeView)
            // Flag 1 is the DateUtils show-time flag, applied to the note's entry time.
            time.text = DateUtils.formatDateTime(context, note.entryDateTime, 1)

            val text = contentLayout.findViewById<TextView>(R.id.note_contents)
            // NotesFormatter returns markup joined with the noteBalloonSeparator string, which
            // Html.fromHtml turns into styled text.
            text.text = Html.fromHtml(NotesFormatter.formatNotes(fragment, context, note, R.string.noteBalloonSeparator))

            layout.addView(contentLayout)
            contentLayout.invalidate()
        }
        val balloonMessage = { "Show Note Balloon" }

        // Both the scroll view and the inner layout are made visible once every row is added.
        balloonScroll.visibility = View.VISIBLE
        layout.visibility = View.VISIBLE
        layout.invalidate()
    }

    /**
     * 6 dp left of the highlighted pixel; getY lifts the balloon 50 dp above it.
     */
    override fun getX() = highlight.getXPx() - Utils.convertDpToPixel(6f)
    override fun getY() = highlight.getYPx() - Utils.convertDpToPixel(50f)

    override fun refresh() {
        // do nothing
    }
}
