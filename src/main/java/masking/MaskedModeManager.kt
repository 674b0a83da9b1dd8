/*
 * Reads the masked flag from BannerState on every call; nothing is cached here.
 */
package masking

import banner.BannerState

/**
 * Masked mode hides glucose values and alarm events (the "MaskedMode" app configuration).
 */
object MaskedModeManager {
    fun isMaskedModeEnabled(): Boolean = BannerState.maskedMode
}
