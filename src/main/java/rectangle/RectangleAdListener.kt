/*
 * Callback that RectangleAd runs when the user taps the popup's close button.
 */
package rectangle

interface RectangleAdListener {
    fun onDismiss()
}
