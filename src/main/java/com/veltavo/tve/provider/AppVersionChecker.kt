/*
 * Decides whether an app update is required by comparing the version name with the minimum version
 * from config. Non-digit, non-dot characters are removed from the current version, both versions
 * are split on dots, and major, minor and patch are compared in that order. A missing, unvalidated
 * or malformed minimum gives false, so no update is required.
 */
package com.veltavo.tve.provider

import com.veltavo.luna.utils.isValidated
import com.veltavo.tve.domain.usecases.GetConfigUseCase

class AppVersionChecker(
    private val versionName: String = "3.56.0",
    private val getConfigUseCase: GetConfigUseCase
) : VersionChecker {

    /**
     * Config is read again on every access, so the result follows the latest minimum version.
     */
    override val isUpdateRequired: Boolean
        get() = isBelowMinimumVersion(getConfigUseCase.getVersions()?.minimumVersion)

    private fun checkMinimumParts(
        minVersionArray: List<String>,
        currentVersionArray: List<String>
    ): Boolean {
        return isBelowMinimum(minVersionArray, currentVersionArray)
    }

    private fun isBelowMinimum(
        minVersionArray: List<String>,
        currentVersionArray: List<String>
    ): Boolean {
        // Compares the first three parts in order. For example, minimum 3.57.0 against current
        // 3.56.0 gives equal majors and 57 > 56, so true. 3.56.0 against 3.56.0 gives false, and
        // 2.99.9 against 3.56.0 gives false at the major.
        return minVersionArray[0].toInt() > currentVersionArray[0].toInt()
                || minVersionArray[0].toInt() == currentVersionArray[0].toInt()
                && minVersionArray[1].toInt() > currentVersionArray[1].toInt()
                || minVersionArray[0].toInt() == currentVersionArray[0].toInt()
                && minVersionArray[1].toInt() == currentVersionArray[1].toInt()
                && minVersionArray[2].toInt() > currentVersionArray[2].toInt()
    }

    private fun isBelowMinimumVersion(minVersion: String?): Boolean {
        return try {
            // A null value, or one that fails isValidated, skips the comparison and falls to the
            // elvis false.
            minVersion.takeIf { it.isValidated() }
                ?.split(".")?.let { minVersionArray ->
                    val currentVersionArray = versionName.replace("[^0-9.]".toRegex(), "").split(".")
                    checkMinimumParts(minVersionArray, currentVersionArray)
                } ?: false
        } catch (ignored: Exception) {
            false
        }
    }

    companion object
}
