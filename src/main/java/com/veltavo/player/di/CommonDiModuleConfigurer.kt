/*
 * Registers a Koin module that creates a PlayerModule inside the player scope, handing it that
 * scope.
 */
package com.veltavo.player.di

import com.veltavo.player.common.di.playerScopeQualifier
import org.koin.dsl.module

internal object CommonDiModuleConfigurer {

    val commonModule = module {
        scope(playerScopeQualifier) {
            PlayerModule(this)
        }
    }
}
