/*
 * Drives two LiveData flags for the toolbar partner. update reads the signed-in partner and picks
 * the logo or the name; refresh marks the logo as failed, then decides again.
 */
package com.veltavo.tve.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.LunaSDK

/**
 * The TV provider (partner) of the signed-in account in the toolbar: its logo when it has one that
 * loads, else its name. Nothing shows before sign-in.
 */
class PartnerLogoHandler(private val lunaSdk: LunaSDK) {

    private val logoVisible = MutableLiveData(false)
    private val textVisible = MutableLiveData(false)
    private var logoFailed = false

    /**
     * Runs update at construction, so both flags hold a computed value before anyone observes
     * them.
     */
    init {
        update()
    }

    fun logoVisibility(): LiveData<Boolean> = logoVisible
    fun logoTextVisibility(): LiveData<Boolean> = textVisible

    fun partnerName(): String? = lunaSdk.getAuthFeature().partner?.name
    fun logoUrl(): String? = lunaSdk.getAuthFeature().partner?.logoUrl

    /** Called when the logo did not load: the name shows in its place. */
    fun refresh() {
        logoFailed = true
        update()
    }

    /** Reads the partner again, after a sign-in. */
    fun update() {
        val partner = lunaSdk.getAuthFeature().partner
        val showLogo = partner?.logoUrl != null && !logoFailed
        logoVisible.value = showLogo
        // E.g. a partner without a logo URL shows its name, and with no partner both flags are
        // false.
        textVisible.value = partner != null && !showLogo
    }
}
