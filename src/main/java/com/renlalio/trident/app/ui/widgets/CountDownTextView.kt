/*
 * TextView that counts down to an absolute finish time in epoch milliseconds and shows the
 * remaining seconds through a Formatter, with optional prefix, suffix and finished text.
 * setFinishTime stores the target and restarts a CountDownTimer. Attaching, detaching and
 * visibility changes start or stop it, and startTimer ignores calls while a timer exists or no
 * finish time is set. Each tick rewrites the text, and on finish the optional listener is called.
 * Only finishTime survives state saving.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.renlalio.trident.app.AppStyleables
import java.util.concurrent.TimeUnit

class CountDownTextView : TextView {

    /**
     * Non-null only while a countdown runs; startTimer and stopTimer use it as the running flag.
     */
    private var countDownTimer: CountDownTimer? = null
    private var finishTime = FINISH_TIME_INVALID

    // Optional attributes
    private var onFinishListener: OnFinishListener? = null
    private var textFinished: String? = null
    private var textPrefix: String? = null
    private var textSuffix: String? = null
    private var formatter: Formatter = DefaultFormatter()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Styleable indices 2, 3 and 1 give the prefix, suffix and finished text; in the layout editor
     * these stay null.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, AppStyleables.CountDownTextView, 0, 0)

        if (!isInEditMode) {
            textPrefix = typedArray.getString(2)
            textSuffix = typedArray.getString(3)
            textFinished = typedArray.getString(1)
        }
        typedArray.recycle()
    }

    /**
     * The duration is the finish time minus now, so a finish time already passed gives a
     * non-positive duration and CountDownTimer goes straight to onFinish.
     */
    private fun startTimer() {
        if (finishTime != FINISH_TIME_INVALID && countDownTimer == null) {
            val currentMs = System.currentTimeMillis()
            val diff = finishTime - currentMs
            countDownTimer = object : CountDownTimer(diff, 500) {
                override fun onFinish() {
                    updateText(0)
                    onFinishListener?.onFinish()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The conversion truncates, e.g. 1999 ms left shows as 1 second.
                    updateText(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
                }
            }
            countDownTimer?.start()
        }
    }

    /**
     * Cancelling and clearing the field lets a later startTimer build a fresh timer from the
     * current finish time.
     */
    private fun stopTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * Zero seconds shows the finished text when one is set. Otherwise the default formatter turns
     * e.g. 75 into "01:15", which is wrapped by prefix and suffix, so the prefix "in " yields "in
     * 01:15".
     */
    private fun updateText(seconds: Long) {
        if (seconds == 0L && !TextUtils.isEmpty(textFinished)) {
            text = textFinished
        } else {
            val sb = StringBuilder(formatter.format(seconds))
            if (!TextUtils.isEmpty(textPrefix)) {
                sb.insert(0, textPrefix)
            }
            if (!TextUtils.isEmpty(textSuffix)) {
                sb.append(textSuffix)
            }
            text = sb
        }
    }

    /**
     * With finishTime invalid, later attach or visibility changes no longer restart the timer.
     */
    fun reset() {
        stopTimer()
        finishTime = FINISH_TIME_INVALID
        text = null
    }

    /**
     * Stopping first is needed because startTimer does nothing while an older timer is still set.
     */
    fun setFinishTime(finishTime: Long) {
        this.finishTime = finishTime
        stopTimer()
        startTimer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTimer()
    }

    /**
     * Restoring only sets finishTime; the countdown begins at the next startTimer call.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val savedState = state
        finishTime = savedState.finishTime
        super.onRestoreInstanceState(savedState.superState)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()!!
        val ss = SavedState(superState)
        ss.finishTime = finishTime
        return ss
    }

    /**
     * Only the reported visibility value is checked; VISIBLE restarts the countdown from the
     * stored finish time.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            stopTimer()
        } else {
            startTimer()
        }
    }

    fun setFormatter(formatter: Formatter) {
        this.formatter = formatter
    }

    fun setOnFinishListener(onFinishListener: OnFinishListener) {
        this.onFinishListener = onFinishListener
    }

    fun setTextFinished(textFinished: String) {
        this.textFinished = textFinished
    }

    fun setTextPrefix(prefix: String) {
        textPrefix = prefix
    }

    fun setTextSuffix(suffix: String) {
        textSuffix = suffix
    }

    open interface Formatter {
        /**
         * Formats given seconds to be displayed.
         *
         * @param seconds Remaining time in seconds.
         * @return string to be displayed.
         */
        fun format(seconds: Long): String
    }

    private class DefaultFormatter : Formatter {
        override fun format(seconds: Long): String {
            return DateUtils.formatElapsedTime(seconds)
        }
    }

    open interface OnFinishListener {
        fun onFinish()
    }

    /**
     * Writes finishTime into the parcel after the superclass state, and the Parcel constructor
     * must read it back in the same order.
     */
    class SavedState : BaseSavedState {
        var finishTime: Long = 0

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel) : super(source) {
            finishTime = source.readLong()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeLong(finishTime)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    companion object {
        private const val FINISH_TIME_INVALID = -1L
    }
}
