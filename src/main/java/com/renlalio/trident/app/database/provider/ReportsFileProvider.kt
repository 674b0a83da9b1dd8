package com.renlalio.trident.app.database.provider

import android.database.Cursor
import android.database.CursorWrapper
import android.net.Uri
import androidx.core.content.FileProvider
import app.branorex.Loader

class ReportsFileProvider : FileProvider() {

    companion object {
        // Set from native code.
        private lateinit var SPLIT_CHARACTER: String

        /**
         * Runs once, on first use of the companion. The library must load before `$xuywzfrcxt$COI`
         * is called, or that call throws UnsatisfiedLinkError. Reading SPLIT_CHARACTER before
         * native code sets it throws.
         */
        init {
            Loader.l(1603204336)
            System.loadLibrary("xuywzfrcxt")
            Loader.l(477874252)
            `$xuywzfrcxt$COI`()
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        @JvmStatic
        external fun i(): String

        external fun a(): String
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

        override external fun getString(columnIndex: Int): String?
    }

    protected external fun j(value: String): String

    override external fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor

}
