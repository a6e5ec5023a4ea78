/*
 * Starts with another extras object's entries, then stores values by key and reads them back
 * unchecked.
 */
package R

class MutableExtras : CreationExtras {

    constructor(initialExtras: CreationExtras = Empty) {
        this.map.putAll(initialExtras.map)
    }

    fun <T> set(key: Key<T>, t: T?) {
        this.map[key] = t
    }

    override operator fun <T> get(key: Key<T>): T? {
        return this.map[key] as T?
    }
}
