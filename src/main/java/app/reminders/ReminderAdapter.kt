/*
 * Binds a mutable list of ReminderEntity objects to swipeable rows that show a time, a label, a
 * repeat icon and an enable switch. Switch, row and trash-button events go to private handlers,
 * which update the entity or the list and then call the ReminderActionListener. The inherited item
 * manager tracks swipe state: rows are registered with it on bind, closed on delete and closed
 * again before reuse. updateReminders swaps in a whole new list.
 */
package app.reminders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import net.danlew.android.joda.DateUtils
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.ui.reminders.view.ReminderActionListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.freestylelibre3.app.de.R
import org.joda.time.LocalTime

/**
 * Displays the list of reminder Alarms.
 *
 */
class ReminderAdapter(private val context: Context,
                      private var reminderList: MutableList<ReminderEntity>,
                      private val clickListener: ReminderActionListener) :
        RecyclerSwipeAdapter<ReminderAdapter.ReminderViewHolder>() {

    class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgReminderTrash: ImageButton = itemView.findViewById(R.id.imgReminderTrash)
        val imgRepeatReminder: ImageView = itemView.findViewById(R.id.imgRepeatReminder)
        val swEnableReminder: SwitchCompat = itemView.findViewById(R.id.swEnableReminder)
        val txtReminderTime: TextView = itemView.findViewById(R.id.txtReminderTime)
        val txtReminderLabel: TextView = itemView.findViewById(R.id.txtReminderLabel)
        val reminderSwipeLayout: SwipeLayout = itemView.findViewById(R.id.reminderSwipeLayout)
        val reminderAlarmLayout: LinearLayout = itemView.findViewById(R.id.reminderAlarmLayout)
    }

    private fun onEnabledChanged(it: ReminderEntity, compoundButton: CompoundButton,
                                 bool: Boolean) {
        it.enabled = bool
        // The new flag is written to the entity and saved through ReminderManager, and only then
        // reported to the listener.
        with(ReminderManager) { updateReminder(it) }
        clickListener.onReminderEnabledChanged(bool, it)
    }

    private fun onEditClicked(it: ReminderEntity, view: View) {
        clickListener.onEditReminder(it)
    }

    private fun onDeleteClicked(holder: ReminderViewHolder, it: ReminderEntity, position: Int, view: View) {
        // The row's swipe layout is taken out of the manager's shown layouts before the item
        // leaves the list.
        mItemManger.removeShownLayouts(holder.reminderSwipeLayout)
        // This removes the entity from the caller's own list, because the adapter keeps the
        // reference it was given rather than a copy.
        reminderList.remove(it)
        notifyItemRemoved(position)
        // Rebind the following items so their positions are up to date.
        notifyItemRangeChanged(position, reminderList.size)
        // Every swipe row is closed after the removal, not just the deleted one.
        mItemManger.closeAllItems()

        clickListener.onDeleteReminder(it)
    }

    override fun getItemCount(): Int = reminderList.size

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        val it = reminderList[position]

        with(holder) {
            // Set reminder label View
            txtReminderLabel.text = it.description

            // Set reminder time View
            val firingTime = LocalTime(it.zonedFiringTime)
            txtReminderTime.text = DateUtils.formatDateTime(context, firingTime, 1)

            // Check if we should set the Repeating Icon to be Visible or Hidden
            val isRepeatingEnabled = (it.repeatingDayEnabled && it.hasRepeatingDay())
            if (isRepeatingEnabled) {
                imgRepeatReminder.setVisibility(View.VISIBLE)
            } else {
                imgRepeatReminder.setVisibility(View.GONE)
            }
            // Set initial state of the Switch Widget View
            swEnableReminder.setOnCheckedChangeListener(null)
            // The listener was cleared just above because setChecked fires it when the state
            // changes. Without that, rebinding a recycled row would save the reminder and notify
            // clickListener even though the user changed nothing.
            swEnableReminder.setChecked(it.enabled)
            swEnableReminder.setOnCheckedChangeListener { compoundButton, bool ->
                onEnabledChanged(it, compoundButton, bool)
            }

            reminderAlarmLayout.setOnClickListener { v ->
                onEditClicked(it, v)
            }

            // position is captured at bind time; after a deletion, the range rebind refreshes this
            // value for the rows that moved up.
            imgReminderTrash.setOnClickListener { v ->
                onDeleteClicked(this, it, position, v)
            }
        }
        // Registers the row with the swipe manager so that its open or closed state follows this
        // position.
        itemManager.bindView(holder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.reminder_alarm_row, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onViewRecycled(holder: ReminderViewHolder) {
        super.onViewRecycled(holder)
        // A recycled row is closed so that a view reused for another reminder does not appear
        // swiped open.
        holder.reminderSwipeLayout.close()
    }

    /**
     * The inherited manager of this adapter; bound rows are registered with it in
     * onBindViewHolder.
     */
    private var itemManager: SwipeItemRecyclerMangerImpl = mItemManger

    /**
     * Update with a new reminder list.
     *
     * @param newReminderList
     */
    fun updateReminders(newReminderList: MutableList<ReminderEntity>) {
        // Later deletions remove entries from this new list itself.
        reminderList = newReminderList
        notifyDataSetChanged()
    }

    /**
     * Returns the swipe layout resource id.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.reminderSwipeLayout
    }
}
