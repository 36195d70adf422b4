package com.veltavo.common

import android.content.Context

/** A TV (Android TV or Fire TV), by the platform name [ContextUtils.getPlatformName] gives. */
fun Context.isTv(): Boolean = ContextUtils.getPlatformName(this) != "ANDROID"
