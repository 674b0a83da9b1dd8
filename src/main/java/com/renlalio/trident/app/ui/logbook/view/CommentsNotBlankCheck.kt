/*
 * Ignores its argument and reports whether the comments EditText currently holds text, per
 * hasText.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.widget.EditText
import common.hasText

class CommentsNotBlankCheck(
    private val editComments: EditText,
) : (CharSequence) -> Boolean {
    override fun invoke(it: CharSequence): Boolean =
        editComments.text.toString().hasText()
}
