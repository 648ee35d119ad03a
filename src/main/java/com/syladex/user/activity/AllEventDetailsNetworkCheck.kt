/*
 * Function object, called as AllEventDetailsNetworkCheck(context), that reports whether the device
 * has a usable connection. From Android M on, it requires an active network whose capabilities
 * include cellular or Wi-Fi, so every other transport counts as offline. Older versions use
 * NetworkInfo.isConnectedOrConnecting instead.
 */
package com.syladex.user.activity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

internal object AllEventDetailsNetworkCheck: (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(network) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI)
        } else {
            val activeNetwork = manager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
    }
}
