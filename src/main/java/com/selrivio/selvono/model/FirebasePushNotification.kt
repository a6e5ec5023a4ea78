/*
 * Holds one push notification's text, app version bounds, type, priority, call-to-action and
 * optional extra string.
 */
package com.selrivio.selvono.model

data class FirebasePushNotification(
    val title: String,
    val body: String,
    val summary: String,
    val minAppVersion: Int,
    val maxAppVersion: Int,
    val type: Int,
    val priority: Int,
    val primaryCTA: String,
    val extra: String?
)
