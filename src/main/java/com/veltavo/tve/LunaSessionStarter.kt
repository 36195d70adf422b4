/*
 * Builds the Luna session from string resources and a device id, then chains the SDK set-up into
 * one Completable. The steps run in order: initialize, fetch the config, save it, push pagination
 * and async collections into the template engine, and preload the navigation links. Templates are
 * registered before the chain is built, so every factory is known before any page is rendered. The
 * chain is subscribed on the io scheduler and delivers its outcome on the main thread. A failed
 * initialize or config fetch is handed to ConfigErrorHandler, whose Single continues the chain.
 */
package com.veltavo.tve

import android.content.Context
import android.provider.Settings
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.ui.components.factories.contentgrid.ContentGridFactory
import com.veltavo.tve.ui.components.factories.contentgrid.DetailListFactory
import com.veltavo.tve.ui.components.factories.contentgrid.ListCardsFactory
import com.veltavo.tve.ui.components.factories.hero.HeroCarouselFactory
import com.veltavo.tve.ui.components.factories.tabbed.content.TabbedContentDetailFactory
import com.veltavo.tve.ui.components.factories.tabbed.content.DetailScheduleFactory
import com.veltavo.tve.ui.components.factories.tabbed.content.HighlightFactory
import com.veltavo.tve.domain.usecases.ContentUseCase
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.utils.ConfigErrorHandler
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Starts the Luna session from the splash screen, in the steps of LunaSdkSessionLoader.loadSession:
 * registers the page templates, opens the session at the backend URL
 * setting, loads the config and keeps it, applies its pagination and async collections and
 * preloads the navigation links.
 */
class LunaSessionStarter(
    private val context: Context,
    private val lunaSdk: LunaSDK,
    private val getConfigUseCase: GetConfigUseCase,
    private val getAsyncCollectionsUseCase: ContentUseCase
) {

    /** The backend's base URL: the "luna_api_url" preference, else the app's default. */
    val backendUrl: String
        get() = preferences(context).getString(PREF_API_URL, null) ?: context.getString(R.string.luna_api_url)

    /**
     * Template registration and session building, including the device id lookup, run at once on
     * the calling thread; everything else waits until the returned Completable is subscribed.
     */
    fun start(): Completable {
        registerTemplates()
        // Arguments are positional up to deviceId. The product string fills two of those slots,
        // and the brand is passed both by position and as brandName.
        val session = LunaSDK.Config.Session(
            backendUrl,
            context.getString(R.string.luna_brand),
            context.getString(R.string.luna_config),
            context.getString(R.string.luna_client_id),
            context.getString(R.string.luna_product),
            SDK_VERSION,
            context.getString(R.string.luna_product),
            deviceId(),
            brandName = context.getString(R.string.luna_brand),
            deviceToken = ""
        )
        // Single.defer and Completable.defer create their requests only when the previous step
        // completes, so the config is fetched after initialize and the links are preloaded after
        // pagination is applied. onErrorResumeNext covers initialize and getConfig only; failures
        // in saving, pagination or preloading end the Completable with an error.
        return lunaSdk.initialize(session)
            .andThen(Single.defer { lunaSdk.getConfig(session.config) })
            .onErrorResumeNext { error: Throwable -> ConfigErrorHandler.handleError(error) }
            .flatMapCompletable { Completable.fromAction { getConfigUseCase.saveConfig(it) } }
            .andThen(Completable.fromCallable { applyPaginationConfig() })
            .andThen(Completable.defer { lunaSdk.getNavigationFeature().preloadLinks(NAV_LINK_IDS) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each id is mapped to a lambda that builds a new factory from the argument the engine passes
     * when it needs one; the player and list-card ids come from their factories' own constants.
     */
    private fun registerTemplates() {
        CONTENT_GRID_TEMPLATES.forEach { templateId ->
            lunaSdk.getTemplateEngine().registerTemplate(templateId) { ContentGridFactory(it) }
        }
        lunaSdk.getTemplateEngine().registerTemplate(DETAIL_LIST_TEMPLATE) { DetailListFactory(it) }
        lunaSdk.getTemplateEngine().registerTemplate(HERO_TEMPLATE) { HeroCarouselFactory(it) }
        lunaSdk.getTemplateEngine().registerTemplate(TABBED_CONTENT_DETAIL_TEMPLATE) { TabbedContentDetailFactory(it) }
        lunaSdk.getTemplateEngine().registerTemplate(DETAIL_SCHEDULE_TEMPLATE) { DetailScheduleFactory(it) }
        lunaSdk.getTemplateEngine().registerTemplate(HIGHLIGHT_TEMPLATE) { HighlightFactory(it) }
        lunaSdk.getTemplateEngine().registerTemplate(com.veltavo.tve.ui.components.factories.player.PlayerComponentFactory.TEMPLATE) { com.veltavo.tve.ui.components.factories.player.PlayerComponentFactory(it) }
        ListCardsFactory.TEMPLATES.forEach { templateId ->
            lunaSdk.getTemplateEngine().registerTemplate(templateId) { ListCardsFactory(it) }
        }
    }

    /** A config without a pagination payload turns pagination off. */
    fun applyPaginationConfig() {
        // Reads the collections and features that saveConfig stored, so it must run after the
        // config is saved, as start orders it.
        val templateEngine = lunaSdk.getTemplateEngine()
        templateEngine.setAsyncCollections(getAsyncCollectionsUseCase.collections)
        // A missing features config, pageItemsPagination or payload yields null. For example, a
        // payload with itemsSize 20 and paginationOffsetFromBottom 5 becomes PaginationConfig(20,
        // 5).
        templateEngine.setPaginationConfig(
            getConfigUseCase.getFeaturesConfig()?.pageItemsPagination?.payload?.let {
                TemplateEngine.PaginationConfig(it.itemsSize, it.paginationOffsetFromBottom)
            }
        )
    }

    /** The device's Android id, or an id made once and kept in the preferences. */
    private fun deviceId(): String {
        // A null or blank Android id counts as missing and falls through to the stored id.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }?.let { return it }
        val preferences = preferences(context)
        // The first generated UUID is saved with apply, so later calls, and later runs of the app,
        // read the same id from the preferences.
        return preferences.getString(PREF_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(PREF_DEVICE_ID, it).apply()
        }
    }

    companion object {
        /** The app's default preferences file, where its settings stand. */
        fun preferences(context: Context) =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

        /**
         * backendUrl reads this key on every access, so a new value takes effect at the next
         * start.
         */
        const val PREF_API_URL = "luna_api_url"
        private const val PREF_DEVICE_ID = "luna_device_id"
        private const val SDK_VERSION = "3.56.0"
        /**
         * Passed to preloadLinks as the last step of start.
         */
        val NAV_LINK_IDS = listOf("app-home-link", "app-shows-page-link", "firetv-home-link")
        const val DETAIL_LIST_TEMPLATE = "detail-list"
        const val HERO_TEMPLATE = "hero"
        const val TABBED_CONTENT_DETAIL_TEMPLATE = "tabbed-content-detail"
        const val DETAIL_SCHEDULE_TEMPLATE = "detail-schedule"
        const val HIGHLIGHT_TEMPLATE = "highlight"
        /**
         * All three ids are bound to ContentGridFactory.
         */
        val CONTENT_GRID_TEMPLATES = listOf("content-grid", "poster-secondary", "poster-secondary-favorite")
    }
}
