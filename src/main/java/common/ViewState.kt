package common

import com.veltavo.tve.ui.components.utils.CustomToast

/** What the app shows on top of its screens now: the custom toast, if one is up. */
object ViewState {
    @Volatile
    var isToastShowing: Boolean = false

    @Volatile
    var currentToast: CustomToast? = null
}
