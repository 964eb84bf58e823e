/* Stand-in for Login with Amazon (com.amazon.identity.auth.device, a download-only SDK that no registry serves): the members the app uses. No Amazon sign-in service can be had here, so authorize() answers with an error. */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {
    public abstract void onCancel(AuthCancellation cancellation);
}
