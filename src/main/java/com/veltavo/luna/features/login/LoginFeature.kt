/*
 * Holds the login state in a BehaviorSubject that AuthFeature pushes to and UserFeature observes.
 */
package com.veltavo.luna.features.login

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Whether the user is signed in: signed out until a sign-in completes, then each change. */
class LoginFeature {

    class LoginState(private val loggedIn: Boolean) {
        fun isLoggedIn(): Boolean = loggedIn

        override fun toString() = "LoginState(loggedIn=$loggedIn)"
    }

    private val states = BehaviorSubject.createDefault(LoginState(false))

    /** The current state at once, then each change. */
    fun observeLoginState(): Observable<LoginState> = states.hide()

    fun onLoginStateChanged(loggedIn: Boolean) {
        // Emits only on a real change, so repeated sign-ins do not notify observers again.
        if (states.value?.isLoggedIn() != loggedIn) states.onNext(LoginState(loggedIn))
    }
}
