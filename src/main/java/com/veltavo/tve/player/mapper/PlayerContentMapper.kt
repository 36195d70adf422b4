/*
 * Reads the video out of a PlayerContent; for a Channel the result is null.
 */
package com.veltavo.tve.player.mapper

import com.veltavo.luna.data.models.Video

/** The video a player content plays; a channel plays no video of its own. */
class PlayerContentMapper {
    fun map(playerContent: com.veltavo.tve.player.model.PlayerContent): Video? = playerContent.video
}
