package databinding

import android.view.View

/** The views of send_log_layout: the root (also the error container), the texts and the retry button. */
class SendLogBinding(
    val root: View,
    val errorMessage: View,
    val errorContainer: View,
    val errorTitle: View,
    val retryButton: View
)
