/*
 * Turns each loaded stream into a sequence of Nielsen DCR requests and sends them through the ping
 * client. When the coordinator reports a loaded stream that shouldTrackStream accepts, a
 * country-specific section factory is chosen and drives buildNielsenPayloads. Each resulting
 * payload is paired with a stored session that is created or refreshed at that moment. A payload
 * that lands on a new session is preceded by an EMM ping event, and both flow through one
 * PublishSubject, which a subscription made at construction dispatches to the client. The state
 * store outlives single streams: it holds the first-party id and the rolling session that decide
 * when ids are renewed.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.ModuleSource.ModuleFactory
import com.veltavo.adtech.core.modules.ShouldTrackStream
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.onStreamLoaded
import com.veltavo.adtech.nielsen.dcr.NielsenCountry
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.domain.RandomIdGenerator.generateId
import com.veltavo.adtech.nielsen.dcr.module.denmark.DenmarkPayloadFactory
import com.veltavo.adtech.nielsen.dcr.module.poland.PolandPayloadFactory
import com.veltavo.adtech.nielsen.dcr.module.sweden.SwedenPayloadFactory
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.Date

/**
 * getCurrentTimestampMs is the only clock read here; every generated id, expiry check and
 * staleness check uses it, so a fixed lambda makes all of them deterministic.
 */
