/*
 * Binds a list of sensor scanning steps, each with an image, a scale setting and a title string
 * resource. onCreateViewHolder inflates the row binding into a shared field, and the new view
 * holder reads its three views from that field. onBindViewHolder then fills the row. Position 1
 * replaces the static image with a looping animation, and position 2 gets extra image padding.
 * Every bind resets padding and visibility first because holders are reused.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SensorStartRowBinding
import com.renlalio.trident.app.util.SpanUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import model.ScanSensorItem

class ScanSensorAdapter(
    private val context: Context,
    private val scanSensorList: List<ScanSensorItem>
) : RecyclerView.Adapter<ScanSensorAdapter.ScanSensorViewHolder>() {

    /**
     * Set by each onCreateViewHolder call and read by the ScanSensorViewHolder constructor that
     * follows. Holders keep their own view references, so later inflates do not change them.
     */
    private var _view: SensorStartRowBinding? = null
    override fun getItemCount(): Int {
        return scanSensorList.size
    }

    override fun onBindViewHolder(holder: ScanSensorViewHolder, position: Int) {
        scanSensorList[position].let { row ->
            holder.imgSensorImage.setImageResource(row.image)
            SpanUtils.setScaleAlignment(holder.imgSensorImage, row.scale)
            // row.title is a string resource id, looked up through the adapter's context.
            holder.txtSensorTitle.text = context.getString(row.title)

            // Reset before the position check so that a reused holder that last showed position 2
            // does not keep its 80 px top and 40 px bottom padding.
            holder.imgSensorImage.setPadding(0, 0, 0, 0)
            if (position == 2)
                holder.imgSensorImage.setPadding(0, 80, 0, 40)
            // Position 1 shows the animation in place of the image. Every other position hides the
            // animation, so a reused holder never shows both.
            if (position == 1) {
                holder.lottieAnimationView.setAnimation(R.raw.scan_sesnor_step2)
                holder.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
                holder.imgSensorImage.visibility = View.GONE
                holder.lottieAnimationView.visibility = View.VISIBLE
            } else {
                holder.imgSensorImage.visibility = View.VISIBLE
                holder.lottieAnimationView.visibility = View.GONE
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanSensorViewHolder {
        _view =
            SensorStartRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        val view: LinearLayout = _view?.root as LinearLayout

        return ScanSensorViewHolder(view)
    }

    inner class ScanSensorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views come from the binding in _view, which onCreateViewHolder sets just before building
         * this holder. The !! throws if nothing has been inflated yet.
         */
        val imgSensorImage: ImageView = _view?.imgSensorImage!!
        val txtSensorTitle: TextView = _view?.txtSensorTitle!!
        val lottieAnimationView: LottieAnimationView = _view?.lottieAnimationView!!
    }

}
