// Stand-in for the maker's SDK interface com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationCallback.
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import com.selrivio.sdk.entity.PushNotification;

public interface InvitationCallback {
    void onInvitationReceived(PushNotification notification);
}
