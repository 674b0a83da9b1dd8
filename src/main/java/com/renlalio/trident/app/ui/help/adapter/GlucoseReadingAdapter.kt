/*
 * Binds the rows of a glucose-reading tutorial. Each position has its own fixed layout rule, and
 * the item data does not drive the layout. Every row is inflated from one binding that holds an
 * image, an animation, title and subtitle text, and four tutorial sub-views. onBindViewHolder
 * first calls setRowVisibility to reset these for the position, then shows the view that position
 * needs. The choices depend on the glucose unit's display label, an app configuration flag and
 * three feature flags on the account manager, so the same position can look different from one run
 * to the next.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GlucoseReadingRowBinding
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.ui.help.viewModel.GlucoseHelpViewModel
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.renlalio.trident.app.util.SpanUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.de.R
import app.glucose3.GlucoseSettings
import model.GlucoseReadingItem

class GlucoseReadingAdapter(
    private val context: Context,
    private val glucoseReadingTutorialViewModel: GlucoseHelpViewModel
) :
    RecyclerView.Adapter<GlucoseReadingAdapter.GlucoseReadingViewHolder>() {
    /**
     * Holds the binding most recently inflated by onCreateViewHolder. The view holder's
     * constructor reads its views from here, so a holder must be built right after that inflate,
     * which is what onCreateViewHolder does.
     */
    private var _viewGlucoseReadingRow: GlucoseReadingRowBinding? = null

    /**
     * Taken from the view model's uiModel when the adapter is created. getItemCount and every bind
     * index into it, so it needs an entry for each position the layout rules handle.
     */
    private val glucoseReadingList: ArrayList<GlucoseReadingItem> =
        glucoseReadingTutorialViewModel.uiModel


    /**
     * Every field is read from the shared binding at construction, so each holder keeps the views
     * of the row inflated just before it. glucoseMGTutorialBinding is kept as a binding so its
     * range labels can be set for the current unit.
     */
    inner class GlucoseReadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lottieAnimation: LottieAnimationView = _viewGlucoseReadingRow!!.lottieAnimationView
        val imgGlucoseReading: ImageView = _viewGlucoseReadingRow!!.imgGlucoseReading
        val txtGRTitle: AbbottTextView = _viewGlucoseReadingRow!!.txtGRTitle
        val txtGRSubTitle: AbbottTextView = _viewGlucoseReadingRow!!.txtGRSubTitle
        val glucoseMGTutorial: View = _viewGlucoseReadingRow!!.glucoseMGTutorial.root
        val glucoseMGTutorialBinding = _viewGlucoseReadingRow!!.glucoseMGTutorial
        val glucoseBgTutorial: View = _viewGlucoseReadingRow!!.glucoseBgTutorial.root
        val trendArrowTutorial: View = _viewGlucoseReadingRow!!.trendArrowTutorial.root
        val vitaminTutorial: View = _viewGlucoseReadingRow!!.vitaminTutorial.root
        val txtVitaminC: TextView = _viewGlucoseReadingRow!!.vitaminTutorial.txtVitaminC
    }

    override fun getItemCount(): Int {
        return glucoseReadingList.size
    }

    override fun onBindViewHolder(holder: GlucoseReadingViewHolder, position: Int) {
        holder.txtGRTitle.text = glucoseReadingList[position].title

        // Each case calls setRowVisibility because holders are reused across positions. Without
        // that reset, a row could keep the animation or a tutorial view that was shown for another
        // position.
        when (position) {
            0 -> {
                setRowVisibility(holder, position)
                // setRowVisibility makes the animation visible only for position 0, so this is the
                // only case where bindReadingImage loads the animation and sets it to loop.
                bindReadingImage(holder, position)
                holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].image)
            }

            1 -> {
                setRowVisibility(holder, position)
                // Clears the foreground image and the 40 px top padding that bindReadingImage may
                // have left, so only the unit-specific background drawable set below is shown.
                holder.imgGlucoseReading.setImageDrawable(null)
                holder.imgGlucoseReading.setPadding(0, 0, 0, 0)
                val blue = ResourcesCompat.getColor(context.resources, R.color.blue, null)
                holder.txtGRSubTitle.text = SpanUtils.highlightParentheses(
                    glucoseReadingList[position].subTitle,
                    blue)

                // The unit is decided by comparing the display label with the mg/dL string
                // resource. Any other label uses the else branch and its mmol drawable.
                if (TextUtils.equals(
                        GlucoseSettings.glucoseUnit.getDisplayLabel(context),
                        context.resources.getString(R.string.mgdl)
                    )
                ) {
                    holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_glucose_readings_mgd)
                } else {
                    holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_glucose_readings_mmol)
                }
            }

            2 -> {
                setRowVisibility(holder, position)
                // setRowVisibility has already hidden these three. This position then shows
                // exactly one of the two glucose tutorials below.
                holder.trendArrowTutorial.visibility = View.GONE
                holder.imgGlucoseReading.visibility = View.GONE
                holder.vitaminTutorial.visibility = View.GONE
                holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)

                // The configuration value is turned into text and parsed. parseBoolean returns
                // true only for the word 'true' in any letter case; any other text shows the
                // unit-specific tutorial instead of glucoseBgTutorial.
                val altGlucoseScreens =
                    AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString())
                        .toString()
                val value = java.lang.Boolean.parseBoolean(altGlucoseScreens)

                if (value) {
                    holder.glucoseBgTutorial.visibility = View.VISIBLE
                    holder.glucoseMGTutorial.visibility = View.GONE
                } else {
                    holder.glucoseBgTutorial.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.VISIBLE

                    // Fills the four range labels for the current unit, because the same tutorial
                    // layout is used for both units.
                    if ((TextUtils.equals(
                            GlucoseSettings.glucoseUnit.getDisplayLabel(context),
                            context.resources.getString(R.string.mgdl)
                        ))
                    ) {
                        holder.glucoseMGTutorialBinding.txtBGHighGlucose.text =
                            (context.getString(R.string.glucoseHighAbove240Mgdl))
                        holder.glucoseMGTutorialBinding.txtBetweenHighRange.text =
                            (context.getString(R.string.glucoseBetweenTarget240Mgdl))
                        holder.glucoseMGTutorialBinding.txtBetweenLowRange.text =
                            (context.getString(R.string.glucoseBetweenTarget70Mgdl))
                        holder.glucoseMGTutorialBinding.txtBGLowGlucose.text =
                            (context.getString(R.string.glucoseLowBelow70Mgdl))
                    } else {
                        holder.glucoseMGTutorialBinding.txtBGHighGlucose.text =
                            (context.getString(R.string.glucoseHighAbove240Mmol))
                        holder.glucoseMGTutorialBinding.txtBetweenHighRange.text =
                            (context.getString(R.string.glucoseBetweenTarget240Mmol))
                        holder.glucoseMGTutorialBinding.txtBetweenLowRange.text =
                            (context.getString(R.string.glucoseBetweenTarget70Mmol))
                        holder.glucoseMGTutorialBinding.txtBGLowGlucose.text =
                            (context.getString(R.string.glucoseLowBelow70Mmol))
                    }
                }
            }

            3 -> {
                setRowVisibility(holder, position)
                holder.vitaminTutorial.visibility = View.GONE
                // Position 3 shows only the trend arrow tutorial, along with the title and
                // subtitle.
                holder.trendArrowTutorial.visibility = View.VISIBLE
                holder.imgGlucoseReading.visibility = View.GONE
                holder.glucoseMGTutorial.visibility = View.GONE
                holder.glucoseBgTutorial.visibility = View.GONE
                holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)
            }

            4 -> {
                // The flags are checked in order. The non-actionable icon branch comes first. The
                // vitamin C branch runs only when that flag is on and the symptoms flag is off.
                // The symptoms branch is last. If none applies, only the title set above changes.
                if (LibreAccountManager.isNonActionableIconEnabled) {
                    setRowVisibility(holder, position)
                    holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)
                    // Clears the image and the top padding of 40 that bindReadingImage may have
                    // left on a recycled holder.
                    holder.imgGlucoseReading.setImageDrawable(null)
                    holder.imgGlucoseReading.setPadding(0, 0, 0, 0)

                    if (TextUtils.equals(
                            GlucoseSettings.glucoseUnit.getDisplayLabel(context),
                            context.resources.getString(R.string.mgdl)
                        )
                    ) {
                        holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_treatment_decisions_graphic_mgd)
                    } else {
                        holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_treatment_decisions_graphic_mmol_period)
                    }
                } else if (LibreAccountManager.isVitaminCWarningActivationEnabled && !LibreAccountManager.isSymptomsDoNotMatchEnabled && !LibreAccountManager.isNonActionableIconEnabled) {
                    setRowVisibility(holder, position)
                    holder.vitaminTutorial.visibility = View.VISIBLE
                    holder.trendArrowTutorial.visibility = View.GONE
                    holder.imgGlucoseReading.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.GONE
                    holder.glucoseBgTutorial.visibility = View.GONE
                    holder.txtVitaminC.text = (glucoseReadingList[position].subTitle)
                } else if (LibreAccountManager.isSymptomsDoNotMatchEnabled) {
                    setRowVisibility(holder, position)
                    bindReadingImage(holder, position)
                    holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)
                    holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].image)
                }
            }

            5 -> {
                // Shows the vitamin C tutorial when that flag is on and at least one of the other
                // two flags is off. For example, with all three flags on, the symptoms branch runs
                // instead.
                if (LibreAccountManager.isVitaminCWarningActivationEnabled && (!LibreAccountManager.isSymptomsDoNotMatchEnabled || !LibreAccountManager.isNonActionableIconEnabled)) {
                    setRowVisibility(holder, position)
                    holder.vitaminTutorial.visibility = View.VISIBLE
                    holder.trendArrowTutorial.visibility = View.GONE
                    holder.imgGlucoseReading.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.GONE
                    holder.glucoseBgTutorial.visibility = View.GONE
                    holder.txtVitaminC.text = (glucoseReadingList[position].subTitle)
                } else if (LibreAccountManager.isSymptomsDoNotMatchEnabled) {
                    setRowVisibility(holder, position)
                    bindReadingImage(holder, position)
                    holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)
                    holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].image)
                }
            }

            6 -> {
                // Position 6 is bound only when the vitamin C flag is on; otherwise only its title
                // is set.
                if (LibreAccountManager.isVitaminCWarningActivationEnabled) {
                    setRowVisibility(holder, position)
                    holder.vitaminTutorial.visibility = View.VISIBLE
                    holder.trendArrowTutorial.visibility = View.GONE
                    holder.imgGlucoseReading.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.GONE
                    holder.glucoseBgTutorial.visibility = View.GONE
                    holder.txtVitaminC.text = (glucoseReadingList[position].subTitle)
                }
            }

            else -> {
                // Positions above 6 take the general path: the image with top padding, plus the
                // subtitle text.
                setRowVisibility(holder, position)
                bindReadingImage(holder, position)
                holder.txtGRSubTitle.text = (glucoseReadingList[position].subTitle)
                holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].image)
            }
        }

    }

    /**
     * Loads the animation and sets it to loop only when setRowVisibility has already made it
     * visible, which happens only for position 0. It then sets the row's image with 40 px of top
     * padding. For position 7, for example, the animation stays hidden and untouched, and only the
     * padded image appears.
     */
    private fun bindReadingImage(holder: GlucoseReadingViewHolder, position: Int) {
        if (holder.lottieAnimation.visibility == View.VISIBLE) {
            holder.lottieAnimation.setAnimation(R.raw.continous_glucose_readings)
            holder.lottieAnimation.repeatCount = LottieDrawable.INFINITE
        }
        holder.imgGlucoseReading.setPadding(
            0,
            40,
            0, 0
        )
        holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].image)
        holder.imgGlucoseReading.setPadding(
            0,
            40,
            0, 0
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GlucoseReadingViewHolder {
        // Replaces the shared binding field with a freshly inflated one; the holder built next
        // reads its views from it.
        _viewGlucoseReadingRow = GlucoseReadingRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        val view: LinearLayout = _viewGlucoseReadingRow!!.root

        return GlucoseReadingViewHolder(view)
    }

    /**
     * Resets a row to a base state. Position 0 shows the animation instead of the image, every
     * other position shows the image, and all four tutorial sub-views are hidden. Callers then
     * turn on whatever the position needs.
     */
    private fun setRowVisibility(holder: GlucoseReadingViewHolder, position: Int) {
        if (position == 0) {
            holder.imgGlucoseReading.visibility = View.GONE
            holder.lottieAnimation.visibility = View.VISIBLE
        } else {
            holder.imgGlucoseReading.visibility = View.VISIBLE
            holder.lottieAnimation.visibility = View.GONE
        }
        holder.trendArrowTutorial.visibility = View.GONE
        holder.glucoseMGTutorial.visibility = View.GONE
        holder.glucoseBgTutorial.visibility = View.GONE
        holder.vitaminTutorial.visibility = View.GONE
    }
}
