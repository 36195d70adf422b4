/*
 * Memberless OverlayAction; instances compare by identity, since it defines no equality.
 */
package com.veltavo.player.overlay.serversidead.common.events

import com.veltavo.player.ui.common.events.OverlayAction

class ServerSideAdAction : OverlayAction
