package com.veltavo.luna.features.user

import java.util.Locale

/** Facts of the app's user that services ask for. */
class UserFeature(private val locale: () -> Locale = { Locale.getDefault() }) {

    /** The user's region: the country of the device's locale (ISO code). */
    fun userRegion(): String = locale().country
}
