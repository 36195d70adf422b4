package com.veltavo.adtech.nielsen.dcr.module

/**
 * Each started section gets its own payload factory for that section's events.
 */
interface NielsenSectionFactory {
    /**
     * Starts a new section of Nielsen counting.
     */
    fun startSection(section: NielsenSection, startTimestampMs: Long): NielsenPayloadFactory
}
