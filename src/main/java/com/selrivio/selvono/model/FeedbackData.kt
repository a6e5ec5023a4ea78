/*
 * Holds the email address and message text of one feedback submission.
 */
package com.selrivio.selvono.model

class FeedbackData(
        val email: String,
        val feedback: String
)
