/*
 * Holds module-wide mutable DRM info, content protection and an enable flag in a single object
 * that code in this module can read and write.
 */
package com.veltavo.player.capabilities

import com.veltavo.player.common.playbackinfo.capabilities.ContentProtection
import com.veltavo.player.common.playbackinfo.capabilities.DrmInfo

object CapabilityOverrides {
   internal var drmInfo: DrmInfo? = null

    internal var contentProtection: ContentProtection? = null

    internal var overrideEnabled: Boolean = false
}
