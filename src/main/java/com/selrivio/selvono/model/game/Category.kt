/*
 * Holds one category record. It has a no-arg constructor and mutable properties for the Firebase
 * database mapper, plus a Builder for building one in code. The status enum is marked with
 * @Exclude and reaches the mapper as the int statusId. imageUrl is excluded on both getter and
 * setter, so it is neither read from nor written to the database. Builder.build passes the builder
 * to the secondary constructor, which copies every field across.
 */
package com.selrivio.selvono.model.game

import com.google.firebase.database.Exclude

class Category {

    var id:String? = null

    var title:String? = null

    var description:String? = null

    @Exclude
    var status = CategoryStatus.ACTIVE

    /**
     * The getter returns status.id. The setter resolves the id through CategoryStatus.valueOf, so
     * any value other than 1 or 2, for example 3, throws.
     */
    var statusId:Int
    get() {return status.id}
    set(id) { status = CategoryStatus.valueOf(id)
    }

    var startColor:String? = null

    var endColor:String? = null

    var imageKey:String? = null

    var minAppVersion:Int = 0

    var lastModificationTime:Long = 0

    @get:Exclude @set:Exclude
    var imageUrl:String? = null

    /**
     * Leaves every field at its default: status ACTIVE, minAppVersion 0 and the strings null.
     */
    constructor()

    constructor(b: Builder) {

        id = b.id
        title =b.title
        description = b.description
        status = b.status
        startColor = b.startColor
        endColor = b.endColor
        imageKey =b.imageKey
        minAppVersion = b.minAppVersion
        lastModificationTime = b.lastModificationTime
        imageUrl = b.imageUrl
    }

    /**
     * Defaults match those of Category, so a field left unset ends up with the same value that the
     * no-arg constructor gives.
     */
    class Builder(){
        var id:String? = null
        var title:String? = null
        var description:String? = null
        var status = CategoryStatus.ACTIVE
        var lastModificationTime:Long = 0
        var startColor:String? = null
        var endColor:String? = null
        var imageKey:String? = null
        var minAppVersion:Int = 0
        var imageUrl:String? =null

        /**
         * Each setter returns the builder through apply, so calls can be chained before build().
         */
        fun id(id:String?) = apply { this.id = id }
        fun title(title:String?) = apply { this.title = title }
        fun description(description:String?) = apply { this.description = description }
        fun status(status: CategoryStatus) = apply { this.status = status }
        fun startColor(startColor:String?) = apply { this.startColor = startColor }
        fun endColor(endColor:String?) = apply { this.endColor = endColor }
        fun imageKey(imageKey:String?) = apply { this.imageKey = imageKey }
        fun minAppVersion(minAppVersion:Int) = apply { this.minAppVersion = minAppVersion }
        fun lastModificationTime(lastModificationTime:Long) = apply { this.lastModificationTime = lastModificationTime }
        fun imageUrl(imageUrl:String?) = apply { this.imageUrl = imageUrl }
        fun build() = Category(this)

    }
}
