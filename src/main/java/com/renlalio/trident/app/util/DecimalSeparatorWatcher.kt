/*
 * Rewrites every dot, comma or Arabic decimal separator in an editable field to the default
 * locale's decimal separator as the text changes.
 */
package com.renlalio.trident.app.util

import android.text.Editable
import android.text.TextWatcher
import java.text.DecimalFormatSymbols

class DecimalSeparatorWatcher : TextWatcher {

    private var lastValue = ""

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // Unimplemented
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // Unimplemented
    }

    override fun afterTextChanged(editable: Editable) {
        val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator
        val value = editable.toString()
        // Replacing the text calls afterTextChanged again. The comparison with lastValue ends that
        // cycle once a pass sees the same text as the one before.
        if (value != lastValue) {
            lastValue = value
            val replacedValue = value.replace("[.,٫]".toRegex(), decimalSeparator.toString())
            editable.replace(0, editable.length, replacedValue)
        }
    }
}
