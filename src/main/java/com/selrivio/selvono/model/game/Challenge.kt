/*
 * Holds one challenge record for the Firebase database mapper, with a Builder that carries the
 * same fields and defaults. The played moves are kept out of direct mapping and cross the database
 * as the JSON string movesStr, encoded and decoded by Gson against listType. Status is likewise
 * carried as its int statusId. ChallengeStatus.valueOf turns that int back into a status.
 */
package com.selrivio.selvono.model.game

import com.selrivio.selvono.model.ChallengeStatus
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import com.google.firebase.database.Exclude
import com.google.gson.Gson

class Challenge {

    var id: String? = null

    var title: String? = null

    var description: String? = null

    var categoryId: String? = null

    var priority: Int = 0

    var maxMoves: Int = 0

    var imageKey: String? = null

    @get:Exclude @set:Exclude
    var imageUrl: String? = null

    var date: Long = 0

    @get:Exclude @set:Exclude
    var playedMoves = arrayListOf<Piece>();

    /**
     * Each read serializes the current playedMoves with a new Gson, so an empty list yields "[]".
     * Each write replaces playedMoves with a newly parsed list. A string that decodes to JSON null
     * makes the cast to the non-null list type throw.
     */
    var movesStr:String
        get() {return Gson().toJson(playedMoves, listType)}
        set(movesStr) { playedMoves = Gson().fromJson<ArrayList<Piece>>(movesStr, listType) as ArrayList<Piece>
        }

    @get:Exclude
    val listType: Type = object : TypeToken<ArrayList<Piece>>() {}.type

    /**
     * Starts at 1 here and in the Builder.
     */
    var difficultyLevel = 1

    @get:Exclude @set:Exclude
    var status = ChallengeStatus.ACTIVE

    /**
     * The getter returns status.id(), and the setter replaces status with the result of
     * ChallengeStatus.valueOf.
     */
    var statusId:Int
        get() {return status.id()}
        set(id) { status = ChallengeStatus.valueOf(id)
        }

    var lastModificationTime:Long = 0

    constructor()

    constructor(b: Builder) {

        id = b.id
        title =b.title
        description = b.description
        categoryId = b.categoryId
        priority = b.priority
        maxMoves = b.maxMoves
        imageKey =b.imageKey
        // Copies the reference, not the contents, so the challenge and the builder share one list,
        // and changes made through either show in both.
        playedMoves = b.playedMoves
        status = b.status
        difficultyLevel = b.difficultyLevel
        date = b.date
        lastModificationTime = b.lastModificationTime
        imageUrl = b.imageUrl
    }

    /**
     * Defaults mirror those of Challenge, including ACTIVE status and difficulty 1.
     */
    class Builder(){
        var id:String? = null
        var title:String? = null
        var description:String? = null
        var categoryId:String? = null
        var priority:Int = 0
        var maxMoves:Int = 0
        var imageKey:String?=null
        var imageUrl:String?=null
        var playedMoves = arrayListOf<Piece>()
        var status = ChallengeStatus.ACTIVE
        var difficultyLevel = 1
        var date: Long = 0
        var lastModificationTime:Long = 0

        fun id(id:String?) = apply { this.id = id }
        fun title(title:String?) = apply { this.title = title }
        fun description(description:String?) = apply { this.description = description }
        fun categoryId(categoryId:String?) = apply { this.categoryId = categoryId }
        fun priority(priority:Int) = apply { this.priority = priority }
        fun maxMoves(maxMoves:Int) = apply { this.maxMoves = maxMoves }
        fun imageKey(imageKey:String?) = apply { this.imageKey = imageKey }
        fun playedMoves(playedMoves:ArrayList<Piece>) = apply { this.playedMoves = playedMoves }
        fun status(status: ChallengeStatus) = apply { this.status = status }
        fun difficultyLevel(difficultyLevel: Int) = apply { this.difficultyLevel = difficultyLevel }
        fun date(date: Long) = apply { this.date = date }
        fun lastModificationTime(lastModificationTime: Long) = apply { this.lastModificationTime = lastModificationTime }
        fun imageUrl(imageUrl:String?) = apply { this.imageUrl = imageUrl }
        fun build() = Challenge(this)
    }
}
