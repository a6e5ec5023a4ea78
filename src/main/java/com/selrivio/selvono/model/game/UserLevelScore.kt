/*
 * Tracks one level's progress across three difficulties: for each difficulty an unlock flag, win,
 * draw and loss counts, and a rating, all in private fields. Every accessor takes a difficulty
 * code and switches on it. The code 1 selects the e fields, 2 the m fields, and any other value,
 * including 0, 3 or a negative number, selects the h fields. A second constructor builds a new
 * record from a local and a remote copy instead of changing either one.
 */
package com.selrivio.selvono.model.game

class UserLevelScore {

    private var hUnlock = false
    private var mUnlock = false
    private var eUnlock = false

    /**
     * levelId is the only public field; the counters and ratings are reachable only through the
     * difficulty-keyed accessors.
     */
    var levelId = 0
    private var eWCnt = 0
    private var mWCnt = 0
    private var hWCnt = 0
    private var eDCnt = 0
    private var mDCnt = 0
    private var hDCnt = 0
    private var eLCnt = 0
    private var mLCnt = 0
    private var hLCnt = 0
    private var eRating = 0
    private var mRating = 0
    private var hRating = 0

    /**
     * An unknown difficulty does not fail; for example, isUnlocked(7) returns hUnlock.
     */
    fun isUnlocked(difficulty: Int): Boolean = when (difficulty) {
        1 -> eUnlock
        2 -> mUnlock
        else -> hUnlock
    }

    /**
     * The setters use the same mapping as the getters, so setUnlocked(3, true) and setUnlocked(0,
     * true) both write hUnlock.
     */
    fun setUnlocked(difficulty: Int, unlock: Boolean) {
        when (difficulty) {
            1 -> eUnlock = unlock
            2 -> mUnlock = unlock
            else -> hUnlock = unlock
        }
    }

    /**
     * The count and rating accessors below follow the same 1, 2, otherwise mapping, so each getter
     * reads exactly the slot its matching setter writes.
     */
    fun getWinCount(difficulty: Int): Int = when (difficulty) {
        1 -> eWCnt
        2 -> mWCnt
        else -> hWCnt
    }

    fun setWinCount(difficulty: Int, winCount: Int) {
        when (difficulty) {
            1 -> eWCnt = winCount
            2 -> mWCnt = winCount
            else -> hWCnt = winCount
        }
    }

    fun getDrawCount(difficulty: Int): Int = when (difficulty) {
        1 -> eDCnt
        2 -> mDCnt
        else -> hDCnt
    }

    fun setDrawCount(difficulty: Int, drawCount: Int) {
        when (difficulty) {
            1 -> eDCnt = drawCount
            2 -> mDCnt = drawCount
            else -> hDCnt = drawCount
        }
    }

    fun getLoseCount(difficulty: Int): Int = when (difficulty) {
        1 -> eLCnt
        2 -> mLCnt
        else -> hLCnt
    }

    fun setLoseCount(difficulty: Int, loseCount: Int) {
        when (difficulty) {
            1 -> eLCnt = loseCount
            2 -> mLCnt = loseCount
            else -> hLCnt = loseCount
        }
    }

    fun getRating(difficulty: Int): Int = when (difficulty) {
        1 -> eRating
        2 -> mRating
        else -> hRating
    }

    fun setRating(difficulty: Int, rating: Int) {
        when (difficulty) {
            1 -> eRating = rating
            2 -> mRating = rating
            else -> hRating = rating
        }
    }

    /**
     * All flags start false and all counts and ratings start at zero.
     */
    constructor()

    // Merges two scores: an unlock on either side counts, and each count and rating keeps the higher value
    constructor(localScore: UserLevelScore, remoteScore: UserLevelScore) {
        // The level id is taken from localScore alone; the remote id is neither compared nor
        // checked.
        levelId = localScore.levelId
        eUnlock = localScore.eUnlock || remoteScore.eUnlock
        mUnlock = localScore.mUnlock || remoteScore.mUnlock
        hUnlock = localScore.hUnlock || remoteScore.hUnlock
        // On a tie the remote value is taken, which is the same number; for example, local 4
        // against remote 7 gives 7, and 7 against 4 keeps 7.
        eWCnt =
            if (localScore.eWCnt > remoteScore.eWCnt) localScore.eWCnt else remoteScore.eWCnt
        mWCnt =
            if (localScore.mWCnt > remoteScore.mWCnt) localScore.mWCnt else remoteScore.mWCnt
        hWCnt =
            if (localScore.hWCnt > remoteScore.hWCnt) localScore.hWCnt else remoteScore.hWCnt
        eDCnt =
            if (localScore.eDCnt > remoteScore.eDCnt) localScore.eDCnt else remoteScore.eDCnt
        mDCnt =
            if (localScore.mDCnt > remoteScore.mDCnt) localScore.mDCnt else remoteScore.mDCnt
        hDCnt =
            if (localScore.hDCnt > remoteScore.hDCnt) localScore.hDCnt else remoteScore.hDCnt
        eLCnt =
            if (localScore.eLCnt > remoteScore.eLCnt) localScore.eLCnt else remoteScore.eLCnt
        mLCnt =
            if (localScore.mLCnt > remoteScore.mLCnt) localScore.mLCnt else remoteScore.mLCnt
        hLCnt =
            if (localScore.hLCnt > remoteScore.hLCnt) localScore.hLCnt else remoteScore.hLCnt
        eRating =
            if (localScore.eRating > remoteScore.eRating) localScore.eRating else remoteScore.eRating
        mRating =
            if (localScore.mRating > remoteScore.mRating) localScore.mRating else remoteScore.mRating
        hRating =
            if (localScore.hRating > remoteScore.hRating) localScore.hRating else remoteScore.hRating
    }
}
