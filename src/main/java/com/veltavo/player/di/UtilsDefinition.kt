/*
 * Public Koin definition typed as SessionTimer, whose instance is a UtilsFactory built with no
 * dependencies.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.UtilsFactory
import org.koin.core.definition.Definition

val UtilsDefinition: Definition<SessionTimer> = {
    UtilsFactory()
}
