// Stand-in for the maker's SDK enum com.selrivio.sdk.entity.SDKGameResultMethod: how an online game ended.
package com.selrivio.sdk.entity;

public enum SDKGameResultMethod {
    NORMAL, PLAYER_LEFT, CONNECTION_ERROR
}
