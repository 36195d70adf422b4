/*
 * Settings for the server-side ad overlay: its id and z-order, the playback policy, visibility
 * flags for the three ad UI elements, and styling of the external page opened for learn-more URLs.
 */
package com.veltavo.player.ui.overlay.serversidead

data class ServerSideAdOverlayConfig(
    val id: String,
    val zOrderIndex: UInt,
    val policy: ServerSideOverlayPolicy,
    val isLearnMoreVisible: Boolean = true,
    val isAdTimerVisible: Boolean = true,
    val isAdLabelVisible: Boolean = true,
    val externalPageToolbarColor: Int = ExternalPageDefaults.TOOLBAR_COLOR,
    val externalPageNavigationBarColor: Int = ExternalPageDefaults.NAVIGATION_BAR_COLOR,
    val externalPageShowTitle: Boolean = true,
    val externalPageShowShareMenu: Boolean = true
)
