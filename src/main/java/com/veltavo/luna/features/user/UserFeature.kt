/*
 * Keeps, in memory for the life of this object, the account's preferred languages and each
 * profile's preferences, behind Rx calls that do their work only when subscribed. Every read and
 * write holds the object's lock, so a reader never sees a list or a preferences object half
 * changed. The language read returns a copy of the list. Profile changes come from the login
 * stream alone, never from saving preferences.
 */
package com.veltavo.luna.features.user

import com.veltavo.luna.data.models.PreferencesUpdate
import com.veltavo.luna.data.models.UserPreferencesData
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale

/**
 * Facts of the app's user that services ask for, and the user's settings for this session: the
 * preferred languages of the account and, when profiles are on ([profileConfig]), the preferences
 * of the current profile. Saving a setting is no change of profile: [profileChangesObservable] tells
 * only of another user, as the user signs in or out ([loginStates]); this session's profile
 * ([profileId]) is fixed.
 */
class UserFeature(
    private val locale: () -> Locale = { Locale.getDefault() },
    val profileConfig: ProfileConfig = ProfileConfig(isEnabled = false),
    val profileId: String = "",
    private val loginStates: Observable<*> = Observable.never<Any>()
) {

    data class ProfileConfig(val isEnabled: Boolean)

    // Most recent choice first; each code appears at most once, because setPreferredLanguage
    // removes a code before putting it at the head.
    private val preferredLanguages = mutableListOf<String>()
    // Keyed by profile id; a profile never written reads as a default UserPreferencesData and is
    // stored only on its first update.
    private val profilePreferences = mutableMapOf<String, UserPreferencesData>()

    /** The user's region: the country of the device's locale (ISO code). */
    fun userRegion(): String = locale().country

    fun getPreferredLanguages(): Single<List<String>> = Single.fromCallable { synchronized(this) { preferredLanguages.toList() } }

    fun setPreferredLanguage(languageCode: String): Completable = Completable.fromAction {
        synchronized(this) {
            // Removing first keeps one copy: with [fr, en], setting en gives [en, fr] and setting
            // de gives [de, fr, en].
            preferredLanguages.remove(languageCode)
            preferredLanguages.add(0, languageCode)
        }
    }

    fun getProfilePreferences(profileId: String): Single<UserPreferencesData> =
        Single.fromCallable { synchronized(this) { profilePreferences[profileId] ?: UserPreferencesData() } }

    /** Applies the parts of [update] that are set; a preferred language goes first in its list. */
    fun updateProfilePreferences(profileId: String, update: PreferencesUpdate): Completable = Completable.fromAction {
        synchronized(this) {
            // Starts from the stored preferences or the defaults, so a profile's first update
            // builds on default values.
            var preferences = profilePreferences[profileId] ?: UserPreferencesData()
            // Same move-to-front as the account list: audio [en, es] with es gives [es, en], since
            // the minus drops the language's earlier place.
            update.audio?.preferredLanguage?.let { language ->
                preferences = preferences.copy(audioLanguage = listOf(language) + (preferences.audioLanguage - language))
            }
            update.closedCaptions?.let { cc ->
                cc.preferredLanguage?.let { language ->
                    preferences = preferences.copy(captionsLanguage = listOf(language) + (preferences.captionsLanguage - language))
                }
                // A null field leaves the stored value as it is, so an update that sets only
                // enabled keeps the kind and the languages.
                cc.kind?.let { preferences = preferences.copy(type = it) }
                cc.enabled?.let { preferences = preferences.copy(captionsEnabled = it) }
            }
            // Written back once, after every part is applied and still inside the lock, so a
            // concurrent read gets the old or the new preferences, never a mix.
            profilePreferences[profileId] = preferences
        }
    }

    /** The id of the user's profile each time the user changes to another one: a sign-in or sign-out after the current state. */
    fun profileChangesObservable(): Observable<String> = loginStates.skip(1).map { profileId }
}
