/*
 * Exposes title, subtitle and visibility as LiveData for a metadata view.
 */
package com.veltavo.tve.player.overlay

import androidx.lifecycle.LiveData

interface MetaDataSource {
    val title: LiveData<String?>
    val subtitle: LiveData<String?>
    val visible: LiveData<Boolean?>
}
