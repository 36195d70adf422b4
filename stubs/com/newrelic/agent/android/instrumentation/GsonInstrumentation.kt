// Stand-in for the New Relic agent's Gson instrumentation (the agent is not served): serialises
// through the given Gson, as the agent does around its timing.
package com.newrelic.agent.android.instrumentation

import com.google.gson.Gson

object GsonInstrumentation {
    /**
     * Unlike the agent, which wraps this call in TraceMachine enter and exit calls, this only
     * serialises.
     */
    @JvmStatic
    fun toJson(gson: Gson, src: Any?): String = gson.toJson(src)
}
