/*
 * Receives the outcome of an Amazon login authorization. On success it logs the client id,
 * redirect URI and user, then builds a callback URL from the access token and the UID supplied by
 * native code and hands it to the IF singleton's updateURL. Errors and cancellations are only
 * logged under the shared COK_IF tag.
 */
package org.dalvaria.IF;

import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

import org.cocos2dx.ext.Native;

public class AmazonAuthorizeListener extends AuthorizeListener {
    private static String TAG = "COK_IF";
    @Override
    /* authorization was successful get auth token and user information here */
    public void onSuccess(AuthorizeResult result) {
        Log.d(TAG, "AmazonAuthorizeListener onSuccess");

        String msg = String.format("clientid=%s, uri=%s, user=%s",
                result.getClientId(), result.getRedirectURI(),
                result.getUser());
        Log.d(TAG, msg);
        StringBuilder sb = new StringBuilder();
        // The query string is built in order: access_token first, then uid. Both values are
        // appended exactly as returned by the SDK and by native code.
        sb.append("https://h5.game.example//a55/callback.php?");
        sb.append("access_token=");
        sb.append(result.getAccessToken());
        sb.append("&uid=");
        // The UID comes from a native method, so the native library must already be loaded when a
        // successful authorization arrives.
        sb.append(Native.nativeGetUID());
        IF.getInstance().updateURL(sb.toString());
        Log.d(TAG, "AmazonAuthorizeListener callback updated");
    }

    @Override
    public void onError(AuthError ae) {
        /* log error */
        Log.d(TAG, "AmazonAuthorizeListener onError");
        Log.d(TAG, ae.toString());
    }

    @Override
    public void onCancel(AuthCancellation cancellation) {
        /* user cancelled authorization */
        /* log user cancelled log in to amazon */

        Log.d(TAG, "AmazonAuthorizeListener onCancel");
        Log.d(TAG, cancellation.toString());
    }
}
