// Stand-in for the maker's SDK interface com.selrivio.sdk.callback.GamePlayCallback: events of one online game.
package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKGameResultMethod;

public interface GamePlayCallback {
    void onChatMessageReceived(String chat);

    void onEmojiReceived(EmojiChat chat);

    /** The player picked an item in the quick-chat view; the app shows it and sends it. */
    void onEmojiSent(EmojiChat emojiChat);

    void onError();

    void onMoveReceived(String message);

    void onNetworkLost();

    /** Milliseconds left for the player whose turn it is. */
    void onTick(long time);

    void opponentLeft();

    void opponentReady();

    /** The player's own time ran out: the SDK has left the game for them. */
    void quitGame();

    void onDrawRequestDeclined();

    void onDrawRequestReceived(SDKGameResultMethod method);

    void onMoveSent();
}
