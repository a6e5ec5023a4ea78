/*
 * Layout resource ids under the names the rest of the code uses, for passing to
 * LayoutInflater.inflate or setContentView. Each field reads one generated R.layout id, so
 * renaming or deleting a layout file breaks compilation here rather than at the call sites. Four
 * fields keep the snake_case form of their file names; the rest are camelCase.
 */
package res;

import com.selrivio.selvono.R;

/**
 * Layout resources under the names the code uses; each hands on to the layout file named as the
 * member in snake_case.
 */
public final class LayoutIds {
  public static final int activityChallengePlay = R.layout.activity_challenge_play;
  public static final int activityLauncher = R.layout.activity_launcher;
  /**
   * Five board path layouts, board1Path to board5Path; a sixth board needs both a layout file and
   * a field here.
   */
  public static final int board1Path = R.layout.board1_path;
  public static final int board2Path = R.layout.board2_path;
  public static final int board3Path = R.layout.board3_path;
  public static final int board4Path = R.layout.board4_path;
  public static final int board5Path = R.layout.board5_path;
  public static final int boardPieceSelector = R.layout.board_piece_selector;
  /**
   * Chat rows use two layouts, one for received messages and one for sent ones.
   */
  public static final int chatItemReceived = R.layout.chat_item_received;
  public static final int chatItemSent = R.layout.chat_item_sent;
  public static final int coordinatorScreen = R.layout.coordinator_screen;
  public static final int dialogPause = R.layout.dialog_pause;
  public static final int layoutUndoPiece = R.layout.layout_undo_piece;
  public static final int layoutWinPopup = R.layout.layout_win_popup;
  public static final int moreGamesPopup = R.layout.more_games_popup;
  /**
   * One layout per piece side, red and yellow.
   */
  public static final int pieceRed = R.layout.piece_red;
  public static final int pieceYellow = R.layout.piece_yellow;
  public static final int popup_first_turn = R.layout.popup_first_turn;
  public static final int popup_reward_video = R.layout.popup_reward_video;
  public static final int popup_undo_reward = R.layout.popup_undo_reward;
  public static final int ratePopup = R.layout.rate_popup;
  public static final int recyclerScreen = R.layout.recycler_screen;
  public static final int tossResultPopup = R.layout.toss_result_popup;
  public static final int undo_highlight = R.layout.undo_highlight;
  public static final int waitingForOpponent = R.layout.waiting_for_opponent;
}
