/*
 * Lists the five board styles and, for each one, the drawable, colour and layout resource ids used
 * to draw it. The chosen style is kept in preferences as its numeric id. Every entry overrides the
 * same abstract getters, so code holding a BoardType can read its resources without branching on
 * which entry it is. The companion indexes entries by id, which lets selectedBoardType turn the
 * stored number back into an entry and lets setSelectedBoardType store an entry's number.
 */
package com.selrivio.selvono.model

import res.ColorIds
import res.DrawableRes
import res.LayoutIds

import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.PreferenceDao

/**
 * The id is what gets stored and looked up, and the description is the display label. The ids 1 to
 * 5 must stay distinct, because the lookup map keeps only the last entry written for a repeated
 * id.
 */
enum class BoardType(private val id: Int, private val description: String) {
    BOARD1(1, "BOARD 1") {
        override val background: Int get() {
            return DrawableRes.board1Background
        }

        override val boardColor: Int get() = ColorIds.board1Color

        override val borderTop: Int get() = DrawableRes.board1BorderTop

        override val borderTopSmall: Int get() = DrawableRes.board1BorderTopSmall

        override val borderSide: Int get() = DrawableRes.board1BorderSide

        // fieldArea is a function while the other resources are properties, so callers invoke it
        // with parentheses; like them, it returns a fixed drawable id.
        override fun fieldArea(): Int = DrawableRes.board1FieldArea

        override val path: Int get() = LayoutIds.board1Path
    },

    BOARD2(2, "BOARD 2") {
        override val background: Int get() {
            return DrawableRes.board2Background
        }

        override val boardColor: Int get() = ColorIds.board2Color

        override val borderTop: Int get() = DrawableRes.board2BorderTop

        override val borderTopSmall: Int get() = DrawableRes.board2BorderTopSmall

        override val borderSide: Int get() = DrawableRes.board2BorderSide

        override fun fieldArea(): Int = DrawableRes.board2FieldArea

        override val path: Int get() = LayoutIds.board2Path
    },

    BOARD3(3, "BOARD 3") {
        override val background: Int get() {
            return DrawableRes.board3Background
        }

        override val boardColor: Int get() = ColorIds.board3Color

        override val borderTop: Int get() = DrawableRes.board3BorderTop

        override val borderTopSmall: Int get() = DrawableRes.board3BorderTopSmall

        override val borderSide: Int get() = DrawableRes.board3BorderSide

        override fun fieldArea(): Int = DrawableRes.board3FieldArea

        override val path: Int get() = LayoutIds.board3Path
    },

    BOARD4(4, "BOARD 4") {
        override val background: Int get() {
            return DrawableRes.board4Background
        }

        override val boardColor: Int get() = ColorIds.board4Color

        override val borderTop: Int get() = DrawableRes.board4BorderTop

        override val borderTopSmall: Int get() = DrawableRes.board4BorderTopSmall

        override val borderSide: Int get() = DrawableRes.board4BorderSide

        override fun fieldArea(): Int = DrawableRes.board4FieldArea

        override val path: Int get() = LayoutIds.board4Path
    },

    BOARD5(5, "BOARD 5") {
        override val background: Int get() {
            return DrawableRes.board5Background
        }

        override val boardColor: Int get() = ColorIds.board5Color

        override val borderTop: Int get() = DrawableRes.board5BorderTop

        override val borderTopSmall: Int get() = DrawableRes.board5BorderTopSmall

        override val borderSide: Int get() = DrawableRes.board5BorderSide

        override fun fieldArea(): Int = DrawableRes.board5FieldArea

        override val path: Int get() = LayoutIds.board5Path
    };

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    abstract val background: Int

    abstract val boardColor: Int

    abstract val borderTop: Int

    abstract val borderTopSmall: Int

    abstract val borderSide: Int

    abstract fun fieldArea(): Int

    abstract val path: Int

    companion object {
        /**
         * Filled once by the init block below, keyed by entry id.
         */
        private val boards = HashMap<Int,BoardType>()

        /**
         * Enum entries are created before the companion initialises, so values() here returns all
         * five.
         */
        init {
            for (board in BoardType.values()) {
                boards[board.id] = board
            }
        }

        /**
         * Builds a new array on each call, in BOARD1 to BOARD5 order, so a caller changing it does
         * not affect other callers.
         */
        fun boards():Array<BoardType> {
            return arrayOf(BOARD1, BOARD2, BOARD3, BOARD4, BOARD5)
        }

        /**
         * Returns null when no entry has the id, for example 0 or 6.
         */
        fun valueOf(id:Int): BoardType?{
            return boards[id]
        }

        /**
         * Falls back to BOARD1's id when nothing is stored. A stored 3 yields BOARD3, while a
         * stored number with no entry makes the !! throw a NullPointerException.
         */
        fun selectedBoardType(): BoardType{
            val id = PreferenceDao.readInt(SelriVioApplication.getInstance(), "PREF_SELECTED_BOARD_TYPE", BOARD1.id())
            return valueOf(id)!!
        }

        /**
         * Stores only the id, under the same key that selectedBoardType reads, so the two key
         * strings must stay equal.
         */
        fun setSelectedBoardType(boardType: BoardType){
            PreferenceDao.writeInt(SelriVioApplication.getInstance(), "PREF_SELECTED_BOARD_TYPE", boardType.id())
        }
    }

}
