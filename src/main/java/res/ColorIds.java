/*
 * Resource ids for the app's colours, gathered as plain ints so code can name them without
 * touching the generated R class. Each field holds an id, not an ARGB value, and must be resolved
 * through a Context or Resources getColor call before painting. Passing one straight to a method
 * that expects a colour compiles, but paints the wrong colour. The private constructor means the
 * class is never instantiated.
 */
package res;

import com.selrivio.selvono.R;

/** Colour resources, handed on to the generated R.color entries of the same name. */
public final class ColorIds {
  public static final int accent = R.color.accent;
  /**
   * Five board colours, numbered 1 to 5; a sixth board needs a new colour resource and a field
   * here.
   */
  public static final int board1Color = R.color.board1Color;
  public static final int board2Color = R.color.board2Color;
  public static final int board3Color = R.color.board3Color;
  public static final int board4Color = R.color.board4Color;
  public static final int board5Color = R.color.board5Color;
  public static final int bottom_sheet_input_hint = R.color.bottom_sheet_input_hint;
  public static final int button_text = R.color.button_text;
  public static final int colorOverlay = R.color.colorOverlay;
  public static final int count_highlight = R.color.count_highlight;
  /**
   * Text colours for the first three ranks.
   */
  public static final int first_rank_text = R.color.first_rank_text;
  public static final int overlayBackground = R.color.overlayBackground;
  /**
   * Pieces come in a red and a yellow colour for each number 1 to 5, ten ids in all.
   */
  public static final int piece1_red = R.color.piece1_red;
  public static final int piece1_yellow = R.color.piece1_yellow;
  public static final int piece2_red = R.color.piece2_red;
  public static final int piece2_yellow = R.color.piece2_yellow;
  public static final int piece3_red = R.color.piece3_red;
  public static final int piece3_yellow = R.color.piece3_yellow;
  public static final int piece4_red = R.color.piece4_red;
  public static final int piece4_yellow = R.color.piece4_yellow;
  public static final int piece5_red = R.color.piece5_red;
  public static final int piece5_yellow = R.color.piece5_yellow;
  public static final int popup_input_hint = R.color.popup_input_hint;
  public static final int primary_text = R.color.primary_text;
  public static final int progress_tint = R.color.progress_tint;
  public static final int result_overlay = R.color.result_overlay;
  public static final int score_highlight = R.color.score_highlight;
  public static final int second_rank_text = R.color.second_rank_text;
  public static final int third_rank_text = R.color.third_rank_text;

  private ColorIds() {
  }
}
