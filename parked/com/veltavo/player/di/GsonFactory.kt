package com.veltavo.player.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope

/**
 * Plain Gson with default settings, with no custom adapters or naming policy.
 */
internal object GsonFactory : Function2<Scope, ParametersHolder, Gson> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Gson = GsonBuilder().create()
}
