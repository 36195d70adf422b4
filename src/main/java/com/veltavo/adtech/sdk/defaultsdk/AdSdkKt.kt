package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.PlayerSdkComponents
import com.ralranex.gmss.DynamicAdFetcher
import kotlinx.coroutines.flow.StateFlow

/**
 * Entry point for SDK components.
 *
 * @param config Ad component configuration.
 * @param adStateStore Represents a flow of [SessionState].
 * @param context Represents an [Context]
 * @param videoAnalyticsVisitor an event visitor to inject additional callbacks from other streams to Ad SDK.
 *
 * @returns an instance of the AdTech SDK which provides all components for integrators.
 */
@Suppress("FunctionName")
public fun PlayerSdkComponents.Companion.createAdSdk(
    config: SdkConfig,
    adStateStore: StateFlow<SessionState>,
    context: Context,
    videoAnalyticsVisitor: EventVisitor?,
    dynamicAdFetcher: DynamicAdFetcher? = null,
): AdSdk = create(config, adStateStore, context, videoAnalyticsVisitor, dynamicAdFetcher)
