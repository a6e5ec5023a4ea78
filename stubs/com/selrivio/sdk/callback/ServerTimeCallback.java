// Stand-in for the maker's SDK interface com.selrivio.sdk.callback.ServerTimeCallback.
package com.selrivio.sdk.callback;

public interface ServerTimeCallback {
    void onSuccess(long serverTime);

    void onFailed();
}
