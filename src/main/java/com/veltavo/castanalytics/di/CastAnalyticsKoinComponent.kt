/*
 * Makes every Koin lookup made through this interface use the container in koinInstance, not the
 * global one.
 */
package com.veltavo.castanalytics.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Resolves cast analytics dependencies from the plugin's own container ([KoinHolder]) rather than
 * the app's global one.
 */
interface CastAnalyticsKoinComponent : KoinComponent {
    val koinInstance: Koin

    override fun getKoin(): Koin = koinInstance
}
