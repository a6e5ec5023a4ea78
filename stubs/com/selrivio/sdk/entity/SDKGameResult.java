// Stand-in for the maker's SDK enum com.selrivio.sdk.entity.SDKGameResult: the outcome of an online game.
package com.selrivio.sdk.entity;

public enum SDKGameResult {
    WIN, LOSE, DRAW
}
