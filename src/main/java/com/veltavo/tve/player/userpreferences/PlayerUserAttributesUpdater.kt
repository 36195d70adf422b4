/*
 * Saves the player's track choices to the user's settings. With profiles enabled, each change is
 * sent as a partial profile preferences update. Otherwise only the audio language is saved, as the
 * account's preferred language, and caption changes are dropped. Each request is subscribed at
 * once and its outcome is only logged, so the caller gets nothing back. Subscriptions collect in
 * one CompositeDisposable; clearSubscriptions disposes requests still running and leaves the
 * updater usable for new ones.
 */
package com.veltavo.tve.player.userpreferences

import com.veltavo.luna.data.models.PreferencesUpdate
import com.veltavo.luna.features.user.UserFeature
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class PlayerUserAttributesUpdater(val userFeature: UserFeature) {

    /**
     * Read from the feature on every access, so a change in profile settings applies to the next
     * call.
     */
    val isPersonalizedUser: Boolean get() = userFeature.profileConfig.isEnabled
    val profileId: String get() = userFeature.profileId

    private val disposables = CompositeDisposable()

    fun setDefaultAudioLanguage(languageCode: String) {
        val updateLanguage = if (isPersonalizedUser) {
            userFeature.updateProfilePreferences(
                profileId,
                PreferencesUpdate(
                    audio = PreferencesUpdate.Audio(preferredLanguage = languageCode),
                )
            )
        } else {
            userFeature.setPreferredLanguage(languageCode)
        }

        updateLanguage.subscribe(
            { Timber.d("PLAYER", "Default audio language changed to [$languageCode]") },
            { Timber.e("PLAYER ERROR", "Failed to update default audio language to [$languageCode]") },
        ).addTo(disposables)
    }

    fun setCcAudioLanguage(languageCode: String, kind: String) {
        // Without profiles enabled the call does nothing and subscribes to nothing.
        if (isPersonalizedUser) {
            userFeature.updateProfilePreferences(
                profileId,
                PreferencesUpdate(
                    closedCaptions = PreferencesUpdate.Cc(preferredLanguage = languageCode, kind = kind)
                )
            ).subscribe(
                { Timber.d("PLAYER", "Default cc language changed to [$languageCode]") },
                { Timber.e("PLAYER ERROR", "Failed to update cc audio language to [$languageCode]") },
            ).addTo(disposables)
        }
    }

    fun setCcEnabled(captionsEnabled: Boolean) {
        if (isPersonalizedUser) {
            userFeature.updateProfilePreferences(
                profileId,
                PreferencesUpdate(
                    closedCaptions = PreferencesUpdate.Cc(
                        enabled = captionsEnabled,
                    )
                )
            ).subscribe(
                { Timber.d("PLAYER", "CC enabled changed to [$captionsEnabled]") },
                { Timber.e("PLAYER ERROR", "Failed to update cc state to [$captionsEnabled]") },
            ).addTo(disposables)
        }
    }

    fun clearSubscriptions() {
        disposables.clear()
    }
}
