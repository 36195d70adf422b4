/*
 * Holds the sign-in state in LiveData and builds the web login URL from the open Luna session. It
 * maps web completion results to AuthState values, and dispatching any state other than Loading
 * ends the AuthSession.
 */
package auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import authstate.AuthState
import com.veltavo.luna.LunaSDK

/**
 * The sign-in screen's state: the web flow's URL, the code it returned and the outcome. Only an
 * entitled account counts as signed in.
 */
class AuthViewModel(private val lunaSdk: LunaSDK) : ViewModel() {

    val authSession = AuthSession()

    private val state = MutableLiveData<AuthState>()
    val authState: LiveData<AuthState>
        get() = state

    /** The web flow's URL, null before the Luna session is open. */
    val authUrl: String?
        get() = lunaSdk.session?.let { session ->
            lunaSdk.getAuthFeature().webLoginUrl(RETURN_URL, session.deviceId)
        }

    fun startWebAuth(code: String) {
        lunaSdk.getAuthFeature().pendingCode = code
    }

    fun dispatch(newState: AuthState) {
        // For example, dispatching Error("x") clears beganAt, so authSession.isActive turns false;
        // dispatching Loading leaves a running attempt untouched.
        if (newState !is AuthState.Loading) authSession.end()
        // Assigning value directly means dispatch must be called on the main thread, as
        // LiveData.setValue requires.
        state.value = newState
    }

    fun handleWebCompletionStatus(status: CompletionStatus) = dispatch(
        when (status) {
            is CompletionStatus.Success -> if (status.entitled) AuthState.Authenticated else AuthState.NotEntitled
            is CompletionStatus.Failure -> AuthState.Error(status.reason)
        }
    )

    companion object {
        /** Where the web flow sends the browser back: the app's redirect link. */
        const val RETURN_URL = "tve://app/app-redirect"
    }
}
