package com.renlalio.trident.app.ui.stats.util

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Implementation of [TextResolver].
 */
class ReportNameFormatter: TextResolver {

    /**
     * Regex used to replace ' - ' to '-'.
     */
    private val PATTERN_HYPHEN = Pattern.compile(" - ", Pattern.LITERAL)

    /**
     * Regex used to replace ' / ' to '/'.
     */
    private val PATTERN_SLASH = Pattern.compile(" / ", Pattern.LITERAL)

    /**
     * Regex used to replace ' ' with '_'.
     */
    private val PATTERN_SPACE_UNDERSCORE = Pattern.compile(" ")

    /**
     * Regex used to replace '/' with '_'.
     */
    private val PATTERN_SLASH_UNDERSCORE = Pattern.compile("/")

    /**
     * {@inheritDoc}.
     */
    override fun resolve(reportName: String, dateHeader: String): String {
        // Hyphens are collapsed before slashes, so a header such as "A - B / C" becomes "A-B/C"
        // rather than "A_-_B_/_C" later. With reportName "My Report" this gives "My Report_A-B/C".
        val YOUR_GLUCOSE_REPORT_NAME = String.format(
            REPORT_FORMAT,
            reportName, PATTERN_SLASH.matcher(PATTERN_HYPHEN
                .matcher(dateHeader)
                .replaceAll(Matcher.quoteReplacement("-")))
                    .replaceAll(Matcher.quoteReplacement(SLASH))
        )

        // Every remaining space and slash turns into "_". "My Report_A-B/C" becomes
        // "My_Report_A-B_C", so no slash reaches the file name.
        return PATTERN_SLASH_UNDERSCORE.matcher(PATTERN_SPACE_UNDERSCORE.matcher(
            YOUR_GLUCOSE_REPORT_NAME
        ).replaceAll(UNDERSCORE)).replaceAll(UNDERSCORE)
    }

    /** Space character. */
    private val SPACE = " "

    /** Slash character. */
    private val SLASH = "/"

    /** Underscore character. */
    private val UNDERSCORE = "_"

    /** Format of the report name. */
    private val REPORT_FORMAT = "%s_%s"
}
