package com.veltavo.tve.presentation.viewmodel

/** What the App info screen shows. */
data class AppInfo(
    val deviceModel: String,
    val deviceId: String,
    val appVersion: String,
    val buildNumber: String
)
