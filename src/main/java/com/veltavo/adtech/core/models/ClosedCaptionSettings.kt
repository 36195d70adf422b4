package com.veltavo.adtech.core.models

/** Whether captions show, and in which language (empty when none is selected). */
data class ClosedCaptionSettings(
    val closedCaptionEnabled: Boolean,
    val closedCaptionLocale: String,
)
