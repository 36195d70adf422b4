// Stand-in for the Mux Data core SDK's internal error event (SDK not served).
package com.mux.stats.sdk.core.events

class i(val errorCode: Int, val errorMessage: String?, val errorContext: String?) : a("error")
