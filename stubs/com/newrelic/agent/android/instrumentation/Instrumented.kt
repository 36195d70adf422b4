// Stand-in for New Relic's agent (not served): the marker its bytecode instrumentation looks for.
package com.newrelic.agent.android.instrumentation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Instrumented
