package com.veltavo.adtech.nielsen.dcr.repository

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.denmark.NielsenPayloadDK
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenPayloadSE
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * With defaults left out, fields still at their default value are omitted, keeping the URL-encoded
 * payload short.
 */
private val json: Json = Json {
    encodeDefaults = false
}

/**
 * Only Danish and Swedish payloads can be serialized; any other implementation throws
 * IllegalArgumentException.
 */
internal fun RegionalNielsenPayload.serialize(): String {
    return when (this) {
        is NielsenPayloadDK -> json.encodeToString<NielsenPayloadDK>(this)
        is NielsenPayloadSE -> json.encodeToString<NielsenPayloadSE>(this)
        else -> throw IllegalArgumentException("Cannot serialize unsupported Nielsen Payload implementation.")
    }
}
