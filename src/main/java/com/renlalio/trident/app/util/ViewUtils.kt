/*
 * Holds small view, dialog, click and bit-flag helpers as extension and top-level functions,
 * repeated in the ViewUtils object for static callers. The click helpers install a
 * DebouncedClickListener and return it; the bit helpers work on plain Int values.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.freestylelibre3.app.de.R

/**
 * The listener is removed while the state changes, so no listener sees the change; the given
 * listener then replaces whatever was set before.
 */
fun SwitchCompat.setCheckedSilently(isChecked: Boolean, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
    this.setOnCheckedChangeListener(null)
    this.isChecked = isChecked
    this.setOnCheckedChangeListener(onCheckedChangeListener)
}

/**
 * Bits count from 0. Kotlin shl uses only the low five bits of the count, so bit 32 acts as bit 0.
 * For example, flags 5 with bit 2 gives true.
 */
fun isBitSet(flags: Int, bit: Int): Boolean {
    val mask = (1 shl bit)
    return (flags and mask) != 0
}

fun setBit(flags: Int, bit: Int): Int {
    val mask = (1 shl bit)
    return (flags or mask)
}

fun clearBit(flags: Int, bit: Int): Int {
    val mask = (1 shl bit).inv()
    return (flags and mask)
}

/**
 * Division truncates toward zero: 135 gives (2, 15) and -75 gives (-1, -15).
 */
fun splitMinutes(totalMinutes: Int): Pair<Int, Int> {
    return Pair(totalMinutes / 60, totalMinutes % 60)
}

fun Context.showAlertDialog(
    builderFunction: AlertDialog.Builder.() -> Unit
): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.Abbott_Dialog_Alert)
    // This is set before builderFunction runs, so the lambda can turn cancelling back on.
    builder.setCancelable(false)
    val dialog = builder.apply {
        builderFunction()
    }.create()
    dialog.show()
    return dialog
}

fun View.setOnDebouncedClickListener(onClickListener: (View) -> Unit): DebouncedClickListener {
    return this.setOnThrottledClickListener(onClickListener, 1000)
}

fun View.setOnThrottledClickListener(onClickListener: (View) -> Unit, throttleMs: Long): DebouncedClickListener {
    val listener = DebouncedClickListener(onClickListener, throttleMs)
    this.setOnClickListener(listener)
    return listener
}

/**
 * Returns the letter of the lowest set bit among bits 0 to 15, so flags 12 gives C. Higher bits
 * are ignored, and no match gives an empty string.
 */
fun firstFlaggedLetter(flags: Int): String {
    val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P")
    var bit = 0
    for (letter in letters) {
        if (isBitSet(flags, bit)) return letter
        bit++
    }
    return ""
}

/**
 * The functions of this file called in their static form, `ViewUtils.f(receiver, ...)`.
 */
object ViewUtils {
    fun showAlertDialog(context: Context, builderFunction: AlertDialog.Builder.() -> Unit): AlertDialog =
        context.showAlertDialog(builderFunction)

    fun showDialog(context: Context, builderFunction: AlertDialog.Builder.() -> Unit): AlertDialog =
        context.showAlertDialog(builderFunction)

    fun setCheckedSilently(switch: SwitchCompat, isChecked: Boolean, listener: CompoundButton.OnCheckedChangeListener) =
        switch.setCheckedSilently(isChecked, listener)

    fun setOnDebouncedClickListener(view: View, onClickListener: (View) -> Unit): DebouncedClickListener =
        view.setOnDebouncedClickListener(onClickListener)

    /**
     * The package name is needed here, since an unqualified call would resolve to this member and
     * call itself.
     */
    fun isBitSet(flags: Int, bit: Int): Boolean = com.renlalio.trident.app.util.isBitSet(flags, bit)

    fun setBit(flags: Int, bit: Int): Int = com.renlalio.trident.app.util.setBit(flags, bit)

    fun clearBit(flags: Int, bit: Int): Int = com.renlalio.trident.app.util.clearBit(flags, bit)

    fun splitMinutes(totalMinutes: Int): Pair<Int, Int> = com.renlalio.trident.app.util.splitMinutes(totalMinutes)

    fun firstFlaggedLetter(flags: Int): String = com.renlalio.trident.app.util.firstFlaggedLetter(flags)
}
