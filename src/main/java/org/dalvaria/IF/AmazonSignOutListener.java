/*
 * Receives the result of an Amazon sign-out request and only logs it. Because the success payload
 * is Void, the logged message there always shows null.
 */
package org.dalvaria.IF;

import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AmazonSignOutListener implements Listener<Void, AuthError> {
    private static String TAG = "COK_IF";
    @Override
    public void onSuccess(Void response) {
            /* The response object is null for this call */

        Log.d(TAG, "AmazonSignOutListener onSuccess | msg=" + response);
    }

    @Override
    public void onError(AuthError ae) {
            /* Log the error. */

        Log.d(TAG, "AmazonSignOutListener onError | msg=" + ae);
    }
}
