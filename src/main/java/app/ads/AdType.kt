/*
 * Four ad formats; reordering the entries changes their ordinal values.
 */
package app.ads

enum class AdType {
    INTERSTITIAL,
    REWARD,
    BANNER,
    APP_OPEN
}
