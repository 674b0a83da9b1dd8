/*
 * Maps numeric failure codes to named errors: two take their codes from NumeraWebApi constants,
 * and the other two use -1 and -2.
 */
package errors

import com.renlalio.trident.app.services.numera.NumeraWebApi

/**
 * Why an upload to the account server failed. Server failures carry the response status; the two
 * network failures are found on the phone and have codes no server status uses.
 */
enum class LibreViewUploadError(val code: Int) {
    invalidDevice(NumeraWebApi.INVALID_DEVICE),
    apiUnexpectedError(NumeraWebApi.UNEXPECTED_ERROR),
    networkUnreachable(-1),
    networkError(-2);

    /**
     * fromCode scans the entries in declaration order, so the first constant with a matching code
     * wins.
     */
    companion object {
        /** Null for a code that names none of these, which the state machine counts as unknown. */
        @JvmStatic
        fun fromCode(code: Int): LibreViewUploadError? = entries.firstOrNull { it.code == code }
    }
}
