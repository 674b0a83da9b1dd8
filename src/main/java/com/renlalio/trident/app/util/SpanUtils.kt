/*
 * Builds small pieces of display formatting: Unicode arrow characters for trend arrows, colored
 * spans over parenthesized text, and an ImageView scale type chosen from an anchor.
 * highlightParentheses runs colorBetweenDelimiters twice, once for ASCII parentheses and once for
 * fullwidth ones, and each pass starts from a copy of the previous result, so spans from the first
 * pass are kept.
 */
package com.renlalio.trident.app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import app.glucose3.TrendArrow

object SpanUtils
{
    // Each search for a start delimiter begins just after the previous end delimiter, and the end
    // is searched from the start index, so nested or repeated openers are covered by the outer
    // span. Both delimiters are included in the span. For "a (b) c", '(' is at 2 and ')' at 4,
    // giving a span from 2 to 5. A start with no matching end stops the scan.
    private fun colorBetweenDelimiters(string: SpannableString, color: Int, startDelimiter: Int, endDelimiter: Int): SpannableString
    {
        var delimEnd = 0
        var delimStart = 0
        val stringAsString = string.toString()
        val result = SpannableString(string)

        while (delimStart > -1 && stringAsString.indexOf(startDelimiter.toChar(), delimEnd).also { delimStart = it } > -1)
        {
            val endIndex = stringAsString.indexOf(endDelimiter.toChar(), delimStart)
            if (endIndex < 0) break
            delimEnd = endIndex + 1

            result.setSpan(
                    ForegroundColorSpan(color),
                    delimStart,
                    delimEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return result

    }

    fun trendArrow(arrow : TrendArrow) : String
    {
        return when (arrow)
        {
            TrendArrow.RISING_QUICKLY ->
                "\u2191"

            TrendArrow.RISING ->
                "\u2197"

            TrendArrow.STABLE ->
                "\u2192"

            TrendArrow.FALLING ->
                "\u2198"

            TrendArrow.FALLING_QUICKLY ->
                "\u2193"

            // No arrow is shown when the trend could not be determined.
            TrendArrow.NOT_DETERMINED ->
                ""
        }
    }

    fun highlightParentheses(text: String?, color: Int) : SpannableString
    {
        var result = SpannableString(text)

        result = colorBetweenDelimiters(result, color, '('.toInt(), ')'.toInt())
        result = colorBetweenDelimiters(result, color, '（'.toInt(), '）'.toInt()) // Fullwidth parentheses

        return result
    }

    fun setScaleAlignment(imageView: ImageView, scaleAlignment : Anchor)
    {
        val scaleType = when(scaleAlignment)
        {
            Anchor.Start ->
                ImageView.ScaleType.FIT_START

            Anchor.Center ->
                ImageView.ScaleType.FIT_CENTER

            Anchor.End ->
                ImageView.ScaleType.FIT_END
        }
        imageView.scaleType = scaleType
    }
}
