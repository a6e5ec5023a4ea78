/*
 * Holds the cut-off, in seconds, sent with a chase-back push notification.
 */
package com.selrivio.selvono.model

data class ChaseBackPushNotificationData(
    val cutOffTime: Long // in sec
): PushNotificationData
