/*
 * Binds AlarmTutorialData items into rows that show a Lottie animation or a still image, a title
 * and one or two subtitles. onCreateViewHolder inflates a binding into _view, and the holder
 * copies its views out of it while being constructed. The binding must therefore be assigned
 * before the holder is built. Later inflations replace _view without affecting earlier holders.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tutorial.AlarmTutorialData
import app.ui.binding.AlarmTutorialRowBinding
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class AlarmTutorialAdapter(
    private val context: Context,
    private val alarmTutorialList: List<AlarmTutorialData>
) : RecyclerView.Adapter<AlarmTutorialAdapter.AlarmTutorialViewHolder>() {

    private var _view: AlarmTutorialRowBinding? = null

    // Only valid once onCreateViewHolder has inflated the row binding
    // binding is needed for passing argument into ViewHolders
    private val requireBinding get() = _view!!

    /**
     * Field initializers read requireBinding, so this holder may only be created right after _view
     * is set.
     */
    inner class AlarmTutorialViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val txtAlarmTitle: TextView = requireBinding.txtAlarmTitle
        val imgAlarmImage: ImageView = requireBinding.imgAlarmImage
        val txtAlarmSubTitle: TextView = requireBinding.txtAlarmSubTitle
        val lottieAnimationView: LottieAnimationView = requireBinding.lottieAnimationView
        val txtAlarmSubTitleOne: TextView = requireBinding.txtAlarmSubTitleOne
    }

    override fun getItemCount(): Int {
        return alarmTutorialList.size
    }

    override fun onBindViewHolder(holder: AlarmTutorialViewHolder, position: Int) {
        val tutorials = alarmTutorialList[position]

        // Both views get their visibility set on every bind, because a recycled holder keeps the
        // visibility from its previous row.
        if(tutorials.isLottieAnim) {
            holder.lottieAnimationView.setAnimation(tutorials.tutorialAnimation)
            holder.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
            holder.imgAlarmImage.visibility = View.GONE
            holder.lottieAnimationView.visibility = View.VISIBLE
        }
        else {
            holder.imgAlarmImage.setImageResource(tutorials.tutorialAnimation)
            holder.imgAlarmImage.visibility = View.VISIBLE
            holder.lottieAnimationView.visibility = View.GONE
        }
        holder.txtAlarmTitle.text = context.getString(tutorials.title)
        holder.txtAlarmSubTitle.text = context.getString(tutorials.subTitle)
        // Optional second subtitle; a blank line in the subtitle overrides it
        var subTitleOne = if (tutorials.subTitleOne != 0) {
            context.getString(tutorials.subTitleOne)
        } else {
            ""
        }

        val subTitle = context.getString(tutorials.subTitle)

        // Only the first blank line splits the text. For example, "A\n\nB\n\nC" shows "A" as the
        // subtitle and "B\n\nC" as the second subtitle.
        if (subTitle.indexOf("\n\n") != -1) {
            holder.txtAlarmSubTitle.text= subTitle.substring(0, subTitle.indexOf("\n\n"))
            subTitleOne = subTitle.substring(subTitle.indexOf("\n\n") + 2)
        }
        // An empty second subtitle hides the view and clears its text, so a recycled row does not
        // show a stale value.
        if (subTitleOne != "" ) {
            holder.txtAlarmSubTitleOne.visibility = View.VISIBLE
            holder.txtAlarmSubTitleOne.text= subTitleOne
        }
        else {
            holder.txtAlarmSubTitleOne.visibility = View.GONE
            holder.txtAlarmSubTitleOne.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmTutorialViewHolder {
        _view = AlarmTutorialRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AlarmTutorialViewHolder(requireBinding.root)
    }
}
