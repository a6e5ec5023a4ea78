/*
 * Pairs each setting kind with a numeric id and a label, and finds a kind by id through a table
 * filled from all constants.
 */
package com.selrivio.selvono.model.setting

enum class SettingType(private val id: Int, private val description: String) {
    SOUND(1, "Sound");

    fun id() = id
    fun description() = description

    companion object {
        private val settings = HashMap<Int, SettingType>()

        init {
            for (value in SettingType.values()) {
                settings[value.id] = value
            }
        }

        /**
         * Yields null when no constant has the given id; only 1 is mapped.
         */
        fun valueOf(id: Int) = settings[id]
    }
}
