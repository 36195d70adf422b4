/*
 * Two stateless singletons; ProfileFeature picks one from the auth state.
 */
package com.veltavo.luna.domain.models

/** The user's sign-in state, as the session reports it. */
sealed class LunaEvent {
    object LoggedIn : LunaEvent()
    object LoggedOut : LunaEvent()
}
