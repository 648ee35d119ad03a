/*
 * Reads the signing certificates from the app's own package info and turns each into a short
 * Base64 string via hash, returning them in the order the package manager lists them.
 */
package com.syladex.user.sms_auto_read

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

// Works out the hash strings the SMS Retriever API expects at the end of the OTP message:
// one for each certificate the app is signed with.
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    val appSignatures: ArrayList<String>
        get() {
            val appCodes = ArrayList<String>()
            val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            for (signature in signatures) {
                appCodes.add(hash(packageName, signature.toCharsString()))
            }
            return appCodes
        }

    private fun hash(packageName: String, signature: String): String {
        // The hashed input is the package name, one space, then the certificate's hex character
        // string.
        val appInfo = "$packageName $signature"
        val messageDigest = MessageDigest.getInstance(HASH_TYPE)
        messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
        // SHA-256 yields 32 bytes and only the first 9 are kept. Nine bytes are 72 bits, which
        // encode to exactly 12 Base64 characters with no padding, and the substring keeps the
        // first 11. NO_WRAP keeps a line break out of the result.
        val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
        val base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
        return base64Hash.substring(0, NUM_BASE64_CHAR)
    }

    companion object {
        private const val HASH_TYPE = "SHA-256"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
