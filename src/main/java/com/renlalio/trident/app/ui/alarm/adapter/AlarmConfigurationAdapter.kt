/*
 * Fills a RecyclerView with one row per alarm configuration. Each row shows the alarm's name and a
 * colored on or off label, and glucose alarm rows also show their threshold in the user's glucose
 * unit. The same list is handed to every view holder, so a tap reports the config at the tapped
 * position. Binding sets the on or off label first, because the threshold helpers read that label
 * to decide whether to show the threshold or blank it.
 */
package com.renlalio.trident.app.ui.alarm.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.glucose3.AlarmType
import app.ui.binding.AlarmSettingsListItemBinding
import app.units.GlucoseUnit

import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.freestylelibre3.app.de.R

/**This class is used to load alarm settings screen using RecylcerView**/

class AlarmConfigurationAdapter(
    val context: Context,
    private val alarmMenuListener: ClickListener,
    private val alarmMenuList: List<AlarmConfig>
) :
    RecyclerView.Adapter<AlarmConfigurationAdapter.AlarmConfigurationViewHolder>() {

    /**
     * Receives the configuration of the row the user tapped.
     */
    interface ClickListener {
        fun onItemSelected(config: AlarmConfig)
    }

    /**
     * Wires the click once, at creation. The config is looked up by bindingAdapterPosition at
     * click time, so it follows whichever item the recycled holder now shows.
     */
    class AlarmConfigurationViewHolder(
        var binding: AlarmSettingsListItemBinding,
        mListener: ClickListener,
        mMenuList: List<AlarmConfig>,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                mListener.onItemSelected(mMenuList[bindingAdapterPosition])
            }
        }
    }

    /**
     * Read on first use and then kept, so this adapter does not see a unit change made after that
     * point.
     */
    private val glucoseUnit by lazy { UnitSettings.glucoseUnit }

    /**
     * mg/dL shows the threshold cut to a whole number. Both mmol/L units convert it from mg/dL,
     * and any other unit falls back to the mg/dL format.
     */
    private fun processLowGlucoseRow(holder: AlarmConfigurationViewHolder, config: AlarmConfig) {
        val threshold = config.threshold
            val textToShow = when (glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER -> String.format(
                    context.getString(R.string.below_threshold),
                    threshold?.toInt()
                )
                // Rewriting %f as %.1f limits the output to one decimal, so a converted 3.9 prints
                // as 3.9 rather than 3.900000.
                GlucoseUnit.MMOL_PER_LITER,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> String.format(
                    context.getString(R.string.below_threshold_mmol)
                        .replace("%f", "%.1f"),
                    GlucoseUnit.MMOL_PER_LITER.convert(
                        threshold, GlucoseUnit.MG_PER_DECILITER
                    )
                )

                else -> String.format(
                    context.getString(R.string.below_threshold),
                    threshold?.toInt()
                )
            }

        // The threshold appears only when the state label already reads the "on" string, so that
        // label must be set before this runs. Otherwise the alarm text is blanked.
        if (TextUtils.equals(holder.binding.textState.text.toString(), context.getString(R.string.alarm_config_on)))
            holder.binding.textGlucoseAlarm.text = textToShow
        else
            holder.binding.textGlucoseAlarm.text = ""

        }


    /**
     * Mirrors the low row using the "above" strings for the high glucose alarm.
     */
    private fun processHighGlucoseRow(holder: AlarmConfigurationViewHolder, config: AlarmConfig) {
        val threshold = config.threshold
        val textToShow= when (glucoseUnit) {
            GlucoseUnit.MG_PER_DECILITER -> String.format(
                context.getString(R.string.above_threshold),
                threshold?.toInt()
            )
            GlucoseUnit.MMOL_PER_LITER,
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> String.format(
                context.getString(R.string.above_threshold_mmol)
                    .replace("%f", "%.1f"),
                GlucoseUnit.MMOL_PER_LITER.convert(
                    threshold, GlucoseUnit.MG_PER_DECILITER
                )
            )

            else -> String.format(
                context.getString(R.string.above_threshold),
                threshold?.toInt()
            )
        }

        // As for the low row, the text stays blank unless the label reads "on".
        if (TextUtils.equals(holder.binding.textState.text, context.getString(R.string.alarm_config_on)))
            holder.binding.textGlucoseAlarm.text = textToShow
        else
            holder.binding.textGlucoseAlarm.text = ""

    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmConfigurationViewHolder {
        val binding = AlarmSettingsListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AlarmConfigurationViewHolder(binding, alarmMenuListener, alarmMenuList)
    }

    override fun onBindViewHolder(viewHolder: AlarmConfigurationViewHolder, position: Int) {
        val config = alarmMenuList[position]

        val textOnOff: String
        // enabled must be non-null, or the !! throws a NullPointerException.
        val enabled = config.enabled!!
        if (enabled) {
            viewHolder.binding.textState.setTextColor(context.resources.getColor(R.color.theme_primary_text_accent))
            textOnOff = context.getString(R.string.alarm_config_on)
        } else {
            viewHolder.binding.textState.setTextColor(context.resources.getColor(R.color.theme_quinary_text))
            textOnOff = context.getString(R.string.alarm_config_off)
        }
        viewHolder.binding.textState.text = textOnOff

        // Both the fixed low alarm and the regular low alarm use the low row. The high alarm uses
        // the high row, signal loss gets only a name, and any other type gets an empty name.
        val name = config.alarmType
        val rowName: String
        if (name == AlarmType.fixedLowGlucose.value) {
            processLowGlucoseRow(viewHolder, config)
            rowName = context.getString(R.string.alarm_serious_low_glucose)
        } else if (name == AlarmType.lowGlucose.value) {
            processLowGlucoseRow(viewHolder, config)
            rowName = context.getString(R.string.alarm_low_glucose)
        } else if (name == AlarmType.highGlucose.value) {
            processHighGlucoseRow(viewHolder, config)
            rowName = context.getString(R.string.alarm_high_glucose)
        }
        else if(name == AlarmType.signalLoss.value){
            rowName = context.getString(R.string.alarm_signal_loss)
        }
        else
            rowName = ""
        viewHolder.binding.textRowName.text = rowName
    }

    override fun getItemCount(): Int {
        return alarmMenuList.size
    }
}
