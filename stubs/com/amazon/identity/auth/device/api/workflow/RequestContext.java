/* Stand-in for Login with Amazon (com.amazon.identity.auth.device, a download-only SDK that no registry serves): the members the app uses. No Amazon sign-in service can be had here, so authorize() answers with an error. */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

/** Ties authorization requests to an activity and holds the listener that gets their answers. */
public class RequestContext {
    private AuthorizeListener listener;

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public AuthorizeListener getListener() {
        return listener;
    }
}
