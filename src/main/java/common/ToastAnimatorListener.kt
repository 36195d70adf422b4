/*
 * When the toast's animation starts, marks that toast as the current one in ViewState. After the
 * animation ends, waits SHOW_MILLIS on the main thread and dismisses it.
 */
package common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import com.veltavo.tve.ui.components.utils.CustomToast

/**
 * Follows a custom toast's fade-in: the toast counts as showing from its start, and is dismissed
 * [SHOW_MILLIS] after the fade-in ends.
 */
class ToastAnimatorListener(private val toast: CustomToast) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        ViewState.isToastShowing = true
        ViewState.currentToast = toast
    }

    override fun onAnimationEnd(animation: Animator) {
        // The identity check means that if another toast became current during the wait, this one
        // is not dismissed here.
        Handler(Looper.getMainLooper()).postDelayed({ if (ViewState.currentToast === toast) toast.dismiss() }, SHOW_MILLIS)
    }

    companion object {
        const val SHOW_MILLIS = 3000L
    }
}
