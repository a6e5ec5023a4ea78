// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.OnlineMatchResult: one finished online game.
package com.selrivio.sdk.entity;

/** One finished online game as the match history keeps it. */
public class OnlineMatchResult {
    private String opponentPlayerId;
    private String opponentImg;
    private int playerScore;
    private int opponentScore;
    private SDKGameResult gameResult;
    private SDKGameResultMethod gameResultMethod;
    private int pointsWon;
    private long opponentTotalScore;
    private int gameVariant;
    private long matchTime;

    public String getOpponentPlayerId() { return opponentPlayerId; }
    public String getOpponentImg() { return opponentImg; }
    public int getPlayerScore() { return playerScore; }
    public int getOpponentScore() { return opponentScore; }
    public SDKGameResult getGameResult() { return gameResult; }
    public SDKGameResultMethod getGameResultMethod() { return gameResultMethod; }
    public int getPointsWon() { return pointsWon; }
    public long getOpponentTotalScore() { return opponentTotalScore; }
    public int getGameVariant() { return gameVariant; }
    public long getMatchTime() { return matchTime; }

    public static class Builder {
        private final OnlineMatchResult result = new OnlineMatchResult();

        public Builder opponentPlayerId(String opponentPlayerId) { result.opponentPlayerId = opponentPlayerId; return this; }
        public Builder opponentImg(String opponentImg) { result.opponentImg = opponentImg; return this; }
        public Builder playerScore(int playerScore) { result.playerScore = playerScore; return this; }
        public Builder opponentScore(int opponentScore) { result.opponentScore = opponentScore; return this; }
        public Builder gameResult(SDKGameResult gameResult) { result.gameResult = gameResult; return this; }
        public Builder gameResultMethod(SDKGameResultMethod method) { result.gameResultMethod = method; return this; }
        public Builder pointsWon(int pointsWon) { result.pointsWon = pointsWon; return this; }
        public Builder opponentTotalScore(long opponentTotalScore) { result.opponentTotalScore = opponentTotalScore; return this; }
        public Builder gameVariant(int gameVariant) { result.gameVariant = gameVariant; return this; }
        public Builder matchTime(long matchTime) { result.matchTime = matchTime; return this; }
        public OnlineMatchResult build() { return result; }
    }
}
