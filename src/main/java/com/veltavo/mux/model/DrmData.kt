/*
 * toViewData puts both fields under their keys in a new object on each call; a null drmName is
 * passed on as it is.
 */
package com.veltavo.mux.model

/** The view's player session and the DRM it plays with, as Mux view data. */
data class DrmData(val viewerSessionId: String, val drmName: String? = null) {
    fun toViewData(): com.mux.stats.sdk.core.model.h = com.mux.stats.sdk.core.model.h().apply {
        put("view_session_id", viewerSessionId)
        put("view_drm_type", drmName)
    }
}
