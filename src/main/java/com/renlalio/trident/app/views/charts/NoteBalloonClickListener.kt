/*
 * Opens the note editor from a chart note balloon on a click, or on a touch-down or hover-enter.
 * Either path first empties and hides the balloon found in the view's window. When the context is
 * a TridentMainActivity, it then navigates to the logbook graph destination with the note and its
 * local time.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.util.navigateTo
import com.freestylelibre3.app.de.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class NoteBalloonClickListener(private val note: NotesEntity, private val context: Context?) : View.OnClickListener,
    View.OnTouchListener {

    private fun openNoteEditor(view: View) {
        // The balloon is looked up from the root view, so the clicked view only has to share its
        // window.
        val parent = view.rootView
        val noteBalloonScroll: ScrollView = parent.findViewById(R.id.balloon_scroll)
        val noteBalloon: LinearLayout = noteBalloonScroll.findViewById(R.id.balloon_contents)
        noteBalloon.removeAllViews()
        noteBalloon.visibility = View.GONE
        noteBalloonScroll.visibility = View.GONE
        // For any other context, including null, there is no navigation, but the balloon is still
        // hidden.
        if (context is TridentMainActivity) {
            val navController = context.findNavController(R.id.nav_host_fragment)
            navController.navigateTo(
                R.id.logbook_graph,
                bundleOf(
                    "com.freestylelibre3.app.de.extras.DATE_TIME" to DateTime(note.timestampUTC).withZone(DateTimeZone.forID(note.timeZone)),
                    "LogBookSourcePage" to "LogBookEditFragement",
                    "editLogBook" to true,
                    "NOTES_ENTITY" to note
                )
            )
        }
    }

    override fun onClick(v: View) {
        openNoteEditor(v)
    }

    override fun onTouch(v: View, event: MotionEvent):Boolean {
        val handled = when(event.action) {
            // Returning true consumes the event; other actions return false and are left to the
            // view.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_HOVER_ENTER -> {
                openNoteEditor(v)
                true
            }
            else -> false
        }
        return handled
    }
}
