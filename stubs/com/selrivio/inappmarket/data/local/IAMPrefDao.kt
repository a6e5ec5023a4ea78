// Stand-in for the maker's in-app market SDK object IAMPrefDao: the store's own preferences.
package com.selrivio.inappmarket.data.local

import android.content.Context
import android.content.SharedPreferences

object IAMPrefDao {
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("selrivio_iam_prefs", Context.MODE_PRIVATE)

    fun getBooleanValue(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setBooleanValue(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun getStringValue(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setStringValue(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }
}
