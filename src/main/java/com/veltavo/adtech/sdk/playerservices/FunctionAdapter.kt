/*
 * Adapts a Kotlin lambda to RxJava's Function; a null result from the lambda fails the cast to Any
 * and throws.
 */
package com.veltavo.adtech.sdk.playerservices

import io.reactivex.functions.Function

/**
 * Lets an untyped Kotlin one-argument lambda be passed where RxJava expects a Function.
 */
internal class FunctionAdapter(private val function: (Any?) -> Any?): Function<Any, Any>
{
    override fun apply(t: Any): Any = function.invoke(t) as Any
}
