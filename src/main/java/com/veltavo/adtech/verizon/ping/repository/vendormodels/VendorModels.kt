package com.veltavo.adtech.verizon.ping.repository.vendormodels

import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import com.ralranex.gmss.models.AdSparxNonLinearAd

/** An ad break of a Wisteria response or ping forecast: the SSAI info's break shape. */
typealias DeserializedAdBreak = AdSparxAdBreak

/** A non-linear ad of a Wisteria response: the SSAI info's non-linear ad shape. */
typealias DeserializedAd = AdSparxNonLinearAd
