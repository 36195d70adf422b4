package com.veltavo.tve.ui.components.utils

/** The kind of an error the app reports. */
enum class ErrorType { GENERAL }
