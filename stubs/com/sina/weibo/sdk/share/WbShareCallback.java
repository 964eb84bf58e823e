/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, IWBAPI line; not served by any registry): the members the share code uses. */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
