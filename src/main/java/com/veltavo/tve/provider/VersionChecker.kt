/*
 * Exposes the single update check that the splash screen consults.
 */
package com.veltavo.tve.provider

/** Whether the app config asks for a newer app than this one before it may be used. */
interface VersionChecker {
    val isUpdateRequired: Boolean
}
