/*
 * Binds tutorial entries from the given list to rows, one row per entry. onCreateViewHolder
 * inflates a row binding and stores it in _view, and the SensorViewHolder constructor then reads
 * its three views through that shared binding. A holder therefore has to be built right after an
 * inflation, or it picks up another row's views. onBindViewHolder fills the image, scale
 * alignment, title and subtitle from the entry at that position.
 */
package com.renlalio.trident.app.ui.tutorials.applysensor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.util.SpanUtils
import com.freestylelibre3.app.de.R
import app.ui.binding.ApplySensorRowBinding
import com.renlalio.trident.app.sensor.ApplySensorTutorialData as SensorTutorialData

class ApplySensorAdapter(private val context: Context, private val sensorList: ArrayList<SensorTutorialData>) : RecyclerView.Adapter<ApplySensorAdapter.SensorViewHolder>() {

    /**
     * Holds only the most recently inflated row binding. It is null until onCreateViewHolder first
     * runs, and each later call overwrites it.
     */
    private var _view: ApplySensorRowBinding? = null
    /**
     * Throws NullPointerException if read before any row has been inflated.
     */
    private val binding get() = _view!!

    // Reads its views from the row binding inflated last in onCreateViewHolder
    inner class SensorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSensorTitle: TextView = binding.txtSensorTitle
        val txtSensorSubTitle: TextView = binding.txtSensorSubTitle
        val sensorImgContainer: ImageView = binding.sensorImgContainer
    }

    override fun getItemCount() = sensorList.size

    override fun onBindViewHolder(holder: SensorViewHolder, position: Int) {
        val sensorData = sensorList[position]
        holder.sensorImgContainer.setImageResource(sensorData.imageUri)
        SpanUtils.setScaleAlignment(holder.sensorImgContainer,sensorData.scaleAlignment)
        holder.txtSensorTitle.text = context.getString(sensorData.title)
        // Only the first page gets the step text appended: its subtitle, a blank line, then the
        // applySensorSubTextStep1 text.
        if (position == 0)
            holder.txtSensorSubTitle.text = context.getString(sensorData.subTitle)
                    .plus("\n\n")
                    .plus(context.getString(R.string.applySensorSubTextStep1))
        else
            holder.txtSensorSubTitle.text = context.getString(sensorData.subTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself. The binding is
        // stored here before the holder reads from it.
        _view = ApplySensorRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val sensorItemView = binding.root
        return SensorViewHolder(sensorItemView)
    }
}
