package com.veltavo.tve.ui.components.utils

/** Where a reported error comes from. */
enum class ErrorCategory { APIERROR }
