/*
 * Koin definition that builds an AutomotiveRestrictionProvider from the Android Context registered
 * when Koin was started.
 */
package com.veltavo.player.di

import com.veltavo.player.automotive.AutomotiveRestrictionProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

internal val AutomotiveDefinition: Definition<AutomotiveRestrictionProvider> = {
    AutomotiveRestrictionProvider(androidContext())
}
