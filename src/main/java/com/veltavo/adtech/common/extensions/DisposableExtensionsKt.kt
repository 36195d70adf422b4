/*
 * Adds a Disposable to a CompositeDisposable so it is disposed along with the composite.
 */
package com.veltavo.adtech.common.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}
