/*
 * Pairs a user's email with the list of per-level scores; the no-argument constructor leaves both
 * null.
 */
package com.selrivio.selvono.model.game

class UserLevelData {
    var email: String? = null

    var levelScoreList: List<UserLevelScore>? = null

    constructor()
    constructor(
        email: String, levelScoreList: List<UserLevelScore>
    ) {
        this.email = email
        this.levelScoreList = levelScoreList
    }
}
