/*
 * Watches AuthState for the sign-in launcher and closes it on any settled state.
 */
package observers

import android.widget.Toast
import androidx.lifecycle.Observer
import authstate.AuthState
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.activities.AuthLauncherActivity

/** Ends the sign-in screen with the outcome: a toast telling it, then back to the app. */
class AuthStateObserver(private val activity: AuthLauncherActivity) : Observer<AuthState> {

    override fun onChanged(value: AuthState) {
        val message = when (value) {
            // Loading is not a final state, so it returns before any toast or finish.
            AuthState.Loading -> return
            AuthState.Dismissed -> null
            // The success text comes from the activity, so each launcher can word it differently.
            AuthState.Authenticated -> activity.linkSuccessMessageRes
            AuthState.NotEntitled -> R.string.not_entitled_message
            is AuthState.Error -> R.string.error_message
        }
        message?.let { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
        // Every state except Loading finishes the activity. The toast is shown just before,
        // through the application's toast queue.
        activity.finish()
    }
}
