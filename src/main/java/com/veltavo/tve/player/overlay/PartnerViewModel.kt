/*
 * Describes the partner overlay's data. The logo and title are plain reads, the visibilities are
 * observed, and metadataVisibility is mutable so callers can set it.
 */
package com.veltavo.tve.player.overlay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What the partner (TV provider) overlay shows: the partner's logo and name, whether each of them
 * shows, and whether the overlay shows at all (hidden while metadata is prohibited).
 */
interface PartnerViewModel {
    fun logoUrl(): String?
    fun logoVisibility(): LiveData<Boolean>
    fun title(): String?
    fun titleVisibility(): LiveData<Boolean>
    fun metadataVisibility(): MutableLiveData<Boolean>
}
