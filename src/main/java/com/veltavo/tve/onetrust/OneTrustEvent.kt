/*
 * Names the consent UI events the app reacts to. OneTrustConsentNotifier emits all of them except
 * INIT_PREFERENCE_CENTER.
 */
package com.veltavo.tve.onetrust

/** What happened in the consent UI, as the app tracks and acts on it. */
enum class OneTrustEvent {
    INIT_PREFERENCE_CENTER,
    SHOW_PREFERENCE_CENTER,
    HIDE_PREFERENCE_CENTER,
    PREFERENCE_CENTER_ACCEPT_ALL,
    PREFERENCE_CENTER_REJECT_ALL,
    PREFERENCE_CENTER_CONFIRM_CHOICES,
    BANNER_CLICKED_ACCEPT_ALL,
    BANNER_CLICKED_REJECT_ALL,
}
