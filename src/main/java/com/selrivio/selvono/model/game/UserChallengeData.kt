/*
 * Holds a user's progress on one challenge: an unlock flag, win, loss and draw counts, winMoves, a
 * pending-upload flag and a last modification time. Instances come either from the no-argument
 * constructor, which leaves the defaults, or from Builder, whose chained setters gather the
 * values. build hands the builder to the secondary constructor, which copies every field. consume
 * merges another record into this one in place.
 */
package com.selrivio.selvono.model.game

class UserChallengeData {
    constructor()
    /**
     * All values are copied over, so changing the builder after build does not alter the built
     * object.
     */
    constructor(b: Builder) {
        id = b.id
        isUnlocked = b.isUnlocked
        winCount = b.winCount
        loseCount = b.loseCount
        drawCount = b.drawCount
        winMoves = b.winMoves
        upSyncPending = b.upSyncPending
        lastModificationTime = b.lastModificationTime
    }

    /**
     * Each counter keeps the larger value and the timestamp keeps the later one; id is left
     * untouched. For example, a winCount of 3 merged with 5 becomes 5, while 5 merged with 3 stays
     * 5.
     */
    fun consume(ch: UserChallengeData) {
        if (winCount < ch.winCount) winCount = ch.winCount
        if (loseCount < ch.loseCount) loseCount = ch.loseCount
        if (drawCount < ch.drawCount) drawCount = ch.drawCount
        if (winMoves < ch.winMoves) winMoves = ch.winMoves
        if (lastModificationTime < ch.lastModificationTime) lastModificationTime =
            ch.lastModificationTime
        // The flags are ORed, so once either side is pending or unlocked the result stays true; a
        // merge never clears them.
        upSyncPending = upSyncPending or ch.upSyncPending
        isUnlocked = isUnlocked or ch.isUnlocked
    }

    /**
     * Each setter returns the same builder so calls can be chained before build.
     */
    class Builder {
        var id: String? = null
        var isUnlocked = false
        var winCount = 0
        var loseCount = 0
        var drawCount = 0
        var winMoves = 0
        var upSyncPending = false
        var lastModificationTime: Long = 0

        fun id(id: String?): Builder {
            this.id = id
            return this
        }

        fun isUnlocked(unlocked: Boolean): Builder {
            isUnlocked = unlocked
            return this
        }

        fun winCount(winCount: Int): Builder {
            this.winCount = winCount
            return this
        }

        fun loseCount(loseCount: Int): Builder {
            this.loseCount = loseCount
            return this
        }

        fun drawCount(drawCount: Int): Builder {
            this.drawCount = drawCount
            return this
        }

        fun winMoves(winMoves: Int): Builder {
            this.winMoves = winMoves
            return this
        }

        fun upSyncPending(upSyncPending: Boolean): Builder {
            this.upSyncPending = upSyncPending
            return this
        }

        fun lastModificationTime(lastModificationTime: Long): Builder {
            this.lastModificationTime = lastModificationTime
            return this
        }

        fun build(): UserChallengeData {
            return UserChallengeData(this)
        }
    }

    var id: String? = null

    var isUnlocked = false

    var winCount = 0

    var loseCount = 0

    var drawCount = 0

    var winMoves = 0

    var upSyncPending = false

    var lastModificationTime: Long = 0
}
