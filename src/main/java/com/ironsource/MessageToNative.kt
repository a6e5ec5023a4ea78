/*
 * Parses a JSON string into an ad message that carries an ad id, a command name and optional
 * parameters.
 */
package com.ironsource

import org.json.JSONException
import org.json.JSONObject

data class MessageToNative(
    val adId: String,
    val command: String,
    val params: JSONObject?
) {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun a(jsonStr: String): MessageToNative {
            // getString throws JSONException when adId or command is absent, while optJSONObject
            // yields null params when "params" is missing or not an object.
            val jsonObject = JSONObject(jsonStr)
            val messageToNative = MessageToNative(
                adId = jsonObject.getString("adId"),
                command = jsonObject.getString("command"),
                params = jsonObject.optJSONObject("params")
            )
            return messageToNative
        }
    }
}
