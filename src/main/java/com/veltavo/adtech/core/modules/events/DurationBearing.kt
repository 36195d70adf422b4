package com.veltavo.adtech.core.modules.events

/**
 * Marks an event about a stretch of content that has its own duration (a chapter).
 */
interface DurationBearing
