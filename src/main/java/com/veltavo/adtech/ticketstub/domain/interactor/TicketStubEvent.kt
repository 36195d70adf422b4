/*
 * Defines the two stream events the ticket stub interactor switches on: an unload, and a load
 * carrying its stream.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

/**
 * A stream the player unloaded, or loaded with what the ticket stub needs of it.
 */
sealed class TicketStubEvent {
    data object Unloaded : TicketStubEvent()

    data class Loaded(val stream: Stream) : TicketStubEvent()
}
