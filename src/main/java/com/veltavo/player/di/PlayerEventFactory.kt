/*
 * Builds a VolumeAwarePlayerListener around the ApplicationInfoHelper resolved from the current
 * scope, so that helper must be defined before this listener is requested.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.VolumeAwarePlayerListener
import com.veltavo.player.utils.ApplicationInfoHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlayerEventFactory : Function2<Scope, ParametersHolder, VolumeAwarePlayerListener> {
    override fun invoke(p1: Scope, p2: ParametersHolder): VolumeAwarePlayerListener = VolumeAwarePlayerListener(p1.get<ApplicationInfoHelper>())
}
