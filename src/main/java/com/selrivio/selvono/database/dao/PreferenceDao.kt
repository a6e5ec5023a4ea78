/*
 * Wraps one private SharedPreferences file, named by TABLE_NAME, with typed read and write helpers
 * that catch and log every exception instead of throwing. Writes use apply(), which updates memory
 * at once and saves to disk in the background, while clearAll uses commit() and waits for the
 * write. Reads fall back to a default when a key is missing.
 */
package com.selrivio.selvono.database.dao

import android.content.Context

import com.selrivio.selvono.SelriVioApplication
import app.ui.ErrorLogger

object PreferenceDao {
    private const val TABLE_NAME = "pref_table"

    fun writeInt(context: Context, key: String, value: Int) {
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE).edit()
            pref.putInt(key, value).apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
    }

    /**
     * A missing key returns defaultValue. If getInt throws, for example a ClassCastException
     * because the key holds a non-int value, the method logs it and returns 0 instead of
     * defaultValue.
     */
    fun readInt(context: Context, key: String, defaultValue: Int): Int {
        var value = 0
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
            value = pref.getInt(key, defaultValue)
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
        return value
    }

    fun writeLong(context: Context, key: String, value: Long) {
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE).edit()
            pref.putLong(key, value).apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
    }

    /**
     * A missing key and a logged exception both give 0.
     */
    fun readLong(context: Context, key: String): Long {
        var value: Long = 0
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
            value = pref.getLong(key, 0)
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }

        return value
    }

    fun writeBoolean(context: Context, key: String, value: Boolean) {
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE).edit()
            pref.putBoolean(key, value).apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
    }

    /**
     * Missing keys read as false.
     */
    fun readBoolean(context: Context, key: String): Boolean {
        return readBooleanOrDefault(context, key, false)
    }

    /**
     * Unlike readInt, an exception here still returns def, because value starts at def.
     */
    fun readBooleanOrDefault(context: Context, key: String, def: Boolean): Boolean {
        var value = def
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
            value = pref.getBoolean(key, def)
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }

        return value
    }

    /**
     * Takes its context from SelriVioApplication.getInstance() instead of a parameter. It removes
     * every key in the file, including those written by all the other methods here.
     */
    fun clearAll() {
        try {
            val context = SelriVioApplication.getInstance()
            val pref =
                context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.clear().commit()
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
    }

    /**
     * Passing null removes the key, so a later readString returns "".
     */
    fun writeString(context: Context, key: String, value: String?) {
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE).edit()
            pref.putString(key, value).apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
    }

    /**
     * A missing key and a logged exception both give an empty string.
     */
    fun readString(context: Context, key: String): String? {
        var value: String? = ""
        try {
            val pref = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
            value = pref.getString(key, "")
        } catch (e: Exception) {
            ErrorLogger.logException(PreferenceDao::class.java.simpleName, e)
        }
        return value
    }
}
