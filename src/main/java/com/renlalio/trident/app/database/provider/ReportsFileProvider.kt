package com.renlalio.trident.app.database.provider

import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import app.branorex.Loader

class ReportsFileProvider : FileProvider() {

    companion object {
        // Its value is hidden (the protector filled it); nothing here sets it.
        private lateinit var SPLIT_CHARACTER: String

        /**
         * Runs once, on first use of the companion. Reading SPLIT_CHARACTER, which nothing sets
         * (its value is not in the tree), throws.
         */
        init {
            Loader.l(1603204336)
            Loader.l(477874252)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private fun `$xuywzfrcxt$COI`() {
        }

        /**
         * What report file names carry between their name and the random part: the split
         * character.
         */
        @JvmStatic
        fun i(): String = SPLIT_CHARACTER

        fun a(): String = SPLIT_CHARACTER
    }

    class ProviderCursor(
        private val provider: ReportsFileProvider,
        cursor: Cursor
    ) : CursorWrapper(cursor) {

        companion object {
            init {
                Loader.l(-185647694)
            }
        }

        /**
         * The display name is shown without the split character and what follows it up to the
         * extension.
         */
        override fun getString(columnIndex: Int): String? {
            val value = super.getString(columnIndex)
            return if (value != null && getColumnName(columnIndex) == OpenableColumns.DISPLAY_NAME) provider.j(value) else value
        }
    }

    /**
     * "name" + split character + "123.png" gives "name.png"; a name without the split character
     * is kept.
     */
    protected fun j(value: String): String =
        if (value.contains(SPLIT_CHARACTER)) value.substringBefore(SPLIT_CHARACTER) + "." + value.substringAfterLast('.') else value

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor = ProviderCursor(this, super.query(uri, projection, selection, selectionArgs, sortOrder))

}
