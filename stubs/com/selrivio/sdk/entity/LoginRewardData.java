// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.LoginRewardData: a reward the app offers for signing in.
package com.selrivio.sdk.entity;

public class LoginRewardData {
    private final int points;
    private final String description;

    public LoginRewardData(int points, String description) {
        this.points = points;
        this.description = description;
    }

    public int getPoints() { return points; }
    public String getDescription() { return description; }
}
