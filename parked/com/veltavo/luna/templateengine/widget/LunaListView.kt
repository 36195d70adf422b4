package com.veltavo.luna.templateengine.widget

import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver

import com.veltavo.dlfgo.R

import renderer.ComponentRenderer

import java.util.ArrayList

import items.ComponentItem

/**
 * A layout resource can be swapped by overriding getLayoutId in a subclass.
 */
open class LunaListView protected constructor() : LinearLayout(null), LifecycleObserver {

    lateinit var componentRenderer: ComponentRenderer
    lateinit var clickListener: ComponentRenderer.ClickListener
    lateinit var componentItems: ArrayList<ComponentItem>

    open fun getLayoutId(): Int {
        return R.layout.luna_list
    }
}
