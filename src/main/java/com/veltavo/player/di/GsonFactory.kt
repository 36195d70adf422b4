/*
 * Provides a Gson built with default GsonBuilder settings, with no custom adapters or naming
 * policy.
 */
package com.veltavo.player.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GsonFactory : Function2<Scope, ParametersHolder, Gson> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Gson = GsonBuilder().create()
}
