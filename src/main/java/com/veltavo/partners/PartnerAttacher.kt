/*
 * Lets a component hook into views under a possibly null parent.
 */
package com.veltavo.partners

import android.view.ViewGroup

interface PartnerAttacher {
    fun attachTo(parent: ViewGroup?)
}
