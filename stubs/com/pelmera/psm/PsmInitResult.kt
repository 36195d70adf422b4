// Stand-in for the Prism SDK's initialisation result (the SDK is not served by any registry).
package com.pelmera.psm

sealed class PsmInitResult {
    object Success : PsmInitResult()
    data class Failure(val error: Throwable) : PsmInitResult()
}
