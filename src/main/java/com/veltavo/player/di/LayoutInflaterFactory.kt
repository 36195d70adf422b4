/*
 * Builds a LayoutInflater from a Context that the caller must pass as the first Koin parameter;
 * resolving without it fails.
 */
package com.veltavo.player.di

import android.content.Context
import android.view.LayoutInflater
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LayoutInflaterFactory : Function2<Scope, ParametersHolder, LayoutInflater> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LayoutInflater =
        LayoutInflater.from(p2.elementAt<Context>(0, Context::class))
}
