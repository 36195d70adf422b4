// Stand-in for the Mux Data core SDK's custom options (SDK not served): where beacons go.
package com.mux.stats.sdk.core

class k {
    /** Appended to the environment key to make the beacon host, e.g. ".collector.example:8443". */
    var beaconDomain: String? = null
}
