package config

import android.os.Build

/** Facts of the device the app runs on that change which services it uses. */
object AppConfig {
    /** Amazon's Fire OS (its devices report Amazon as their maker): no Google Play services. */
    val amazonOS: Boolean
        get() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
}
