package com.veltavo.adtech.nielsen.dcr.module

/**
 * Holds the session and first party ID across playbacks.
 */
internal interface NielsenStateStore {
    // Our current session data
    fun getSession(): NielsenSession?
    fun setSession(session: NielsenSession)

    // Our first party ID data
    fun getFirstPartyId(): NielsenFirstPartyId?
    fun setFirstPartyId(firstPartyId: NielsenFirstPartyId)

    // Records when the session was last used
    fun setLastUsedMillis(lastUsedMillis: Long)
}