internal class NielsenDcrModule2(
    nielsenRepository: NielsenPingClient,
    private val nielsenSessionStorage: NielsenStateStore,
    private val config: NielsenConfig,
    coordinatorApi: CoordinatorApi,
    shouldTrackStream: ShouldTrackStream,
    private val getCurrentTimestampMs: () -> Long = { Date().time }
) : ModuleSource<NielsenDcrModule2.NielsenDcrEvent> {

    class NielsenModuleFactory(
        private val config: NielsenConfig,
        private val repository: NielsenPingClient,
        private val sessionStorage: NielsenStateStore,
        private val shouldTrackStream: ShouldTrackStream
    ) : ModuleFactory {

        /**
         * Every module built by one factory gets the same repository, storage and config, so they
         * share persisted session and first-party id state; the clock falls back to its default.
         */
        override fun create(coordinatorApi: CoordinatorApi): ModuleSource<NielsenDcrEvent> {
            return NielsenDcrModule2(
                nielsenRepository = repository,
                nielsenSessionStorage = sessionStorage,
                config = config,
                coordinatorApi = coordinatorApi,
                shouldTrackStream = shouldTrackStream
            )
        }
    }

    // Both event kinds below travel through sessionSubject and are matched exhaustively by the
    // dispatcher in init.
    internal sealed class NielsenDcrEvent : Command

    internal data class NielsenDCRPayloadEvent(
        val appId: String,
        val sessionId: String,
        val payload: RegionalNielsenPayload
    ) : NielsenDcrEvent()

    internal data class NielsenDCREMMPingEvent(
        val sessionId: String,
        val emmPingUrlTemplate: String
    ) : NielsenDcrEvent()

    // Collects events from every loaded stream; as a PublishSubject it replays nothing, so a
    // subscriber sees only events emitted after it attaches.
    private val sessionSubject = PublishSubject.create<NielsenDcrEvent>()
    private val disposables = CompositeDisposable()

    init {
        /**
         * onStreamLoaded yields one Observable per loaded stream; an untracked stream yields an
         * empty Observable, so nothing is emitted for it.
         */
        coordinatorApi.observeEvents()
            .onStreamLoaded { loadedStreamData, loadedMetadata ->
                if (shouldTrackStream(loadedStreamData.session, loadedMetadata.playbackResponse?.disabledCapabilities)) {
                    Timber.d("Initializing Nielsen DCR Module")
                    val currentTimestampMs = getCurrentTimestampMs()
                    // This id goes only to the section factory; the sessionId on outgoing events
                    // comes from the stored NielsenSession instead.
                    val sessionId = generateId(currentTimestampMs)
                    val sessionHandler = createHandler(
                        loadedStreamData.session,
                        loadedMetadata,
                        getOrCreateSessionAt(currentTimestampMs),
                        sessionId
                    )

                    // share makes the payload pipeline run once for both zip inputs; without it,
                    // zip would subscribe to it twice. Because sessionStates is a plain map of
                    // events, zip pairs the nth payload with the nth session state one to one.
                    coordinatorApi.observeEvents()
                        .buildNielsenPayloads(
                            loadedMetadata,
                            coordinatorApi.observeState(),
                            config.requestTimeout,
                            sessionHandler
                        )
                        .share()
                        .let { events ->
                            val sessionStates = events.mapToSessionState()
                            // concatMap below subscribes to each inner Observable in turn, so a
                            // ping always goes out before its payload and payloads keep their
                            // order.
                            Observable.zip(events, sessionStates) { payload, (session, shouldTriggerEmmPing) ->
                                // A newly started session sends its EMM ping ahead of the payload
                                val emmPing = config.sdkVersion.takeIf {
                                    // True only when mapToSessionState has just created a session,
                                    // that is, when the store had none or it was stale.
                                    shouldTriggerEmmPing
                                }?.let {
                                    NielsenDCREMMPingEvent(
                                        sessionId = session.sessionId,
                                        emmPingUrlTemplate = it
                                    )
                                }
                                val payloadEvent = NielsenDCRPayloadEvent(
                                    appId = config.apiKey,
                                    sessionId = session.sessionId,
                                    payload = payload
                                )
                                if (emmPing != null) {
                                    Observable.just(emmPing, payloadEvent)
                                } else {
                                    Observable.just(payloadEvent)
                                }
                            }
                        }
                        .concatMap { it }
                } else {
                    Timber.d("Will not initialize Nielsen DCR Module")
                    Observable.empty<NielsenDcrEvent>()
                }
            }
            .subscribe(create())

        /**
         * Every event on the subject, from any stream, becomes exactly one client call.
         */
        create()
            .subscribe { event ->
                when (event) {
                    is NielsenDCREMMPingEvent -> nielsenRepository.sendEmmPing(event.emmPingUrlTemplate, event.sessionId)
                    is NielsenDCRPayloadEvent -> nielsenRepository.sendPayload(event.appId, event.sessionId, event.payload)
                }
            }
            .addTo(disposables)
    }

    override fun create(): PublishSubject<NielsenDcrEvent> = sessionSubject

    private fun createHandler(
        session: SessionMetadata,
        loadedMedia: LoadedMetadata,
        firstPartyId: NielsenFirstPartyId,
        sessionId: String
    ): NielsenSectionFactory {
        // The when has no else branch, so it compiles only while these three cases cover every
        // value config.settings can hold.
        return when (config.settings) {
            NielsenCountry.POLAND -> PolandPayloadFactory(
                config,
                session,
                loadedMedia,
                firstPartyId,
                sessionId
            )
            NielsenCountry.SWEDEN -> SwedenPayloadFactory(
                config,
                session,
                loadedMedia,
                firstPartyId,
                sessionId
            )
            NielsenCountry.DENMARK -> DenmarkPayloadFactory(
                config,
                session,
                loadedMedia,
                firstPartyId,
                sessionId
            )
        }
    }

    // Runs once per payload and both reads and writes the store, so the session slides. Each
    // payload arriving within sessionTimeout of the last one keeps the session and moves
    // lastUsedTimeMillis forward. A longer gap starts a new session and returns true to trigger
    // the EMM ping.
    private fun Observable<RegionalNielsenPayload>.mapToSessionState(): Observable<Pair<NielsenSession, Boolean>> {
        return map {
            val cachedSession = nielsenSessionStorage.getSession()
            val currentTimestampMs = getCurrentTimestampMs()

            if (cachedSession == null || cachedSession.isStale(currentTimestampMs)) {
                val newSession = NielsenSession(
                    sessionId = generateId(currentTimestampMs),
                    lastUsedTimeMillis = currentTimestampMs
                )
                nielsenSessionStorage.setSession(newSession)
                newSession to true
            } else {
                nielsenSessionStorage.setLastUsedMillis(currentTimestampMs)
                cachedSession to false
            }
        }
    }

    private fun getOrCreateSessionAt(
        currentTimestampMs: Long
    ): NielsenFirstPartyId {
        val cachedSessionId = nielsenSessionStorage.getFirstPartyId()
        // Unlike the session, the first-party id is not refreshed on use. It is replaced only when
        // none is stored or it is older than the expiration constant.
        return if (cachedSessionId == null || cachedSessionId.isSessionExpired(currentTimestampMs)) {
            val newSessionId = NielsenFirstPartyId(
                id = generateId(currentTimestampMs),
                created = currentTimestampMs
            )
            nielsenSessionStorage.setFirstPartyId(newSessionId)
            newSessionId
        } else {
            cachedSessionId
        }
    }

    private fun NielsenFirstPartyId.isSessionExpired(currentTimestamp: Long): Boolean {
        // The comparison is strictly greater: with created = 0 the id is still valid at
        // 15,552,000,000 ms and expires from 15,552,000,001.
        return currentTimestamp > this.created + NIELSEN_SESSION_EXPIRATION_TIME_MILLIS
    }

    private fun NielsenSession.isStale(currentTimestamp: Long): Boolean {
        // For example, with a 1,800,000 ms timeout and lastUsedTimeMillis = 1,000,000, the session
        // is still live at 2,800,000 and stale from 2,800,001.
        return currentTimestamp.minus(config.sessionTimeout.millis) > this.lastUsedTimeMillis
    }

    companion object {
        /**
         * 180 days in milliseconds. The Int product 180*24*60*60 = 15,552,000 is then multiplied
         * by 1000L, so the final value is a Long.
         */
        private const val NIELSEN_SESSION_EXPIRATION_TIME_MILLIS = 180 * 24 * 60 * 60 * 1000L
    }
}
