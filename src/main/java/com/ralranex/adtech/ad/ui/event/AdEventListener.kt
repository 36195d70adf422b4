/*
 * Declares a UiEventListener that adds no members of its own.
 */
package com.ralranex.adtech.ad.ui.event

import com.veltavo.player.ui.common.events.UiEventListener

class AdEventListener : UiEventListener {

}
