/*
 * Loads saved player preferences from the profile when profiles are enabled, or else from the
 * account's preferred languages, passing that one list twice to the preferences data. An error
 * from either source becomes default data, so the stream does not fail.
 */
package com.veltavo.tve.player.userpreferences

import com.veltavo.luna.data.models.UserPreferencesData
import com.veltavo.luna.features.user.UserFeature
import io.reactivex.Observable

class PlayerPreferencesLoader(private val userFeature: UserFeature) {

    val hasUserProfile: Boolean
        get() = userFeature.profileConfig.isEnabled
    val profileId: String
        get() = userFeature.profileId

    fun loadPreferences(): Observable<UserPreferencesData> {
        return if (hasUserProfile) {
            userFeature.getProfilePreferences(profileId).toObservable()
                .onErrorReturnItem(UserPreferencesData())
        } else {
            userFeature.getPreferredLanguages().toObservable()
                .onErrorReturnItem(emptyList())
                .map { preferredLanguages -> UserPreferencesData(preferredLanguages, preferredLanguages) }
        }
    }
}
