package com.veltavo.luna.domain.models

/** An item of the app's nav bar: a navigation link's id, title and the route of its page. */
data class NavBarItem(val id: String, val title: String, val route: String)
