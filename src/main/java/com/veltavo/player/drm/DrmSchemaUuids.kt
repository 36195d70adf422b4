/*
 * Maps a stream's DRM schema to the Media3 scheme UUID, falling back to UUID_NIL.
 */
package com.veltavo.player.drm

import androidx.media3.common.C
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.StreamInfo
import java.util.UUID

fun StreamInfo.DrmInfo?.getUuid(): UUID {
    return mapSchemaToUuid()
}

private fun StreamInfo.DrmInfo?.mapSchemaToUuid(): UUID {
    // A null receiver makes the safe call yield null, so it lands in else.
    return when (this?.schema) {
        DrmSchema.WIDEVINE -> C.WIDEVINE_UUID
        DrmSchema.CLEAR_KEY -> C.CLEARKEY_UUID
        else -> C.UUID_NIL
    }
}
