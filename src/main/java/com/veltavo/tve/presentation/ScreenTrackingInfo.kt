package com.veltavo.tve.presentation

/** A screen's name and how long its content took to load, in milliseconds. */
data class ScreenTrackingInfo(val screenName: String, val contentLoadTime: Long)
