/*
 * Builds asset folder prefixes ending in a slash, e.g. "hd" gives "category_images/hd/".
 */
package app.ui

object ImagePaths {
    fun challengeImagePath(resolution: String): String {
        return "challenge_images/$resolution/"
    }

    fun categoryImagePath(resolution: String): String {
        return "category_images/$resolution/"
    }
}
