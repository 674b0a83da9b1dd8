package com.renlalio.trident.app.util

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

object TextFormatUtils {

    /**
     * Uses the default locale's format, so "1,5" gives 1.5 where comma is the decimal separator.
     * Returns null unless the whole text is consumed, e.g. "12abc".
     */
    fun parseLocalizedDouble(text: String): Double? {
        val nf = NumberFormat.getInstance()
        val pp = ParsePosition(0)
        val n = nf.parse(text, pp)
        return if (n != null && pp.index == text.length) n.toDouble() else null
    }


    /**
     * Lowercases first, so "hELLO wORLD" becomes "Hello World"; splits on single spaces, keeping
     * runs of spaces.
     */
    fun capitalizeWords(text: String): String =
    text.lowercase().split(' ').joinToString(" ") {
        word -> word.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) }
    }

    /**
     * E.g. "hello big world" with 8 and 20 gives ("hello", "big world"). lineLength below the
     * split index makes substring throw.
     */
    fun splitAtWordBoundary(inputString: String, preferredSplitIndex: Int, lineLength: Int): Pair<String, String> {

        // check if preferred split index is at or after further than the max length of the string
        var actualSplitIndex = if (inputString.length <= preferredSplitIndex) inputString.length else {
            // get the substring from the start of the string to the preferred split index
            val substring = inputString.substring(0, preferredSplitIndex)

            // find the last space character in the substring
            val lastSpaceIndex = substring.lastIndexOf(" ")

            // if a space is found, use it as the split index
            if (lastSpaceIndex != -1) lastSpaceIndex else preferredSplitIndex
        }

        // calculate the second split index based on the line length
        var secondSplitIndex = if (inputString.length <= lineLength) inputString.length else lineLength

        // substring leading up to first split index
        val firstPart = inputString.substring(0, actualSplitIndex).trim()

        // substring starting from first split index to second split index
        val secondPart = inputString.substring(actualSplitIndex, secondSplitIndex).trim()

        return Pair(firstPart, secondPart)
    }
}
