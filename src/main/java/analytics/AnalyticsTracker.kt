/*
 * Sends app analytics events to Firebase Analytics, and content views also to the Facebook app
 * events logger. Each method creates the shared FirebaseAnalytics instance from the application on
 * first use, builds a Bundle of parameters and logs it. Exceptions are caught and handed to
 * ErrorLogger, so a failing analytics call does not throw into the caller.
 */
package analytics

import android.os.Bundle
import app.ui.ErrorLogger
import com.selrivio.selvono.SelriVioApplication
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsTracker {
    /**
     * Shared by every method below and created on first need; the synchronized methods serialize
     * that lazy creation.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var eventsLogger: AppEventsLogger? = null

    @Synchronized
    fun logEvent(eventLabel: String, bundle: Bundle) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.getInstance())
            }
            firebaseAnalytics!!.logEvent(eventLabel, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(javaClass.simpleName, e)
        }
    }

    @Synchronized
    fun logEventWithDetails(
        event: String,
        eventCategory: String,
        eventAction: String,
        eventLable: String
    ) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.getInstance())
            }
            // Category, Action and Label go in as parameters while the event name is passed
            // separately; RewardedAdManager, for example, passes one name for the first three and
            // that name plus placement as the label.
            val params = Bundle()
            params.putString("Category", eventCategory)
            params.putString("Action", eventAction)
            params.putString("Label", eventLable)
            firebaseAnalytics!!.logEvent(event, params)
        } catch (e: Exception) {
            ErrorLogger.logException(javaClass.simpleName, e)
        }
    }


    @Synchronized
    fun logContentView(
        eventCategory: String,
        eventAction: String,
        eventLabel: String
    ) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.getInstance())
            }
            val params = Bundle()
            params.putString("Category", eventCategory)
            params.putString("Action", eventAction)
            params.putString("Label", eventLabel)
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
            // The same parameters are logged twice: once as the standard SELECT_CONTENT event and
            // once with the label used as the event name.
            firebaseAnalytics!!.logEvent(eventLabel, params)

            //facebook analytics
            if (eventsLogger == null) {
                eventsLogger = AppEventsLogger.newLogger(SelriVioApplication.getInstance())
            }
            val fb_params = Bundle()
            fb_params.putString("fb_content", eventLabel)
            fb_params.putString("fb_content_type", eventCategory)
            eventsLogger!!.logEvent("fb_mobile_content_view", fb_params)
        } catch (e: Exception) {
            ErrorLogger.logException(javaClass.simpleName, e)
        }
    }


    @Synchronized
    fun logItemSelected(
        eventLable: String
    ) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.getInstance())
            }
            val params = Bundle()
            params.putString("item_name", eventLable)
            // Both keys carry the same label value.
            params.putString("EVENT_LABEL", eventLable)
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        } catch (e: Exception) {
            ErrorLogger.logException(javaClass.simpleName, e)
        }
    }

    fun setUserEmail(emailId: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.getInstance())
            }
            // Stores the address as the user property email_id on the Firebase instance.
            firebaseAnalytics!!.setUserProperty("email_id", emailId)
        } catch (e: Exception) {
            ErrorLogger.logException(javaClass.simpleName, e)
        }
    }
}
