package com.veltavo.adtech.adskip

import com.veltavo.adtech.core.modules.events.SeekEvent
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff

/**
 * A seek action of the ad skip rules: it lands at a stream position and may cap the triggers
 * after the seek.
 */
interface PositionedEvent : TriggerTimeCutoff, SeekEvent
