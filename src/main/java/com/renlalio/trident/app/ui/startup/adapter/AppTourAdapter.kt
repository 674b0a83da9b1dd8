/*
 * Shows the app tour as a list of pages, each built from one inflated binding. Position 0 shows
 * the first layout and plays its entrance animations once, after that layout has been measured.
 * Every other position shows the second layout with the image and title resources taken from its
 * dataSet entry. The animations are gathered into one AnimatorSet that is passed to the caller's
 * synchronizeAnimation callback instead of being started here. A long press on the style-free logo
 * calls the listener's onSkip.
 */
package com.renlalio.trident.app.ui.startup.adapter

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AppTourRowBinding

/**
 * dataSet supplies one page per entry. synchronizeAnimation receives the finished AnimatorSet and
 * decides when to run it.
 */
class AppTourAdapter(
    private val context: Context,
    private val listener: AppTourListener,
    private val dataSet: ArrayList<WelcomePagerAdapterData>,
    private val synchronizeAnimation: (animator: Animator) -> Unit
) : RecyclerView.Adapter<AppTourAdapter.AppTourViewHolder>() {
    // Views are taken from the binding most recently inflated in onCreateViewHolder
    inner class AppTourViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * These fields are read once, when the holder is built. onCreateViewHolder assigns the
         * binding just before that, so each holder captures its own row's views.
         */
        val imgAppTour: ImageView = requireBinding.imgAppTour
        val txtAppTourTitle: TextView = requireBinding.txtAppTourTitle
        val appTourFirstLayout: LinearLayout = requireBinding.appTourFirstLayout
        val appTourSecondLayout: ConstraintLayout = requireBinding.appTourSecondLayout
        val imgAppTourSensor: ImageView = requireBinding.imgAppTourSensor
        val imgAppTourFirstLogo: ImageView = requireBinding.imgAppTourFirstLogo
        val imgTourFirstStyleFreeLogo: ImageView = requireBinding.imgTourFirstStyleFreeLogo
    }

    /**
     * This field is replaced on every onCreateViewHolder call and keeps only the latest row's
     * binding.
     */
    private var _view: AppTourRowBinding? = null
    /**
     * Reading this before the first onCreateViewHolder call throws, because _view is still null.
     */
    private val requireBinding get() = _view!!
    /**
     * The flag is shared by the whole adapter, so the entrance animations play at most once per
     * adapter instance, even if position 0 is bound again.
     */
    private var animationRan: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppTourViewHolder {
        _view = AppTourRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AppTourViewHolder(requireBinding.root)
    }

    override fun getItemCount(): Int {
        // Position 0 also uses up one entry here, although its image and title are never read.
        return dataSet.count()
    }

    override fun onBindViewHolder(holder: AppTourViewHolder, position: Int) {
        if (position == 0) {
            holder.appTourSecondLayout.visibility = View.GONE
            holder.appTourFirstLayout.visibility = View.VISIBLE
            // Sizes such as bottom and width are only valid after layout, so the animation waits
            // for this callback. Each bind of position 0 adds another listener, and animationRan
            // lets only the first one through.
            holder.appTourFirstLayout.addOnLayoutChangeListener { view: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
                onFirstLayoutChange(holder, view)
            }
        } else {
            holder.appTourFirstLayout.visibility = View.GONE
            holder.appTourSecondLayout.visibility = View.VISIBLE

            // imageUri is passed as a drawable resource id, and title as a string resource id.
            holder.imgAppTour.setImageResource(dataSet[position].imageUri)
            holder.txtAppTourTitle.text = context.getString(dataSet[position].title)
        }

        // The listener is set for every position, but the logo can only be pressed while the first
        // layout is visible.
        holder.imgTourFirstStyleFreeLogo.setOnLongClickListener { onLongClickSkip(it) }
    }

    private fun onFirstLayoutChange(holder: AppTourViewHolder, view: View) {
        if (!animationRan) {
            // The flag is set before playing, so later layout passes, including those the
            // animation itself causes, do nothing.
            animationRan = true
            playEntranceAnimations(view, holder)
        }
    }

    private fun onLongClickSkip(view: View): Boolean {
        listener.onSkip()
        // Returning true consumes the long press, so no normal click follows it.
        return true
    }

    private fun playEntranceAnimations(
        view: View,
        holder: AppTourViewHolder
    ) {
        // Each animator is added with play and no ordering, so all three run together, staggered
        // only by their delays. The rise runs from 400 to 1600 ms, the fade from 600 to 1600 ms
        // and the slide from 1000 to 1600 ms, so all three finish at 1600 ms.
        val animatorSet = AnimatorSet()

        // rise
        val valueY = (view.bottom - holder.imgTourFirstStyleFreeLogo.bottom).toFloat()
        // The offset is applied at once so the logo stays lowered during its 400 ms delay. For
        // example, a view bottom of 900 and a logo bottom of 500 shift it down 400 px, and it then
        // animates back to 0.
        holder.imgTourFirstStyleFreeLogo.translationY = valueY

        val tfsFloatVal = ObjectAnimator.ofFloat(
            holder.imgTourFirstStyleFreeLogo, View.TRANSLATION_Y,
            valueY, 0f
        )
        tfsFloatVal.startDelay = 400
        tfsFloatVal.duration = 1200

        animatorSet.play(tfsFloatVal)

        // translate right to left
        val valueX = (view.width - holder.imgAppTourSensor.left).toFloat()
        // With a width of 1080 and a sensor left edge of 300, the sensor starts 780 px to the
        // right and slides back to 0.
        holder.imgAppTourSensor.translationX = valueX

        val tsFloatVal = ObjectAnimator.ofFloat(
            holder.imgAppTourSensor, View.TRANSLATION_X, valueX, 0f
        )
        tsFloatVal.startDelay = 1000
        tsFloatVal.duration = 600

        animatorSet.play(tsFloatVal)

        // fade in first logo
        holder.imgAppTourFirstLogo.alpha = 0.0f
        val afFloatVal = ObjectAnimator.ofFloat(
            holder.imgAppTourFirstLogo,
            View.ALPHA, 0f, 1f
        )
        afFloatVal.startDelay = 600
        afFloatVal.duration = 1000

        animatorSet.play(afFloatVal)

        // Only the set is handed over here; it is never started in this class.
        synchronizeAnimation(animatorSet)
    }

    interface AppTourListener {
        fun onSkip()
    }
}
