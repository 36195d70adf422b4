package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.ContentMetadata

/**
 * The constructor is protected while the class is final, so other code cannot construct it
 * directly. It names no sending overlay (an empty id).
 */
class MetadataChangeEvent protected constructor() : SenderOverlayInfo("", 0L) {

    var metadata: ContentMetadata? = null

}
