/*
 * Empty interface; ComscoreModule keeps an instance of it as an internal property.
 */
package com.veltavo.adtech.comscore.module

interface ComscoreAdapter
