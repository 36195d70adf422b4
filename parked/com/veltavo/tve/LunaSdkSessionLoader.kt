/*
 * Starts a Luna SDK session as one Completable. It runs the feature setup, initializes the SDK
 * with a session config, fetches and stores the remote config, applies pagination settings, starts
 * watching for SDK ready and preloads three navigation links. Each step starts only after the
 * previous one completes. The chain subscribes on the io scheduler and delivers its result on the
 * Android main thread.
 */
package com.veltavo.tve

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.domain.usecases.ContentUseCase
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.utils.ConfigErrorHandler
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LunaSdkSessionLoader(
    private val lunaSdk: LunaSDK,
    private val featureInitializer: LunaSdkFeatureInitializer,
    private val getConfigUseCase: GetConfigUseCase,
    private val getAsyncCollectionsUseCase: ContentUseCase
) {
    /**
     * Preloaded as the last step of loadSession, in this order.
     */
    private val navLinkIds = listOf(
        NAVLINK_APP_HOME,
        NAVLINK_APP_SHOWS_PAGE,
        NAVLINK_FIRETV_HOME
    )

    fun loadSession(
        brand: String,
        url: String,
        product: String,
        config: String,
        clientId: String,
        deviceId: String
    ): Completable {
        // Runs on the caller's thread before the returned Completable is subscribed. Because
        // initialize is guarded, later loadSession calls do not register features again.
        featureInitializer.initialize()
        val sessionConfig = getSessionConfig()

        // getSessionConfig returns null, so the session is always built from the arguments. brand
        // is passed both positionally and as brandName, and product fills two positions.
        return (
            sessionConfig
                ?: LunaSDK.Config.Session(
                    url,
                    brand,
                    config,
                    clientId,
                    product,
                    "3.56.0",
                    product,
                    deviceId,
                    brandName = brand,
                    deviceToken = ""
                )
            )
            .let { lunaSdk.initialize(it) }
            .andThen(Single.defer { lunaSdk.getConfig(config) })
            .onErrorResumeNext { error: Throwable -> ConfigErrorHandler.handleError(error) }
            .flatMapCompletable {
                // The config is saved before the next step reads getFeaturesConfig for pagination.
                Completable.fromAction { getConfigUseCase.saveConfig(it) }
            }
            .andThen(Completable.fromCallable { applyPaginationConfig() })
            .andThen(Completable.fromAction { featureInitializer.observeSdkReady() })
            .andThen(Completable.defer { lunaSdk.getNavigationFeature().preloadLinks(navLinkIds) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getSessionConfig(): LunaSDK.Config.Session? {
        return null
    }

    fun applyPaginationConfig() {
        val paginationManager = lunaSdk.getTemplateEngine()
        paginationManager.setAsyncCollections(getAsyncCollectionsUseCase.collections)
        // If the features config, its pageItemsPagination or its payload is null, null is passed.
        // Otherwise, for example, itemsSize 20 and offset 5 give PaginationConfig(viewCount = 20,
        // paginationOffsetFromBottom = 5).
        paginationManager.setPaginationConfig(
            getConfigUseCase.getFeaturesConfig()?.pageItemsPagination?.payload
                ?.let {
                    TemplateEngine.PaginationConfig(
                        viewCount = it.itemsSize,
                        paginationOffsetFromBottom = it.paginationOffsetFromBottom
                    )
                }
        )
    }

    companion object {
        private const val NAVLINK_APP_HOME = "app-home-link"
        private const val NAVLINK_APP_SHOWS_PAGE = "app-shows-page-link"
        private const val NAVLINK_FIRETV_HOME = "firetv-home-link"
    }
}
