package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.NielsenEvent

/**
 * Builds the payload for one section, with the program metadata current at that moment.
 */
fun interface NielsenPayloadFactory {
    fun createPayload(position: MediaPosition, event: NielsenEvent, programMetadata: ProgramMetadata): RegionalNielsenPayload
}
