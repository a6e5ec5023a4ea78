// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.Friend: one game friend record in Firestore.
package com.selrivio.sdk.entity;

/**
 * A game friend as stored under the player's friends collection: the friend's uid and when the
 * friend was added (the list is ordered by lastModificationTime).
 */
public class Friend {
    private String id;
    private Long lastModificationTime;

    public Friend() {
    }

    public Friend(String id, Long lastModificationTime) {
        this.id = id;
        this.lastModificationTime = lastModificationTime;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Long getLastModificationTime() { return lastModificationTime; }
    public void setLastModificationTime(Long lastModificationTime) { this.lastModificationTime = lastModificationTime; }
}
