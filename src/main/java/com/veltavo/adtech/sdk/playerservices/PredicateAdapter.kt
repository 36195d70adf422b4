/*
 * Wraps a one-argument Kotlin lambda as an RxJava Predicate by casting its result to Boolean.
 */
package com.veltavo.adtech.sdk.playerservices

import io.reactivex.functions.Predicate

internal class PredicateAdapter(private val function: (Any?) -> Any?): Predicate<Any>
{
    override fun test(t: Any)= function.invoke(t) as Boolean
}
