package com.veltavo.adtech.comscore

import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId

data class ComscoreMetadata(
        val appVersion: String,

        /**
         * Existing client identifier - must be numeric
         */
        val clientNumber: Int?,

        /**
         * Enables app debugging. To enable debugging, set as true.
         */
        val enableValidationMode: Boolean,

        val platform: PlatformType,

        val playerName: String,

        /**
         * First party projectID for app project
         */
        val projectId: String?,

        val publisherId: String,

        /**
         * First party publisher name
         */
        val publisherName: String,

        val site: String?,

        val subSite: String?,

        val vSite: String?,

        /**
         * Map of station code IDs matched to their designated values.
         */
        val stationCodeMap: Map<String, String>?,

        val siteId: SiteId
)
