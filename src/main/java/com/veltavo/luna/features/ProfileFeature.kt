/*
 * Derives the state on each call from AuthFeature.partner, so an account signed in without a
 * partner reads as logged out.
 */
package com.veltavo.luna.features

import com.veltavo.luna.domain.models.LunaEvent
import com.veltavo.luna.features.auth.AuthFeature

/** The current profile's sign-in state: signed in once the web sign-in gave the account a TV provider. */
class ProfileFeature(private val authFeature: AuthFeature) {
    fun currentProfile(): LunaEvent = if (authFeature.partner != null) LunaEvent.LoggedIn else LunaEvent.LoggedOut
}
