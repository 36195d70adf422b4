/*
 * Supplies the three player flows the ticket stub interactor reads: it collects playbackState for
 * streams and waits on ticketStubEvents for the playhead.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import kotlinx.coroutines.flow.Flow

/**
 * What the ticket stub reads of the player: the streams it loads (each with its ticket stub ad,
 * if any), whether playback is in the content (where a stub may show), and the playhead's states.
 */
internal interface TicketStubPlayerStateSource {
    val playbackState: Flow<TicketStubEvent>
    val overlayVisible: Flow<Boolean>
    val ticketStubEvents: Flow<PlayerState>
}
