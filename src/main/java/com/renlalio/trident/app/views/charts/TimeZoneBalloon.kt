/*
 * Supplies a chart balloon that reports a time zone change at a highlighted point. It returns the
 * chart and the offset info it was built with. It fills the balloon's scroll view with one
 * inflated note row, whose text is HTML formatted from the from-zone name, the to-zone name and
 * the offset. It positions itself from the highlight's pixel coordinates. Refresh does nothing
 * because the content is fixed at construction.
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

import com.renlalio.trident.app.util.TimeZoneOffsetInfo
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.Utils

class TimeZoneBalloon(private val model: TimeZoneOffsetInfo,
                      private val highlight: Highlight,
                      private val chart: LLLineChartView,
                      private val context: Context
) : ChartHost {

    override fun getLineChart(): LLLineChartView {
        return chart
    }

    override fun getChartData(): TimeZoneOffsetInfo {
        return model
    }

    override fun refresh() {
        // Do nothing
    }

    override fun attachScrollView(balloonScroll: ScrollView) {
        // The scroll view must contain a LinearLayout with id balloon_contents, or the cast
        // throws.
        val balloonContents = balloonScroll.findViewById<View>(R.id.balloon_contents) as LinearLayout

        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false, so the parent supplies layout params while the view is
        // added explicitly below.
        val noteContents = inflater.inflate(R.layout.noteballoon_content, balloonContents, false)
        (noteContents.findViewById<View>(R.id.note_contents) as TextView).text =
            Html.fromHtml(context.getString(R.string.timeZoneChangeMessage,
                model.getFromZoneName(),
                model.getToZoneName(),
                model.getFormattedOffset()))

        // Hide the note button
        noteContents.findViewById<ImageButton>(R.id.noteButton).visibility = View.INVISIBLE

        // Each call appends another row, and nothing here removes rows added earlier.
        balloonContents.addView(noteContents)
        noteContents.invalidate()
        // Debug message, not logged
        val debugMessage = { "Show TimeZone Balloon" }
        // Both the scroll view and its container are made visible, whatever their earlier state.
        balloonScroll.visibility = View.VISIBLE
        balloonContents.visibility = View.VISIBLE
        balloonContents.invalidate()
    }

    /**
     * Places the balloon 6 dp left of and 36 dp above the highlighted point, converted to pixels
     * for the screen density.
     */
    override fun getX(): Float = highlight.getXPx() - Utils.convertDpToPixel(6f)

    override fun getY(): Float = highlight.getYPx() - Utils.convertDpToPixel(36f)
}
