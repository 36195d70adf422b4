/*
 * Decides whether a click produces a screen TrackingEvent and which screen it names as the target.
 * The click's destination wins when it matches a collection prefix and the click is not the back
 * button. Otherwise the current screen is used, but only for non-interactive collection or link
 * clicks on a trackable screen. An empty result means no event, and prefix matching ignores case.
 */
package com.veltavo.tve.eventmanager

import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.eventtracker.common.model.TrackingEvent
import com.veltavo.tve.ui.components.utils.ClickType

class ScreenClickTracker {

    fun buildTrackingEvent(screenName: String, clickEventPayload: ClickEvent): TrackingEvent? {
        val targetScreen: String = resolveScreenName(screenName, clickEventPayload)
        // Null when neither the destination nor the current screen qualifies.
        return if (targetScreen.isNotEmpty()) {
            createTrackingEvent(targetScreen, screenName, clickEventPayload)
        } else {
            null
        }
    }

    /**
     * The target screen wins over the current screen; an empty result means nothing qualifies, and
     * the target screen is the click's destination.
     */
    fun resolveScreenName(screenName: String, clickEvent: ClickEvent): String {
        return when {
            // Example: a destination matching a collection prefix yields that destination, unless
            // clickName is the back-button label; that click falls through to the current-screen
            // check.
            shouldUseTargetScreen(clickEvent.destinationId, clickEvent.clickName) ->
                clickEvent.destinationId
            shouldUseScreenName(screenName, clickEvent) -> screenName
            else -> ""
        }.orEmpty()
    }

    fun createTrackingEvent(
        targetScreen: String,
        screenName: String,
        clickEventPayload: ClickEvent,
    ): TrackingEvent {
        // currentScreen is always the screen passed in, even when the target is that same screen.
        return TrackingEvent(
            itemId = clickEventPayload.itemId,
            itemPosition = clickEventPayload.position,
            contentURN = clickEventPayload.contentType,
            contentId = clickEventPayload.contentId,
            shelfType = clickEventPayload.section,
            currentScreen = screenName,
            targetScreen = targetScreen,
        )
    }

    fun shouldUseTargetScreen(targetScreen: String?, element: String?): Boolean {
        // A null element counts as not a back button.
        return element.isNotBackButton() &&
            ScreenListConfig.collectionPrefixes().startsWithAnyUrl(targetScreen.orEmpty())
    }

    fun String?.isNotBackButton(): Boolean {
        return this != ClickType.BACKBUTTON.label()
    }

    fun String.isTrackableScreen(): Boolean {
        return ScreenListConfig.trackablePrefixes().startsWithAnyUrl(this)
    }

    fun List<UrlPrefixSource>.startsWithAnyUrl(pageUrl: String): Boolean {
        return any {
            // Case-insensitive prefix match; an empty prefix list matches nothing.
            pageUrl.startsWith(it.prefix(), true)
        }
    }

    fun isCollectionOrLink(contentType: String?): Boolean {
        return contentType == COLLECTION || contentType == LINK
    }

    fun shouldUseScreenName(screenName: String, clickEvent: ClickEvent): Boolean {
        val isCollectionOrLink = isCollectionOrLink(clickEvent.contentType)
        val isTrackableScreen = screenName.isTrackableScreen()
        val hasNoTargetScreen = clickEvent.destinationId.isEmpty()
        // Only an explicit false qualifies; both true and null are rejected.
        val isNotInteractive = clickEvent.isInteractive == false

        return when {
            // All four must hold, so a collection click on a trackable screen is rejected here if
            // it has a destination set.
            isCollectionOrLink && isTrackableScreen && hasNoTargetScreen && isNotInteractive -> true
            else -> false
        }
    }

    private companion object {
        const val COLLECTION = "collection"
        const val LINK = "link"
    }
}
