/*
 * Posts a message with photos to the user's VK wall. sharePost runs a WallPostCommand through
 * VK.execute and turns its outcome into the listener's post id or error text. The command first
 * asks for the wall upload server, then uploads and saves each photo in turn, gathering attachment
 * ids, and ends with one wall.post call. The json, field and first helpers turn any malformed
 * reply into VKApiIllegalResponseException, which fails the whole command.
 */
package com.mellaren.of.vk;

import android.net.Uri;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * VK wall posts with photos, called as VkUtils.Companion.sharePost(...).
 */
public class VkUtils {
    /**
     * The single instance behind the VkUtils.Companion.sharePost call form; the private
     * constructor keeps it the only one.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Runs on the VK SDK's thread; the listener is called back on the main thread.
         */
        public void sharePost(List<Uri> photos, String message, final VkSharePostListener listener) {
            VK.execute(new WallPostCommand(photos, message), new VKApiCallback<Integer>() {
                @Override
                public void success(Integer postId) {
                    listener.onSuccess(postId);
                }

                @Override
                public void fail(Exception error) {
                    // Only the exception's message reaches the listener.
                    listener.fail(error.getMessage());
                }
            });
        }
    }

    /**
     * Uploads each photo to the wall upload server, saves it as a wall photo, then posts the text
     * with those photos attached and returns the post id.
     */
    private static class WallPostCommand extends ApiCommand<Integer> {
        private final List<Uri> photos;
        private final String message;

        WallPostCommand(List<Uri> photos, String message) {
            this.photos = photos;
            this.message = message;
        }

        @Override
        protected Integer onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
            // Every call in the command uses the API version configured on the manager.
            String version = manager.getConfig().getVersion();
            StringBuilder attachments = new StringBuilder();
            // One upload URL is fetched and reused for every photo.
            final String uploadUrl = manager.execute(new VKMethodCall.Builder()
                    .method("photos.getWallUploadServer").version(version).build(),
                    response -> field(json(response), "response").optString("upload_url"));
            for (Uri photo : photos) {
                // The photo goes up as the form field "photo" named image.png; the server, photo
                // and hash from its reply are passed on to saveWallPhoto.
                JSONObject upload = manager.execute(new VKHttpPostCall.Builder().url(uploadUrl)
                        .args("photo", photo, "image.png").build(), null, VkUtils::json);
                JSONObject saved = manager.execute(new VKMethodCall.Builder()
                        .method("photos.saveWallPhoto").version(version)
                        .args("server", upload.optString("server"))
                        .args("photo", upload.optString("photo"))
                        .args("hash", upload.optString("hash")).build(),
                        response -> first(json(response)));
                // The comma goes only between entries: owner 42 with ids 7 and 8 gives
                // "photo42_7,photo42_8".
                if (attachments.length() > 0) {
                    attachments.append(',');
                }
                attachments.append("photo").append(saved.optLong("owner_id")).append('_').append(saved.optLong("id"));
            }
            // With an empty photo list the loop is skipped and the post carries an empty
            // attachments string.
            return manager.execute(new VKMethodCall.Builder().method("wall.post").version(version)
                    .args("message", message).args("attachments", attachments.toString()).build(),
                    response -> field(json(response), "response").optInt("post_id"));
        }
    }

    private static JSONObject json(String response) throws VKApiException {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }

    private static JSONObject field(JSONObject object, String name) throws VKApiException {
        try {
            return object.getJSONObject(name);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }

    private static JSONObject first(JSONObject object) throws VKApiException {
        try {
            // An empty response array throws here and is reported like any other malformed reply.
            return object.getJSONArray("response").getJSONObject(0);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }
}
