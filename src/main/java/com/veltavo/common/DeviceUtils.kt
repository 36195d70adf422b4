/*
 * Device-class checks on the configuration, and a null test that tells channel content from video.
 */
package com.veltavo.common

import android.content.Context
import android.content.res.Configuration
import com.veltavo.luna.data.models.Channel

/** A tablet: a large screen (at least 600dp on its smaller side). */
val Context.isTablet: Boolean
    get() = resources.configuration.smallestScreenWidthDp >= 600 ||
        (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/**
 * Gives Java callers a distinct method name, since the property's getter already compiles to
 * isTablet.
 */
@JvmName("isTabletDevice")
fun Context.isTablet(): Boolean = isTablet

/** A channel is played as live channel content; no channel is none. */
fun Channel?.isChannelContent(): Boolean = this != null
