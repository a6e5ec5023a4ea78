package com.selrivio.selvono.model

/**
 * One entry of the "more_games" remote config map. The V2 texts win over the older ones when set.
 */
data class MoreGameHolder(
    val url: String?,
    val packageName: String,
    val title: String?,
    val titleV2: String?,
    val desc: String?,
    val descV2: String?,
    val cta: String?
)
