/*
 * Singleton object; rows and columns are read-only and never change.
 */
package app.board

/**
 * The board's size: 6 rows, counted from the bottom, and 7 columns.
 */
object BoardSizeProvider {
    val rows = 6
    val columns = 7
}
