// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.SDKTheme: the app's colours, drawables and font for the SDK screens.
package com.selrivio.sdk.entity;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The look of the SDK screens. The Builder takes a drawable or colour resource id per element
 * (and the font); the getters are what the screens read. An element the app did not set is 0.
 */
public class SDKTheme {
    private final Map<String, Integer> ids;
    private final Typeface typeface;

    private SDKTheme(Map<String, Integer> ids, Typeface typeface) {
        this.ids = ids;
        this.typeface = typeface;
    }

    public int get(String element) {
        Integer id = ids.get(element);
        return id == null ? 0 : id;
    }

    public Typeface getTypeface() { return typeface; }
    /** Screen background (drawable). */
    public int getBg() { return get("screenBG"); }
    /** Background of the top bar and the cards (colour). */
    public int getPrimaryColor() { return get("iconBGColor"); }
    /** Borders between bars and cards (colour). */
    public int getCardBorderColor() { return get("tabDisabledTextColor"); }
    /** Close button (drawable). */
    public int getCloseBG() { return get("btnClose"); }
    public int getPrimaryTextColor() { return get("primaryTextColor"); }
    public int getSecondaryTextColor() { return get("containerListItemSecondaryTextColor"); }
    public int getPopupBG() { return get("popupBG"); }
    public int getPopupFG() { return get("popupFG"); }
    /** Background of the share card of a waiting room (drawable). */
    public int getSecondaryPopupBG() { return get("waitingRoomShareCardBG"); }
    /** Card inside a popup: its frame and its face (drawables). */
    public int getCardPopupBG() { return get("popupInputBG"); }
    public int getCardPopupFG() { return get("containerListItemBG"); }
    public int getBtnTextColor() { return get("primaryButtonTextColor"); }
    public int getBtnBG() { return get("primaryButtonBG"); }
    public int getBtnGreyBG() { return get("disabledButtonBG"); }

    public static class Builder {
        private final Map<String, Integer> ids = new HashMap<>();
        private Typeface typeface;

        private Builder put(String element, int id) {
            ids.put(element, id);
            return this;
        }

