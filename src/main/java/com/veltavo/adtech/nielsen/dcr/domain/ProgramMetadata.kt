package com.veltavo.adtech.nielsen.dcr.domain

import com.veltavo.adtech.common.Duration

/**
 * The program being counted: its [title] (Nielsen's "program"), [subtitle] (Nielsen's "title")
 * and length.
 */
data class ProgramMetadata(
    val title: String,
    val subtitle: String,
    val duration: Duration,
)
