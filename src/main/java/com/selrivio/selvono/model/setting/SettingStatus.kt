/*
 * Maps each on/off setting state to a numeric id and back. The companion fills a lookup table from
 * every constant when first used, and each constant answers isOn() itself.
 */
package com.selrivio.selvono.model.setting

enum class SettingStatus(private val id: Int, private val description: String) {
    ON(1, "ON") {
        override fun isOn() = true
    },
    OFF(2, "OFF") {
        override fun isOn() = false
    };

    abstract fun isOn(): Boolean
    fun id() = id
    fun description() = description

    companion object {
        private val statuses = HashMap<Int, SettingStatus>()

        init {
            for (value in values()) {
                statuses[value.id] = value
            }
        }

        /**
         * Returns null for any id other than 1 or 2.
         */
        fun valueOf(id: Int) = statuses[id]
    }
}
