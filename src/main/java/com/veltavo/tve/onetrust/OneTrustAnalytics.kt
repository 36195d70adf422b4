/*
 * Turns OneTrust consent changes and consent-screen interactions into analytics events through two
 * trackers. Consent lists go to the discovery tracker as a SET payload, while screen views and
 * clicks go to the event tracker as browse and click events. OneTrustManager sends each consent
 * event to trackClick after publishing the statuses. Because of that, trackClick filters out the
 * event that only marks SDK initialisation.
 */
package com.veltavo.tve.onetrust

import com.veltavo.android.events.payloads.Consent
import com.veltavo.android.events.payloads.ConsentsPayload
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.onetrust.consents.ConsentItem
import com.veltavo.tve.onetrust.consents.ConsentStatus
import com.veltavo.tve.ui.components.utils.ClickTarget
import com.veltavo.tve.ui.components.utils.ClickType
import com.veltavo.tve.ui.components.utils.ComponentType

class OneTrustAnalytics(
    private val eventTracker: DiscoveryEventTracker,
    private val eventManager: EventTracker,
) {
    fun trackConsents(status: List<ConsentItem>) {
        // Each call sends the whole list with the SET action, not just the items that changed.
        eventTracker.trackEvent(status.toConsentsPayload())
    }

    fun trackCmpLightView() {
        eventManager.trackBrowseEvent(
            BrowseEvent(
                title = ComponentType.CMP_LIGHT.value,
                titleId = 0,
            ),
        )
    }

    fun trackClick(event: OneTrustEvent) {
        // INIT_PREFERENCE_CENTER comes from SDK initialisation rather than a button, so it
        // produces no click or browse event.
        if (event != OneTrustEvent.INIT_PREFERENCE_CENTER) {
            eventManager.trackClickEvent(
                ClickEvent(
                    clickName = event.toClickType().getClickValue(),
                    destinationId = event.toButtonLabel(),
                    showLabel = ClickTarget.CMP_LIGHT.value,
                ),
            )
            trackBrowseSelection(event)
        }
    }

    private fun trackBrowseSelection(event: OneTrustEvent) {
        // Closing or confirming the preference center returns to the underlying page. So a browse
        // event is logged for the tracker's current page name, or with an empty title when there
        // is none.
        if (event == OneTrustEvent.HIDE_PREFERENCE_CENTER || event == OneTrustEvent.PREFERENCE_CENTER_CONFIRM_CHOICES) {
            eventManager.trackBrowseEvent(
                BrowseEvent(
                    title = eventManager.currentPage.pageName ?: "",
                    titleId = 0,
                    numberOfItems = 0,
                ),
            )
        }
    }

    /**
     * The label becomes the click's destinationId; events not listed here, such as
     * HIDE_PREFERENCE_CENTER, send an empty string.
     */
    fun OneTrustEvent.toButtonLabel() = when (this) {
        OneTrustEvent.BANNER_CLICKED_ACCEPT_ALL,
        OneTrustEvent.PREFERENCE_CENTER_ACCEPT_ALL,
        ->
            "Accept All"
        OneTrustEvent.PREFERENCE_CENTER_CONFIRM_CHOICES -> "Confirm Choices / Cancel"
        else -> ""
    }

    private fun OneTrustEvent.toClickType() = when (this) {
        // Closing the preference center is reported as a back-button click, every other event as a
        // plain button click.
        OneTrustEvent.HIDE_PREFERENCE_CENTER -> ClickType.BACKBUTTON
        else -> ClickType.BUTTON
    }

    private fun List<ConsentItem>.toConsentsPayload(): ConsentsPayload {
        return ConsentsPayload(
            action = ConsentsPayload.ActionType.SET,
            consents = this.map { Consent(it.category.id, it.status == ConsentStatus.GIVEN) },
        )
    }
}
