/* Stand-in for Twitter Kit (com.twitter.sdk.android, not served by any registry): the members the share code uses. */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/** The SDK's own tweet screen; only its Builder is used here. */
public class ComposerActivity extends Activity {

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class)
                    .putExtra("EXTRA_USER_TOKEN", session.getAuthToken().token)
                    .putExtra("EXTRA_TEXT", text)
                    .putExtra("EXTRA_IMAGE_URI", imageUri);
        }
    }
}
