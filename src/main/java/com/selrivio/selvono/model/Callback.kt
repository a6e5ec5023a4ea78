/*
 * A single-method fun interface, so a Kotlin lambda can stand for it.
 */
package com.selrivio.selvono.model

/**
 * A result handed back by popups, animations and push tasks; the params are up to the caller.
 */
fun interface Callback {
    fun call(vararg params: Any?)
}
