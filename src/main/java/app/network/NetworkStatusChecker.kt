/*
 * Reports whether the device is online: on Android Q and later it checks the transports of the
 * active network, on older releases it asks the active network info whether it is connected, and
 * every other outcome returns false.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Indicates whether the app has a valid network connection.
 */
object NetworkStatusChecker {

    /**
     * Checks for network connectivity
     *
     * @param context A `Context`
     *
     * @return `true` if connected.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context gives false before any system service is looked up.
        if (context == null) return false

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (capabilities != null) {
                // Only cellular, Wi-Fi or Ethernet counts; a network with none of these, or no
                // active network, falls through to false.
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                        return true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return true
                }
            }
        } else {
            // Any exception here is printed and treated as no connection.
            try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }

}
