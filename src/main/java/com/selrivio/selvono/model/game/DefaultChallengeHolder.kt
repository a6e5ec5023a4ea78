/*
 * Holds two lists that stay null until something assigns them, so readers must handle null.
 */
package com.selrivio.selvono.model.game

/**
 * The categories and challenges shipped in assets/default_challenges.txt, read once by
 * LauncherActivity.
 */
class DefaultChallengeHolder {

    var categories: List<Category>? = null

    var challenges: List<Challenge>? = null
}
