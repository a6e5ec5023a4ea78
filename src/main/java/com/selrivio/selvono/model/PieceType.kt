/*
 * Maps each of five piece styles to the drawable and color resource ids for the red and yellow
 * sides, and records which style the user has selected. Lookup by id goes through a map that the
 * companion fills once, on first access, from pieces(). selectedPieceType reads the stored int
 * under a fixed preference key, falling back to PIECE1's id, and resolves it through valueOf;
 * setSelectedPieceType writes an entry's id under that same key.
 */
package com.selrivio.selvono.model

import res.ColorIds
import res.DrawableRes
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.PreferenceDao

/**
 * The id is both the stored preference value and the lookup-map key, so ids must stay distinct; a
 * repeated id would leave only the later entry reachable through valueOf.
 */
enum class PieceType(@get:JvmName("id") val id: Int, @get:JvmName("description") val description:String) {
    PIECE1(id = 1, description = "PIECE1"){
        override fun redPiece(): Int {
            return DrawableRes.piece1_red
        }
        override fun redColor(): Int {
            return ColorIds.piece1_red
        }
        override fun canonRed(): Int {
            return DrawableRes.piece1_canon_red
        }
        override fun yellowPiece(): Int {
            return DrawableRes.piece1_yellow
        }
        override fun yellowColor(): Int {
            return ColorIds.piece1_yellow
        }
        override fun canonYellow(): Int {
            return DrawableRes.piece1_canon_yellow
        }
    },
    PIECE2(id = 2, description = "PIECE 2"){
        override fun redPiece(): Int {
            return DrawableRes.piece2_red
        }
        override fun redColor(): Int {
            return ColorIds.piece2_red
        }
        override fun canonRed(): Int {
            return DrawableRes.piece2_canon_red
        }
        override fun yellowPiece(): Int {
            return DrawableRes.piece2_yellow
        }
        override fun yellowColor(): Int {
            return ColorIds.piece2_yellow
        }
        override fun canonYellow(): Int {
            return DrawableRes.piece2_canon_yellow
        }
    },
    PIECE3(id = 3, description = "PIECE 3"){
        override fun redPiece(): Int {
            return DrawableRes.piece3_red
        }
        override fun redColor(): Int {
            return ColorIds.piece3_red
        }
        override fun canonRed(): Int {
            return DrawableRes.piece3_canon_red
        }
        override fun yellowPiece(): Int {
            return DrawableRes.piece3_yellow
        }
        override fun yellowColor(): Int {
            return ColorIds.piece3_yellow
        }
        override fun canonYellow(): Int {
            return DrawableRes.piece3_canon_yellow
        }
    },
    PIECE4(id = 4, description = "PIECE 4"){
        override fun redPiece(): Int {
            return DrawableRes.piece4_red
        }
        override fun redColor(): Int {
            return ColorIds.piece4_red
        }
        override fun canonRed(): Int {
            return DrawableRes.piece4_canon_red
        }
        override fun yellowPiece(): Int {
            return DrawableRes.piece4_yellow
        }
        override fun yellowColor(): Int {
            return ColorIds.piece4_yellow
        }
        override fun canonYellow(): Int {
            return DrawableRes.piece4_canon_yellow
        }
    },
    PIECE5(id = 5, description = "PIECE 5"){
        override fun redPiece(): Int {
            return DrawableRes.piece5_red
        }
        override fun redColor(): Int {
            return ColorIds.piece5_red
        }
        override fun canonRed(): Int {
            return DrawableRes.piece5_canon_red
        }
        override fun yellowPiece(): Int {
            return DrawableRes.piece5_yellow
        }
        override fun yellowColor(): Int {
            return ColorIds.piece5_yellow
        }
        override fun canonYellow(): Int {
            return DrawableRes.piece5_canon_yellow
        }
    };

    /**
     * Every entry must supply all six ids: a piece drawable, a color and a canon drawable for each
     * of the red and yellow sides.
     */
    abstract fun redPiece(): Int
    abstract fun redColor(): Int
    abstract fun canonRed(): Int
    abstract fun yellowPiece(): Int
    abstract fun yellowColor(): Int
    abstract fun canonYellow(): Int


    companion object {
        /**
         * Filled by the init block below and only read afterwards.
         */
        private val pieces = hashMapOf<Int, PieceType>()

        init {
            pieces().forEach {
                pieces[it.id] = it
            }
        }

        /**
         * Builds a new array on each call. Any entry added to the enum but not listed here is
         * never put in the map, so valueOf cannot find it.
         */
        fun pieces(): Array<PieceType> {
            return arrayOf(
                PIECE1,
                PIECE2,
                PIECE3,
                PIECE4,
                PIECE5
            )
        }

        /**
         * Returns null for an id that matches no entry, for example 0 or 6.
         */
        fun valueOf(id: Int) = pieces[id]

        /**
         * With nothing stored, the default 1 resolves to PIECE1. A stored id that matches no entry
         * makes the !! throw a NullPointerException.
         */
        fun selectedPieceType(): PieceType {
            return valueOf(
                PreferenceDao.readInt(
                    SelriVioApplication.getInstance(),
                    "PREF_SELECTED_PIECE_TYPE",
                    PIECE1.id
                )
            )!!
        }

        /**
         * Stores only the id, so the next selectedPieceType call maps it back to this entry.
         */
        fun setSelectedPieceType(pieceType: PieceType) {
            PreferenceDao.writeInt(
                SelriVioApplication.getInstance(),
                "PREF_SELECTED_PIECE_TYPE",
                pieceType.id
            )
        }
    }
}
