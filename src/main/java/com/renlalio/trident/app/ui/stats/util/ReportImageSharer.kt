package com.renlalio.trident.app.ui.stats.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.renlalio.trident.app.database.provider.ReportsFileProvider
import com.freestylelibre3.app.de.R
import java.io.File
import java.io.FileOutputStream

/**
 * Implementation of [ShareIntentCreator] interface.
 *
 * @param reportNameFormatter formatter used to format the name of the report.
 */
class ReportImageSharer @JvmOverloads constructor(
        private val reportNameFormatter: TextResolver = ReportNameFormatter()) : ShareIntentCreator {

    /**
     * Application context.
     */
    private lateinit var applicationContext: Context

    /**
     * {@inheritDoc}.
     */
    override fun createShareIntent(
            _applicationContext: Context,
            reportScreenBitmap: Bitmap,
            reportName: String,
            dateHeader: String,
            onError: (Throwable) -> Unit): Intent? {
        // Any Throwable, including file write failures, goes to onError, and the caller gets null
        // instead of an intent.
        return try {
            // This must be assigned before the private overload runs, because the subject, URI and
            // cache directory lookups all read it.
            applicationContext = _applicationContext
            createShareIntent(reportScreenBitmap, reportName, dateHeader)
        } catch (exception: Throwable) {
            onError(exception)
            null
        }
    }

    /**
     * Gets bitmap image to intent and sets subject using passed bitmap, report name and date header.

     * @param bitmap               bitmap image used to set to Intent.
     * *
     * @param reportName           name of the selected report.
     * *
     * @param dateHeader           date header of the report.
     * *
     * @return Intent with image and subjects attached.
     */
    private fun createShareIntent(bitmap: Bitmap, reportName: String, dateHeader: String): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The attached file uses the formatted name. The subject below uses the unformatted report
        // name and date header.
        intent.putExtra(Intent.EXTRA_STREAM, getBitmapUri(bitmap, reportNameFormatter.resolve(reportName, dateHeader)))
        val subject = applicationContext.getString(R.string.reportShareSubjectFormat, reportName, dateHeader)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = IMAGE_TYPE
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /**
     * Gets uri of generated bitmap.

     * @param bitmap   bitmap
     * *
     * @param fileName name of a file to be saved.
     * *
     * @return uri of generated bitmap.
     */
    private fun getBitmapUri(bitmap: Bitmap, fileName: String): Uri {
        // The authority is the package name plus ".fileprovider". getUriForFile throws if no
        // provider with that authority covers the reports directory.
        return FileProvider.getUriForFile(
                applicationContext,
                "com.freestylelibre3.app.de" + FILE_PROVIDER_EXTENSION,
                saveBitmapToCache(bitmap, fileName)
        )
    }

    /**
     * Saves bitmap to cache.

     * @param bitmap   bitmap
     * *
     * @param fileName name of a file to be saved.
     * *
     * @return saved [File].
     */
    private fun saveBitmapToCache(bitmap: Bitmap, fileName: String): File {
        // createTempFile puts random characters between the prefix and ".png", so repeated shares
        // never overwrite each other. It throws if the prefix is shorter than three characters.
        val imageFile = File.createTempFile(fileName + ReportsFileProvider.i(), PNG_EXTENSION, prepareReportsDir())
        val out = FileOutputStream(imageFile)
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out)
        out.flush()
        out.close()
        return imageFile
    }

    /**
     * Prepares reports folder in cache dir. Folder is created if not present,
     * if folder exists all files in folder are removed.
     *
     * @return [File] report folder.
     */
    private fun prepareReportsDir(): File {
        val cacheDir = applicationContext.cacheDir
        // REPORTS_FOLDER starts and ends with "/", so this resolves to "<cacheDir>/reports/".
        val reportDir = File(cacheDir.path + REPORTS_FOLDER)
        if (!reportDir.exists()) {
            reportDir.mkdir()
        } else {
            // Files from earlier shares are deleted before the new image is written, so the
            // directory keeps only the latest report.
            reportDir.listFiles()?.let {
                for (file in it)
                    file.delete()
            }
        }

        return reportDir
    }

    /** Image type. */
    private val IMAGE_TYPE = "image/png"

    /** File provider extension. */
    private val FILE_PROVIDER_EXTENSION = ".fileprovider"

    /** .PNG extension. */
    private val PNG_EXTENSION = ".png"

    /** The app should save the image in maximum quality */
    private val IMAGE_QUALITY = 100

    /** Reports folder. */
    private val REPORTS_FOLDER = "/reports/"
}
