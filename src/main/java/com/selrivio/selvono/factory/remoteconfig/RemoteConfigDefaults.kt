/*
 * Holds the local fallback values for remote config keys in one map, filled once when the object
 * is first used. It hands them out either as the whole map or as one typed value at a time.
 * RemoteConfigHelper merges the whole map into the defaults it registers before fetching. Its
 * typed getters read single values from here when there is no config instance or when a numeric
 * remote value is not positive.
 */
package com.selrivio.selvono.factory.remoteconfig

object RemoteConfigDefaults {

    /**
     * Values are stored boxed as String, Int or Boolean. Each typed getter casts to exactly one
     * type, so a key must be read with the getter that matches how it was put here, or the cast
     * throws.
     */
    private val defaults: HashMap<String, Any> = HashMap()

    init {
        defaults["experiment_daily_rewards"] = "default"
        defaults["experiment_video_rewards"] = "default"
        // Reward and point values are Int literals. getLongDefault reads them by casting to Int
        // first, so writing one of them as a Long literal would make that cast throw.
        defaults["daily_reward_points"] = 3
        defaults["video_reward_points"] = 5
        defaults["max_reward_points_for_home_load"] = 3
        defaults["max_reward_points"] = 9

        defaults["online_mode_min_points"] = 1000
        defaults["online_mode_percentage_opponent"] = 0
        defaults["online_mode_max_points"] = 5000
        defaults["online_mode_margin_points"] = 50

        defaults["max_time_easy_mode"] = 1000
        defaults["max_time_medium_mode"] = 2500
        defaults["max_time_hard_mode"] = 3000

        defaults["max_depth_easy_mode"] = 1
        defaults["max_depth_medium_mode"] = 2
        defaults["max_depth_hard_mode"] = 5

        //JSON Data
        defaults["more_games"] = ""
        // Both JSON keys default to empty strings, and the helper's parsers treat an empty string
        // as no data and return null.
        defaults["more_games_order"] = ""
        defaults["rate_popup_online_points"] = 3000
        defaults["rate_popup_single_player_wins"] = 3
        defaults["rate_popup_challenges_wins"] = 4
        defaults["level_sync_time"] = 3600000
        defaults["challenge_downsync_time"] = 3600000
        defaults["categories_downsync_time"] = 3600000
        defaults["user_challenge_upsync_time"] = 3600000
        // All four online depth keys default to 0. Through the helper's numeric getters, a remote
        // 0 or negative value also resolves to this same 0.
        defaults["max_depth_online_0"] = 0
        defaults["max_depth_online_1"] = 0
        defaults["max_depth_online_2"] = 0
        defaults["max_depth_online_3"] = 0

        defaults["challenge_ad_gap_count"] = 1
        defaults["online_mode_beta"] = false

        defaults["default_ai_bot"] = 1

        defaults["default_ai_easy_mode"] = 1
        defaults["default_ai_medium_mode"] = 2
        defaults["default_ai_hard_mode"] = 2

        defaults["is_rematch_supported"] = true

        defaults["in_app_review_enabled_v4"] = false
        defaults["in_app_review_cut_off_days"] = 10
        defaults["can_show_adaptive_banner_ad"] = true
        defaults["is_admob_consent_gathering_enabled"] = false
        defaults["is_admob_reset_consent_if_disabled"] = false
        defaults["check_admob_can_request_flag"] = false
        defaults["ad_consent_conf_cutoff_time"] = 3600000
        defaults["ad_consent_offer_remove_ads"] = false
        defaults["ad_consent_offer_revoke_consent"] = true

        defaults["can_show_ad_on_start_game"] = true
        defaults["start_game_ad_cutoff_count"] = 1
        defaults["can_show_app_open_ad"] = true
        defaults["am_interstitial_ad_retry_max_count"] = 3
        defaults["am_reward_ad_retry_max_count"] = 2
        defaults["am_banner_ad_retry_max_count"] = 3
        defaults["am_app_open_ad_retry_max_count"] = 2
        defaults["am_app_open_ad_wait_for_load"] = false

        defaults["low_monetization_score"] = 2
        defaults["medium_monetization_score"] = 5
        defaults["initial_monetization_score"] = 2
        defaults["monetization_score_decrease_factor"] = 1
        defaults["monetization_score_increase_factor"] = 1
        defaults["low_monetization_show_session_count"] = 0
        defaults["medium_monetization_show_session_count"] = 1
        defaults["high_monetization_show_session_count"] = 2

    }

    /**
     * Returns null for a key that was never put, which makes the non-null cast in each typed
     * getter throw.
     */
    private fun getDefault(key: String): Any? {
        return defaults[key]
    }

    fun getBooleanDefault(key: String): Boolean {
        return getDefault(key) as Boolean
    }

    fun getIntDefault(key: String): Int {
        return getDefault(key) as Int
    }

    fun getLongDefault(key: String): Long {
        // Goes through Int because every numeric default here is an Int literal; for example,
        // 3600000 is read as an Int and widened to the Long 3600000.
        return (getDefault(key) as Int).toLong()
    }

    /**
     * Returns the backing map itself rather than a copy, typed as a read-only Map.
     */
    fun getDefaults(): Map<String, Any> {
        return defaults
    }
}
