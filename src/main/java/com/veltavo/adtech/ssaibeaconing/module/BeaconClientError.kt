package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.ssaibeaconing.domain.Beacon

/**
 * A beacon that got no HTTP response (the request failed before one came back).
 */
data class BeaconClientError(
    val beacon: Beacon,
    val beaconResult: BeaconRepository.BeaconResult.ClientError
) : SsaiModuleBase()
