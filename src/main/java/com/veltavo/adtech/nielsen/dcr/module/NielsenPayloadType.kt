/*
 * Classifies a section for the payload: Ad sections become AD, while Content and Complete sections
 * both become CONTENT.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

internal fun NielsenSection.toNielsenPayloadType(): RegionalNielsenPayload.NielsenPayloadType {
    return if (this is NielsenSection.Ad) {
        RegionalNielsenPayload.NielsenPayloadType.AD
    } else {
        RegionalNielsenPayload.NielsenPayloadType.CONTENT
    }
}
