/*
 * Wraps a two-argument Kotlin lambda as an RxJava BiFunction, casting its result to non-null Any.
 */
package com.veltavo.adtech.sdk.playerservices

import io.reactivex.functions.BiFunction

internal class BiFunctionAdapter(private val function: (Any?, Any?) -> Any?): BiFunction<Any, Any, Any>
{
    override fun apply(t1: Any, t2: Any): Any = function.invoke(t1, t2) as Any
}
