/*
 * Names the page kinds by route prefix and splits them, for click tracking, into detail pages,
 * whose prefixes end in a slash, and top-level browse pages.
 */
package com.veltavo.tve.eventmanager

/** The app's pages, by the start of their route. */
enum class UrlPrefixSource(private val routePrefix: String) {
    HOME("/home"),
    SHOWS("/shows"),
    NEW("/new"),
    MY_LIST("/my-list"),
    SEARCH("/search"),
    /**
     * The trailing slash keeps detail and browse pages apart: /show/abc starts with /show/, but
     * /shows does not.
     */
    SHOW("/show/"),
    CHANNEL("/channel/"),
    COLLECTION("/collection/");

    fun prefix(): String = routePrefix
}

/**
 * Which screens a click is tracked on: a click that leads to a collection's page (a show, a channel,
 * a collection) is tracked for that page; a click on a collection or link of a browse page is
 * tracked for the browse page.
 */
object ScreenListConfig {
    fun collectionPrefixes(): List<UrlPrefixSource> =
        listOf(UrlPrefixSource.SHOW, UrlPrefixSource.CHANNEL, UrlPrefixSource.COLLECTION)

    fun trackablePrefixes(): List<UrlPrefixSource> =
        listOf(UrlPrefixSource.HOME, UrlPrefixSource.SHOWS, UrlPrefixSource.NEW, UrlPrefixSource.MY_LIST, UrlPrefixSource.SEARCH)
}
