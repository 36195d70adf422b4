/*
 * Small helpers for activities and strings: an activity's manifest meta-data, read with
 * GET_META_DATA; a fallback for an empty string; and a device model tidied so that, for example, "
 * AB   12 " becomes "AB 12".
 */
package com.veltavo.tve.extensions

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

/** The activity's manifest meta-data; null when it has none or can't be read. */
fun Activity.getMetaData(): Bundle? = try {
    packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/** This string, or [other] when this one is empty. */
fun String.orIfEmpty(other: String): String = ifEmpty { other }

/** A device model as ad requests carry it: trimmed, inner runs of blanks as one space. */
fun String.toDeviceModel(): String = trim().replace(Regex("\\s+"), " ")
