/*
 * Turns matched deep links into navigation: each route reads only the later path segments or query
 * parameters it needs, then opens a page through the main activity or starts a screen.
 */
package com.veltavo.tve.deeplink

import android.net.Uri
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.presentation.EUPortabilityLauncher
import com.veltavo.tve.presentation.activities.AppInfoActivity
import com.veltavo.tve.presentation.activities.AuthLauncherActivity
import com.veltavo.tve.presentation.activities.MyListActivity
import com.veltavo.tve.presentation.activities.SendLogActivity
import com.veltavo.utils.url.webview.WebViewActivity
import gh.WebViewPresenter

/** tve://app/ or tve://app/home: the home page. */
class HomeDeeplinkRoute : DeeplinkRoute("", "home") {
    override fun open(activity: LunaMainActivity, link: Uri) = activity.openHome()
}

/** tve://app/page/<route>: the page at that route. */
class PageDeeplinkRoute : DeeplinkRoute("page") {
    override fun open(activity: LunaMainActivity, link: Uri) =
        activity.openRoute("/" + link.pathSegments.drop(1).joinToString("/"))
}

/** tve://app/my-list: the user's list. */
class MyListDeeplinkRoute : DeeplinkRoute("my-list") {
    /**
     * Ignores anything after my-list and always loads the fixed /my-list page.
     */
    override fun open(activity: LunaMainActivity, link: Uri) = MyListActivity.start(activity, PageLoadRequest("/my-list"))
}

/** tve://app/search?q=<text>: search, with the text typed in when there is one. */
class SearchDeeplinkRoute : DeeplinkRoute("search") {
    /**
     * A missing q gives null, so search opens with no text typed in.
     */
    override fun open(activity: LunaMainActivity, link: Uri) = activity.openSearch(link.getQueryParameter("q"))
}

/** tve://app/settings/app-info and tve://app/settings/send-log. */
class SettingsDeeplinkRoute : DeeplinkRoute("settings") {
    override fun open(activity: LunaMainActivity, link: Uri) {
        // Any second segment other than send-log, or none at all, opens app info.
        when (link.pathSegments.getOrNull(1)) {
            "send-log" -> activity.start(SendLogActivity::class.java)
            else -> activity.start(AppInfoActivity::class.java)
        }
    }
}

/** tve://app/account/sign-in and tve://app/account/portability. */
class AccountDeeplinkRoute : DeeplinkRoute("account") {
    override fun open(activity: LunaMainActivity, link: Uri) {
        // Only portability leads to the portability launcher; any other or missing second segment
        // starts sign-in.
        when (link.pathSegments.getOrNull(1)) {
            "portability" -> activity.start(EUPortabilityLauncher::class.java)
            else -> activity.start(AuthLauncherActivity::class.java)
        }
    }
}

/** tve://app/web?url=<page>: the page in the app's web view; only http(s) pages are opened. */
class WebDeeplinkRoute : DeeplinkRoute("web") {
    override fun open(activity: LunaMainActivity, link: Uri) {
        // A missing url, or a scheme other than exactly http or https (file, javascript, or
        // upper-case HTTP), returns without opening anything.
        val url = link.getQueryParameter("url")?.takeIf { Uri.parse(it).scheme in setOf("http", "https") } ?: return
        activity.start(WebViewActivity::class.java) { putExtra(WebViewPresenter.EXTRA_URL, url) }
    }
}
