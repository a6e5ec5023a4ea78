// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.EmojiChat: one quick-chat item of an online game.
package com.selrivio.sdk.entity;

/**
 * A quick-chat item. Type 1 would be an image (drawable), type 2 is text; the stand-in offers text
 * items only. description() is what goes over the chat channel: the receiving SDK matches it
 * against its own list and reports an emoji, any other text as a chat message.
 */
public class EmojiChat {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    private static final EmojiChat[] QUICK_CHATS = {
            new EmojiChat(1, "\uD83D\uDE00"), new EmojiChat(2, "\uD83D\uDE02"),
            new EmojiChat(3, "\uD83D\uDE2E"), new EmojiChat(4, "\uD83D\uDE22"),
            new EmojiChat(5, "\uD83D\uDC4D"), new EmojiChat(6, "Good game!"),
            new EmojiChat(7, "Well played"), new EmojiChat(8, "Your turn"),
    };

    private final int id;
    private final String chat;

    private EmojiChat(int id, String chat) {
        this.id = id;
        this.chat = chat;
    }

    public static EmojiChat[] quickChats() {
        return QUICK_CHATS.clone();
    }

    /** The quick-chat item sent as this description, or null for free text. */
    public static EmojiChat fromDescription(String description) {
        for (EmojiChat emoji : QUICK_CHATS) {
            if (emoji.description().equals(description)) return emoji;
        }
        return null;
    }

    public int id() { return id; }
    public int type() { return TYPE_TEXT; }
    public int drawable() { return 0; }
    public String chat() { return chat; }
    public String description() { return chat; }
}