        public Builder fontTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder bottomSheetBG(int id) { return put("bottomSheetBG", id); }
        public Builder bottomSheetInputBG(int id) { return put("bottomSheetInputBG", id); }
        public Builder bottomSheetInputCursorDrawable(int id) { return put("bottomSheetInputCursorDrawable", id); }
        public Builder bottomSheetInputHintColor(int id) { return put("bottomSheetInputHintColor", id); }
        public Builder bottomSheetInputTextColor(int id) { return put("bottomSheetInputTextColor", id); }
        public Builder bottomSheetPrimaryButtonBG(int id) { return put("bottomSheetPrimaryButtonBG", id); }
        public Builder bottomSheetPrimaryButtonTextColor(int id) { return put("bottomSheetPrimaryButtonTextColor", id); }
        public Builder bottomSheetPrimaryColor(int id) { return put("bottomSheetPrimaryColor", id); }
        public Builder bottomSheetSecondaryButtonBG(int id) { return put("bottomSheetSecondaryButtonBG", id); }
        public Builder bottomSheetSecondaryButtonTextColor(int id) { return put("bottomSheetSecondaryButtonTextColor", id); }
        public Builder btnClose(int id) { return put("btnClose", id); }
        public Builder containerListItemBG(int id) { return put("containerListItemBG", id); }
        public Builder containerListItemPrimaryBtnBG(int id) { return put("containerListItemPrimaryBtnBG", id); }
        public Builder containerListItemPrimaryBtnTextColor(int id) { return put("containerListItemPrimaryBtnTextColor", id); }
        public Builder containerListItemPrimaryTextColor(int id) { return put("containerListItemPrimaryTextColor", id); }
        public Builder containerListItemSecondaryBtnBG(int id) { return put("containerListItemSecondaryBtnBG", id); }
        public Builder containerListItemSecondaryBtnTextColor(int id) { return put("containerListItemSecondaryBtnTextColor", id); }
        public Builder containerListItemSecondaryTextColor(int id) { return put("containerListItemSecondaryTextColor", id); }
        public Builder disabledButtonBG(int id) { return put("disabledButtonBG", id); }
        public Builder disabledButtonTextColor(int id) { return put("disabledButtonTextColor", id); }
        public Builder gridItemBG(int id) { return put("gridItemBG", id); }
        public Builder gridItemBtnBG(int id) { return put("gridItemBtnBG", id); }
        public Builder gridItemBtnTextColor(int id) { return put("gridItemBtnTextColor", id); }
        public Builder gridItemClose(int id) { return put("gridItemClose", id); }
        public Builder gridItemFG(int id) { return put("gridItemFG", id); }
        public Builder gridItemTextColor(int id) { return put("gridItemTextColor", id); }
        public Builder iconBGColor(int id) { return put("iconBGColor", id); }
        public Builder leaderBoardFirstRankBG(int id) { return put("leaderBoardFirstRankBG", id); }
        public Builder leaderBoardFirstRankPrimaryTextColor(int id) { return put("leaderBoardFirstRankPrimaryTextColor", id); }
        public Builder leaderBoardFirstRankSecondaryTextColor(int id) { return put("leaderBoardFirstRankSecondaryTextColor", id); }
        public Builder leaderBoardSecondRankBG(int id) { return put("leaderBoardSecondRankBG", id); }
        public Builder leaderBoardSecondRankPrimaryTextColor(int id) { return put("leaderBoardSecondRankPrimaryTextColor", id); }
        public Builder leaderBoardSecondRankSecondaryTextColor(int id) { return put("leaderBoardSecondRankSecondaryTextColor", id); }
        public Builder leaderBoardThirdRankBG(int id) { return put("leaderBoardThirdRankBG", id); }
        public Builder leaderBoardThirdRankPrimaryTextColor(int id) { return put("leaderBoardThirdRankPrimaryTextColor", id); }
        public Builder leaderBoardThirdRankSecondaryTextColor(int id) { return put("leaderBoardThirdRankSecondaryTextColor", id); }
        public Builder listContainerBG(int id) { return put("listContainerBG", id); }
        public Builder listContainerNoteTextColor(int id) { return put("listContainerNoteTextColor", id); }
        public Builder popupBG(int id) { return put("popupBG", id); }
        public Builder popupBtnBG(int id) { return put("popupBtnBG", id); }
        public Builder popupBtnTextColor(int id) { return put("popupBtnTextColor", id); }
        public Builder popupFG(int id) { return put("popupFG", id); }
        public Builder popupHighlightTextColor(int id) { return put("popupHighlightTextColor", id); }
        public Builder popupInputBG(int id) { return put("popupInputBG", id); }
        public Builder popupInputCursorDrawable(int id) { return put("popupInputCursorDrawable", id); }
        public Builder popupInputHintColor(int id) { return put("popupInputHintColor", id); }
        public Builder popupInputTextColor(int id) { return put("popupInputTextColor", id); }
        public Builder popupPrimaryTextColor(int id) { return put("popupPrimaryTextColor", id); }
        public Builder primaryButtonBG(int id) { return put("primaryButtonBG", id); }
        public Builder primaryButtonTextColor(int id) { return put("primaryButtonTextColor", id); }
        public Builder primaryLoaderColor(int id) { return put("primaryLoaderColor", id); }
        public Builder primaryTextColor(int id) { return put("primaryTextColor", id); }
        public Builder screenBG(int id) { return put("screenBG", id); }
        public Builder tabDisabledBG(int id) { return put("tabDisabledBG", id); }
        public Builder tabDisabledTextColor(int id) { return put("tabDisabledTextColor", id); }
        public Builder tabSelectedBG(int id) { return put("tabSelectedBG", id); }
        public Builder tabSelectedTextColor(int id) { return put("tabSelectedTextColor", id); }
        public Builder toolbarBG(int id) { return put("toolbarBG", id); }
        public Builder toolbarBGSmall(int id) { return put("toolbarBGSmall", id); }
        public Builder toolbarTitlePrimaryColor(int id) { return put("toolbarTitlePrimaryColor", id); }
        public Builder toolbarTitleSecondaryColor(int id) { return put("toolbarTitleSecondaryColor", id); }
        public Builder waitingRoomCircleVSBG(int id) { return put("waitingRoomCircleVSBG", id); }
        public Builder waitingRoomCircleVSTextColor(int id) { return put("waitingRoomCircleVSTextColor", id); }
        public Builder waitingRoomOtherShare(int id) { return put("waitingRoomOtherShare", id); }
        public Builder waitingRoomPrimaryCardBG(int id) { return put("waitingRoomPrimaryCardBG", id); }
        public Builder waitingRoomPrimaryCardSecondaryTextColor(int id) { return put("waitingRoomPrimaryCardSecondaryTextColor", id); }
        public Builder waitingRoomPrimaryCardTextColor(int id) { return put("waitingRoomPrimaryCardTextColor", id); }
        public Builder waitingRoomShareCardBG(int id) { return put("waitingRoomShareCardBG", id); }
        public Builder waitingRoomShareCardTextColor(int id) { return put("waitingRoomShareCardTextColor", id); }
        public Builder waitingRoomWhatsAppShare(int id) { return put("waitingRoomWhatsAppShare", id); }

        public SDKTheme build() {
            return new SDKTheme(new HashMap<>(ids), typeface);
        }
    }
}
