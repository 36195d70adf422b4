/*
 * Exposes HDMI mode detection under the HdmiModeDetector2 type while constructing the concrete
 * HdmiModeDetector from the Koin Android context, so consumers see only HdmiModeDetector2.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.hdmi.mode.HdmiModeDetector
import com.veltavo.player.utils.hdmi.mode.HdmiModeDetector2
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HdmiModeFactory : Function2<Scope, ParametersHolder, HdmiModeDetector2> {
    override fun invoke(p1: Scope, p2: ParametersHolder): HdmiModeDetector2 =
        HdmiModeDetector(p1.androidContext())
}
