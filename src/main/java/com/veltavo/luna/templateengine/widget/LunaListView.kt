/*
 * Base LinearLayout for list widgets that holds a renderer, a click listener and collection items,
 * which must be assigned before they are read, plus an overridable layout resource id.
 */
package com.veltavo.luna.templateengine.widget

import android.content.Context
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver

import com.veltavo.dlfgo.R

import com.veltavo.luna.templateengine.ComponentRenderer

import java.util.ArrayList

import com.veltavo.luna.data.models.CollectionItem

open class LunaListView protected constructor(context: Context) : LinearLayout(context), LifecycleObserver {

    lateinit var componentRenderer: ComponentRenderer
    lateinit var clickListener: ComponentRenderer.ClickListener
    lateinit var componentItems: ArrayList<CollectionItem>

    /**
     * Subclasses override this to supply another layout; luna_list is the default.
     */
    open fun getLayoutId(): Int {
        return R.layout.luna_list
    }
}
