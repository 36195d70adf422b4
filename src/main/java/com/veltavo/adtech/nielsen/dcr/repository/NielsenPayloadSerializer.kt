/*
 * Turns a regional Nielsen payload into a JSON string, choosing the serializer by the payload's
 * concrete type.
 */
package com.veltavo.adtech.nielsen.dcr.repository

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.denmark.NielsenPayloadDK
import com.veltavo.adtech.nielsen.dcr.domain.poland.NielsenPayloadPL
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenPayloadSE
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val json: Json = Json {
    // Properties still holding their declared default values are left out of the JSON.
    encodeDefaults = false
}

/**
 * Danish, Swedish and Polish payloads can be serialized; any other implementation throws
 * IllegalArgumentException.
 */
internal fun RegionalNielsenPayload.serialize(): String {
    // Each branch names the concrete type explicitly, so that type's own serializer is used.
    return when (this) {
        is NielsenPayloadDK -> json.encodeToString<NielsenPayloadDK>(this)
        is NielsenPayloadSE -> json.encodeToString<NielsenPayloadSE>(this)
        is NielsenPayloadPL -> json.encodeToString<NielsenPayloadPL>(this)
        else -> throw IllegalArgumentException("Cannot serialize unsupported Nielsen Payload implementation.")
    }
}
