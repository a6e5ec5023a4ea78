/*
 * Defines two category states with ids 1 and 2. valueOf resolves an id through a map filled from
 * values() and throws for any other id.
 */
package com.selrivio.selvono.model.game

enum class CategoryStatus(@get:JvmName("id") val id:Int, @get:JvmName("description") val description:String) {

    ACTIVE(1, "Active"),
    INACTIVE(2, "Inactive");

    companion object {
        private val statusMap = hashMapOf<Int, CategoryStatus>()

        init {
            values().forEach { status ->
                statusMap[status.id] = status
            }
        }
        fun valueOf(id:Int) = statusMap[id]!!
    }
}
