/*
 * Null and blank checks for strings, plus an MD5 hex digest.
 */
package com.veltavo.adtech.common.extensions

import timber.log.Timber
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String?.isNotNullOrEmpty() = this.isNullOrEmpty().not()

fun String?.nullIfBlank(): String? {
    return if (this.isNullOrBlank()) null else this
}

fun String.md5(): String? {
    val md = try {
        MessageDigest.getInstance("MD5")
    } catch (e: NoSuchAlgorithmException) {
        Timber.d("Error with creating message digest: ${e.message}")
        // Returns null instead of throwing when the MD5 algorithm is unavailable.
        return null
    }
    val bytes = md.digest(this.toByteArray())
    // Signum 1 keeps the value non-negative; padding restores the leading zeros BigInteger drops,
    // so the result is 32 hex characters.
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}
