/*
 * Fetches the latest skin description from a server and downloads the skin file when the local
 * copy is missing or differs. checkUpdate hands the work to a background thread, where
 * checkUpdateInner queries the endpoint with appId and userId and parses the JSON envelope into a
 * SkinInfo. It then asks SkinHelper.checkSkin whether the stored skin and file already match. If
 * they do not, it streams the file into the skin directory and records it through
 * SkinHelper.saveCurrentSkin. The Listener is told whether a reload is needed, but only when the
 * whole sequence finishes without an exception.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.util.LogUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import skin.support.utils.SkinFileUtils;

public interface SkinInterface {

     /**
      * Returns at once; the result arrives later through the listener, on a background thread.
      */
     void checkUpdate(Context context, String appId, String userId, SkinInterface.Listener listener);


    class Factory {

        /**
         * Every call returns a new SkinV1Impl for the given endpoint.
         */
        public static SkinInterface create(final String url) {
            return new SkinV1Impl(url);
        }
    }

    class SkinV1Impl implements SkinInterface {

        private final static String TAG = "SkinV1Impl";

        private String url;

        private static final String CODE = "code";

        private static final String MESSAGE = "message";

        /**
         * The "code" value that marks a successful response; any other value makes parseResult
         * return null.
         */
        private static final int RESULT_OK = 1;

        private static final String DATA = "data";

        SkinV1Impl(final String url) {
            this.url = url;
        }

        @Override
        public void checkUpdate(Context context, String appId, String userId, SkinInterface.Listener listener) {
            checkUpdateOnBackgroundThread(context, appId, userId, listener);
        }

        private void checkUpdateOnBackgroundThread(final Context context, final String appId, final String userId, final SkinInterface.Listener listener) {
            // AsyncTask.execute runs the Runnable on AsyncTask's default executor, so the network
            // and file work leave the calling thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    checkUpdateInner(context, appId, userId, listener);
                }
            });
        }

        /**
         * needLoad becomes true only after downloadSkin returns normally. If the query yields
         * null, checkSkin returns false and downloadSkin throws, so the catch logs the error and
         * the listener is not called. The same holds for any download failure.
         */
        public void checkUpdateInner(Context context, String appId, String userId, SkinInterface.Listener listener) {
            try {
                // do query skin info
                SkinInfo skinInfo = querySkinInfo(appId, userId);
                //check skin updatable
                boolean needLoad = false;
                if (!SkinHelper.checkSkin(context, skinInfo)) {
                    downloadSkin(context, skinInfo);
                    needLoad = true;
                }
                //notify
                if (listener != null) {
                    listener.onResult(needLoad);
                }
            } catch (Exception e) {
                Log.e(TAG, "checkUpdate", e);
            }
        }

        /**
         * Returns null for empty ids, an unparsable url (HttpUrl.parse returns null and the
         * resulting NullPointerException is caught), a failed call or a rejected body.
         */
        private SkinInfo querySkinInfo(String appId, String userId) {
            try {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
                    throw new IllegalArgumentException("AppId or UserId is null!");
                }
                HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
                builder.addQueryParameter("appId", appId);
                builder.addQueryParameter("userId", userId);
                Request request = new Request.Builder().get().url(builder.build()).build();

                Response execute = HttpManager.getInstance().getHttpClient().newCall(request).execute();
                JSONObject result = parseResult(execute);
                return parseSkinInfo(result);
            } catch (Exception e) {
                Log.e(TAG, "querySkinInfoInner", e);
            }
            return null;
        }

        /**
         * Expects a body like {"code":1,"data":{...}} and returns the data object. A body of
         * {"code":0,"message":"m"} logs m and gives null. A missing code or data key throws
         * JSONException to the caller.
         */
        private JSONObject parseResult(Response response) throws Exception {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "Response is null!!!");
                if (response != null) {
                    response.close();
                }
                return null;
            }
            // string() reads the whole body and closes it, so only the failure branch above needs
            // an explicit close.
            String result = response.body().string();
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "result:", result);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject jo = new JSONObject(result);

            if (jo.getInt(CODE) != RESULT_OK) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "body is null or err:", jo.getString(MESSAGE));
                return null;
            }

            return jo.getJSONObject(DATA);
        }

        /**
         * Absent keys leave the matching SkinInfo field unset. An empty data object therefore
         * yields a SkinInfo with no md5, which checkSkinFile refuses, and then getSkinFile returns
         * null and downloadSkin throws.
         */
        private SkinInfo parseSkinInfo(JSONObject jo) throws Exception {
            if (jo == null) {
                return null;
            }
            SkinInfo skinInfo = new SkinInfo();
            if (jo.has("uiVersion")) {
                skinInfo.setUiVersion(jo.getString("uiVersion"));
            }
            if (jo.has("url")) {
                skinInfo.setUrl(jo.getString("url"));
            }
            if (jo.has("md5")) {
                skinInfo.setMd5(jo.getString("md5"));
            }
            return skinInfo;
        }

        /**
         * The target path comes from SkinHelper.getSkinFile: the skin directory plus the md5. An
         * empty md5 or a path that escapes the directory stops the download with an
         * IllegalArgumentException, which propagates unwrapped.
         */
        private void downloadSkin(Context context, SkinInfo info) {
            BufferedSource source = null;
            BufferedSink sink = null;
            try {
                if (info == null) {
                    throw new IllegalArgumentException("SkinInfo is null!");
                }

                final String targetDir = SkinFileUtils.getSkinDir(context);
                if (TextUtils.isEmpty(targetDir)) {
                    throw new IllegalArgumentException("Create skin dir error!");
                }

                final String skinFileName = SkinHelper.getSkinFile(context, info);
                if (TextUtils.isEmpty(skinFileName)) {
                    throw new IllegalArgumentException("Skin file name error!");
                }
                File targetFile = new File(skinFileName);

                Request request = new Request.Builder().url(info.getUrl()).build();
                Response execute = HttpManager.getInstance().getDownloadHttpClient().newCall(request).execute();
                // Closing here releases the connection, since the body is never read on this path.
                if (!execute.isSuccessful()) {
                    execute.close();
                    throw new IOException("Download skin error: " + execute.code());
                }
                source = execute.body().source();

                sink = Okio.buffer(Okio.sink(targetFile));
                Buffer sinkBuffer = sink.buffer();

                // Each read moves up to 8192 bytes into the sink's buffer, and emit writes them to
                // the file. Memory use stays near one chunk even for large skins.
                while (source.read(sinkBuffer, 8192) != -1) {
                    sink.emit();
                }
                sink.flush();
                // The record is saved only after the file has been flushed. An interrupted
                // download leaves the previous record in place, so the next checkSkin sees a
                // mismatch and downloads again.
                SkinHelper.saveCurrentSkin(context, info);
            } catch (IOException e) {
                e.printStackTrace();
                // IOExceptions are rethrown unchecked, so checkUpdateInner's catch ends the run
                // without notifying the listener.
                throw new IllegalStateException("Download skin error!", e);
            } finally {
                // Both streams are closed whether the copy finished or failed.
                Util.closeQuietly(sink);
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Receives true when a new skin file was downloaded and recorded, and false when the stored
     * skin already matched.
     */
    interface Listener {

        void onResult(boolean needLoadSkin);
    }
}
