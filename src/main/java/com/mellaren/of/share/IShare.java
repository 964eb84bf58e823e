package com.mellaren.of.share;

/**
 * One sharer: share() takes a request, and its outcome goes to the request's listener or to the
 * game.
 */
public interface IShare {
    void share(ShareContent content);

    interface ShareListener {
        void onShareResult(int shareType, int result);
    }
}
