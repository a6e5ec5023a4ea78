/*
 * Names the four challenge states, each with a numeric id and a display label, and maps an id back
 * to its state.
 */
package com.selrivio.selvono.model

enum class ChallengeStatus(private val id: Int, private val description: String) {
    ACTIVE(1, "Active"),
    INACTIVE(2, "Inactive"),
    NEW(3, "New"), REVIEWED(4, "Reviewed");

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val statusMap = HashMap<Int, ChallengeStatus>()

        init {
            for (status in ChallengeStatus.values()) {
                statusMap[status.id] = status
            }
        }

        /**
         * This never returns null: an id outside 1 to 4 makes the !! throw a NullPointerException.
         */
        fun valueOf(id: Int): ChallengeStatus {
            return statusMap[id]!!
        }
    }
}
