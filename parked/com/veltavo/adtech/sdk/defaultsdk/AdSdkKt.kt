package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.PlayerSdkComponents
import com.ralranex.gmss.DynamicAdFetcher
import kotlinx.coroutines.flow.k0

/**
 * Entry point for SDK components.
 *
 * @param config Ad component configuration.
 * @param sessionFlow Represents a flow of [SessionState].
 * @param appContext Represents an [Context]
 * @param eventStreamsCallbacks an event visitor to inject additional callbacks from other streams to Ad SDK.
 *
 * @returns an instance of the AdTech SDK which provides all components for integrators.
 */
@Suppress("FunctionName")
public fun PlayerSdkComponents.Companion.createAdSdk(
    config: AnnotationNode,
    sessionFlow: k0<SessionState>,
    appContext: Context,
    eventStreamsCallbacks: EventVisitor?,
    dynamicAdFetcher: DynamicAdFetcher? = null,
): AdSdk = AdTechSdkFactory.create(config, sessionFlow, appContext, eventStreamsCallbacks, dynamicAdFetcher)
