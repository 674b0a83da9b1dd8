/*
 * Asks the package manager for a package's signing certificates and returns its current signers; a
 * package without signing info gives an empty array.
 */
package security

import android.content.pm.PackageManager
import android.content.pm.Signature

/**
 * Reads the signing certificates of an installed package from the package manager.
 */
object SignatureUtils {
    /**
     * Throws PackageManager.NameNotFoundException when the package is not installed.
     */
    fun getSignatures(pm: PackageManager, packageName: String): Array<Signature> {
        val info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        return info.signingInfo?.apkContentsSigners ?: emptyArray()
    }
}
