package com.veltavo.tve.eventmanager.componenteventtriggers

import com.veltavo.tve.ui.components.utils.ErrorDetails

/** An error the user was shown: its code, the title and message shown, and its kind. */
data class ErrorEventTrigger(
    val errorCode: String,
    val errorTitle: String,
    val errorMessage: String,
    val errorDetails: ErrorDetails
)
