/*
 * Holds the string keys that FeatureConfigProvider passes to its resolver. Keys named enable or
 * disable are read as booleans. Keys named config are read as structured config objects, each key
 * with its own default object. A key's type comes from the default its getter passes, not from the
 * key string, so a key must keep the same getter to be read the same way.
 */
package com.veltavo.player.featureconfig

class FeatureConfigKeys {
    companion object {
        const val ASYNC_QUEUE = "player_enable_exoplayer_async_queue"
        const val AUDIO_TRACK_FALLBACK = "player_enable_audio_track_fallback"
        const val CMCD = "player_enable_exoplayer_cmcd"
        const val MANIFEST_PARSING_RETRY = "player_enable_manifest_parsing_retry"
        const val MEDIA_SEGMENT_RETRY = "player_enable_media_segment_retry"
        const val DRM_SECURITY_LEVEL_FALLBACK = "player_enable_drm_security_level_fallback"
        const val TUNNELING = "player_enable_exoplayer_tunneling"
        /**
         * This key is read with a default of true, so Dolby audio over Bluetooth stays disabled
         * while no resolver is set.
         */
        const val DISABLE_DOLBY_AUDIO_OVER_BLUETOOTH = "player_disable_dolby_audio_over_bluetooth"
        const val DISABLE_DOLBY_AUDIO_SUPPORT_CHECK = "player_disable_dolby_audio_support_check"
        const val FILTER_HDR_FOR_HDCP_V1 = "player_enable_filter_hdr_for_hdcp_v1"
        const val MUX_VERBOSE_MODEL_REPORTING = "player_enable_mux_verbose_model_reporting"
        /**
         * This key is read as a FeatureConfigSnapshot, not a boolean.
         */
        const val RESILIENCY_CONFIG = "player_config_resiliency"
        /**
         * This key is read as a PlaybackFeatureConfig.
         */
        const val TEXT_RENDERER_EXCEPTION = "player_config_text_renderer_exception"
        const val MULTIPLATFORM_TIMELINE_MANAGER = "player_enable_multiplatform_timeline_manager"
        const val ERROR_MAPPING_CONFIG = "player_config_error_mapping"
        const val MULTI_PLATFORM_PIR = "player_enable_experimental_multi_platform_pir"
        const val VIDEO_FALLBACK_CONFIG = "player_config_video_fallback"
        const val VIDEO_SOFTWARE_DECODER_FALLBACK =
            "player_enable_video_software_decoder_fallback"
        const val SINGLE_WINDOW_FULLSCREEN_DIALOG =
            "player_enable_single_window_fullscreen_dialog"
    }
}
