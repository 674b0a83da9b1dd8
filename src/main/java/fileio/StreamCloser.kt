/*
 * Each public method funnels into one private close, which skips null and swallows IOException;
 * any other exception still reaches the caller.
 */
package fileio

import okhttp3.ResponseBody
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Closes streams and response bodies, ignoring a null one and an error on close.
 */
object StreamCloser {
    fun closeBody(body: ResponseBody?) = close(body)

    fun closeInputStream(stream: InputStream?) = close(stream)

    fun closeOutputStream(stream: OutputStream?) = close(stream)

    /**
     * Takes any Closeable, so response bodies and both stream types share one path.
     */
    private fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // nothing to do: the stream is done with either way
        }
    }
}
