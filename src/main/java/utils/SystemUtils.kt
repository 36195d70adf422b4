/*
 * Device checks: a tablet is recognised by its screen width, and a rooted device by its build tags
 * or by any of a list of file paths existing.
 */
package utils

import android.content.Context
import android.os.Build
import java.io.File

object SystemUtils {

    /**
     * Compared with the smallest screen width in dp, so a phone held sideways still counts as a
     * phone.
     */
    private const val TABLET_MIN_WIDTH_DP = 600

    /** Where a rooted device's su binary usually stands. */
    private val SU_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/su/bin/su", "/system/app/Superuser.apk"
    )

    /**
     * A configuration of exactly 600dp counts as a tablet.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    /** A build signed with test keys, or an su binary on the device, counts as rooted. */
    fun isDeviceRooted(context: Context): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
}
