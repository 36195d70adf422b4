/*
 * Serializable, so an outcome can be put into a Bundle or Intent.
 */
package auth

import java.io.Serializable

/** How the web sign-in ended: linked (and whether the account is entitled), or failed and why. */
sealed class CompletionStatus : Serializable {
    data class Success(val entitled: Boolean) : CompletionStatus()
    data class Failure(val reason: String) : CompletionStatus()
}
