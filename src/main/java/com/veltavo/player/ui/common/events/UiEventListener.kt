package com.veltavo.player.ui.common.events

/**
 * A receiver of an overlay's UI events; the overlay names it on the events it sends, so consumers
 * can tell whose UI an event came from.
 */
interface UiEventListener
