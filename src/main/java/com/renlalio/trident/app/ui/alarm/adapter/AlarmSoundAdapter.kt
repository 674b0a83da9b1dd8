/*
 * Shows the alarm sound choices as radio rows and checks the row whose position equals
 * previousSelectedIndex. A tap moves that index to the tapped row, marks the item selected and
 * hands it to ClickListener. It then rebinds every row so the check follows the new index.
 */
package com.renlalio.trident.app.ui.alarm.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.SetupSoundListItemBinding

import com.renlalio.trident.app.ui.alarm.model.AlarmSoundItemData

/**This class is used to show sound options for each alarm type using RecylcerView**/

class AlarmSoundAdapter(
    private val mSoundList: List<AlarmSoundItemData>,
    private val clickListener: ClickListener,
    private var previousSelectedIndex: Int
) :
    RecyclerView.Adapter<AlarmSoundAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: SetupSoundListItemBinding = SetupSoundListItemBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.binding.soundRadio.text = mSoundList.get(position).alarmSoundName
        // Only this comparison decides isChecked, so the full rebind after a tap is what unchecks
        // the previous row.
        viewHolder.binding.soundRadio.isChecked = previousSelectedIndex == position
        viewHolder.setClickListener()
    }

    override fun getItemCount(): Int {
        return mSoundList.size
    }

    inner class ViewHolder(val binding: SetupSoundListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

            /**
             * This runs on every bind and replaces the row's earlier click listener. It reads
             * adapterPosition when the click happens.
             */
            fun setClickListener() {
                val radioButton = binding.soundRadio
                radioButton.setOnClickListener {
                    previousSelectedIndex = adapterPosition
                    mSoundList[previousSelectedIndex].isSelected.set(false)
                    mSoundList[adapterPosition].isSelected.set(true)
                    clickListener.onSoundSelected(
                        mSoundList[adapterPosition]
                    )
                    notifyDataSetChanged()
                }
            }

    }

    interface ClickListener {
        fun onSoundSelected(config: AlarmSoundItemData)
    }
}
