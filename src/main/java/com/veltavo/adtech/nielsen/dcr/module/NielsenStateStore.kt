package com.veltavo.adtech.nielsen.dcr.module

/**
 * Holds the session and first party ID across playbacks.
 */
internal interface NielsenStateStore {
    // Our current session data
    var session: NielsenSession

    // Our first party ID data
    var firstPartyId: NielsenFirstPartyId

    // Records when the session was last used
    fun setLastUsedMillis(lastUsedMillis: Long)
}
