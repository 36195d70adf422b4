/*
 * Koin factory that supplies an Observable of CastState by resolving the unqualified
 * CastInteractor from the scope and returning its observeCastState stream; the parameters are
 * ignored.
 */
package com.veltavo.player.di

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.state.CastState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import io.reactivex.Observable

internal object CastStateObservableFactory : Function2<Scope, ParametersHolder, Observable<CastState>> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Observable<CastState> = p1.get<CastInteractor>(qualifier = null, parameters = null).observeCastState()
}
