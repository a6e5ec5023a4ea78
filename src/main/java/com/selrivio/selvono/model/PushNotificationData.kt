package com.selrivio.selvono.model

/**
 * The extra data of a push, one implementation per FirebasePushNotificationType.
 */
interface PushNotificationData
