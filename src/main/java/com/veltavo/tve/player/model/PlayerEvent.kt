/*
 * Lists, as singleton objects, the presentation states reducePlayerEvent switches between; the
 * reducer never produces Initial.
 */
package com.veltavo.tve.player.model

/** What the player presents: nothing yet, content loading, an ad or the content itself. */
sealed class PlayerEvent {
    object Initial : PlayerEvent()
    object Loading : PlayerEvent()
    object AdPlaying : PlayerEvent()
    object ContentPlaying : PlayerEvent()
}
