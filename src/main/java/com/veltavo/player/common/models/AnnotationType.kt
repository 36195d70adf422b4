/*
 * Marker kinds, serialised by constant name, so renaming a constant changes its serialised form.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * What a [TimedVideoMarker] marks: a section the viewer may skip (intro, recap) or the end
 * credits, where the next content can be offered.
 */
@Serializable
enum class AnnotationType {
    SKIP,
    END_CREDITS
}
