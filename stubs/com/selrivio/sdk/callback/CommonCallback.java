// Stand-in for the maker's SDK interface com.selrivio.sdk.callback.CommonCallback: success or failure of a request.
package com.selrivio.sdk.callback;

public interface CommonCallback {
    void onSuccess();

    void onFailure();
}
