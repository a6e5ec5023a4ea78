/*
 * Turns a deeplink path and its URI query into a back stack of activities. parseOptions converts
 * the query into a Bundle of string extras. parseDeeplink then finds the entry whose description
 * equals the path and passes that Bundle and the notification id to the entry's intent method.
 * Each entry returns a TaskStackBuilder with DashboardActivity at the bottom, in some cases with
 * OnlineGameDashboardActivity stacked above it, and callers get null for a path that no entry
 * matches.
 */
package com.selrivio.selvono.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.app.TaskStackBuilder

import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.OnlineGameDashboardActivity
import com.selrivio.sdk.utils.SDKUiUtils

/**
 * Deeplink paths, matched against [description]; each entry builds the
 * activity back stack it opens.
 */
enum class Deeplink(private val id: Int, private val description: String) {
    /**
     * Stacks DashboardActivity under OnlineGameDashboardActivity, so going back from the top
     * activity lands on the dashboard. The deeplink extra 1 is the same number as this entry's id.
     */
    INVITATION_INBOX(1, "onlineinvite") {
        public override fun intent(
            context: Context,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder {
            val taskBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
            var intent = Intent(context, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            taskBuilder.addNextIntent(intent)
            intent = Intent(context, OnlineGameDashboardActivity::class.java)
            // Query extras go only on the top intent; the dashboard intent below gets just its
            // flags.
            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }
            intent.putExtra("deeplink", 1)
            intent.putExtra("notification_id", notificationId)
            taskBuilder.addNextIntent(intent)
            return taskBuilder
        }
    },

    /**
     * Opens DashboardActivity alone, so the query extras and the notification id go on that single
     * intent.
     */
    DASHBOARD(2, "dashboard") {
        public override fun intent( context: Context,
                                    bundle: Bundle,
                                    notificationId: Int ): TaskStackBuilder {
            val taskBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
            val intent = Intent(context, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }
            intent.putExtra("notification_id", notificationId)
            taskBuilder.addNextIntent(intent)
            return taskBuilder
        }
    },

    /**
     * Builds the same stack as INVITATION_INBOX and differs only in the deeplink extra 2, which
     * matches this entry's id.
     */
    SHARED_ROOM(3, "join") {
        public override fun intent( context: Context,
                                    bundle: Bundle,
                                    notificationId: Int): TaskStackBuilder {
            val taskBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
            var intent = Intent(context, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            taskBuilder.addNextIntent(intent)
            intent = Intent(context, OnlineGameDashboardActivity::class.java)
            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }
            intent.putExtra("deeplink", 2)
            intent.putExtra("notification_id", notificationId)
            taskBuilder.addNextIntent(intent)
            return taskBuilder
        }
    };

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    abstract fun intent(context: Context, bundle: Bundle, notificationId: Int): TaskStackBuilder;

    companion object {
        private val deeplinks = HashMap<Int, Deeplink>()

        init {
            for (deeplink in Deeplink.values()) {
                deeplinks[deeplink.id] = deeplink
            }
        }

        /**
         * Throws a NullPointerException through !! when the id matches no entry, whereas
         * parseDeeplink matches by description and returns null.
         */
        fun valueOf(id: Int): Deeplink {
            return deeplinks[id]!!
        }

        // Decoded key/value pairs of the query; the first value of a key wins.
        private fun getQueryParameters(uri: Uri): Map<String, String> {
            val map = HashMap<String, String>()
            val encodedQuery = uri.encodedQuery

            if (!SDKUiUtils.isEmpty(encodedQuery)) {
                // Splitting happens before Uri.decode, so an encoded & or = inside a key or value
                // stays part of it instead of cutting the pair.
                val parts = encodedQuery!!.split("&").toTypedArray()

                for (part in parts) {
                    val keyValue = part.split("=").toTypedArray()
                    var key: String? = null
                    if (keyValue.isNotEmpty()) {
                        key = Uri.decode(keyValue[0])
                    }
                    var value: String? = null
                    if (keyValue.size >= 2) {
                        value = Uri.decode(keyValue[1])
                    }
                    // Pairs with no '=' (value null) or with an empty key are dropped, and a
                    // repeated key is skipped. For example, 'id=42&id=7&flag' gives {id=42}.
                    if (SDKUiUtils.isNotEmpty(key) && !map.containsKey(key) &&
                        value != null
                    ) {
                        map[key!!] = value
                    }
                }
            }
            return map
        }

        /**
         * Compares case-sensitively with ==, so 'Join' matches nothing. The first entry in
         * declaration order whose description equals path wins, and null means the path is
         * unknown.
         */
        fun parseDeeplink(
            context: Context,
            path: String,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder? {
            for (deeplink in Deeplink.values()) {
                if (path == deeplink.description) {
                    return deeplink.intent(context, bundle, notificationId)
                }
            }
            return null
        }

        /**
         * A null URI, or one with no query, yields an empty Bundle. Otherwise each decoded pair
         * becomes a string extra; for example, '?room=ab%20c' gives room='ab c'.
         */
        fun parseOptions(uri: Uri?): Bundle {
            val bundle = Bundle()
            val queryParameters = uri?.let { getQueryParameters(it) } ?: return bundle
            for (key in queryParameters.keys) {
                bundle.putString(key, queryParameters[key])
            }
            return bundle
        }
    }
}
