/*
 * Holds what an error screen needs; the button labels are string resource ids that default to the
 * OK and back texts.
 */
package com.veltavo.tve.player.model

import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.utils.ErrorDetails

/**
 * Only errorTitle, errorMessage, errorCode and errorPostfixType must be given, and showButton and
 * isCasting default to false.
 */
data class ErrorUIModel(
        val errorTitle: Int,
        val errorMessage: Int,
        val errorCode: Int,
        val showButton: Boolean = false,
        val buttonText: Int =  R.string.ok_button_text,
        val isCasting: Boolean = false,
        val backButtonText: Int = R.string.back_button_text,
        val errorPostfixType: ErrorDetails
)
