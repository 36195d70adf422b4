/*
 * Loading, Dismissed, Authenticated and NotEntitled carry no data; only Error holds a reason.
 */
package authstate

/** Where the sign-in stands, as the sign-in screen shows it. */
sealed class AuthState {
    object Loading : AuthState()
    object Dismissed : AuthState()
    object Authenticated : AuthState()
    object NotEntitled : AuthState()
    data class Error(val reason: String) : AuthState()
}
