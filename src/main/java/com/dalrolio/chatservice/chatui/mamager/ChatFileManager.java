/*
 * Uploads chat database and voice files as multipart POSTs and downloads voice files into a cache
 * folder, reporting results through listener callbacks. Both upload entry points check the file,
 * build a signed query URL with queryFileUploadUrl, then call uploadInterval, which enqueues the
 * request; the reply is handled by onRequestFailure or onRequestResponse. Downloads go through
 * DownloadManager and are reported complete only when the saved file's MD5 matches the expected
 * value. Voice files live in a chat_voice folder under the external cache when storage is mounted,
 * otherwise under the internal cache. Upload errors are turned into onUploadError calls instead of
 * being thrown.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.http.DownloadManager;
import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.net.WebSocketManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChatFileManager {

    private static final String TAG = "ChatFileManager";

    /**
     * Public and non-final, so other code can replace the endpoint; queryFileUploadUrl reads it
     * afresh on every upload.
     */
    public static String FILE_UPLOAD_URL = "https://chat-cdn.example/assets/upload";
    private static final MediaType MEDIA_TYPE_AAC = MediaType.get("audio/aac");
    private static final String MODULE_TYPE = "chat";
    private static final String MEDIA_TYPE_DB = "db";
    private static final String MEDIA_TYPE_IMAGE = "image";
    private static final String MEDIA_TYPE_SOUND = "sound";

    private static final String VOICE_DIR_NAME = "chat_voice";

    private static final String BOUNDARY = "WebAppBoundary";

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so exactly one
     * ChatFileManager is created lazily without explicit locking.
     */
    private static class Instance {
        public static final ChatFileManager instance = new ChatFileManager();
    }

    public static ChatFileManager getInstance() {
        return Instance.instance;
    }

    private ChatFileManager() {

    }

    public void uploadDBFile(String filePath, String extra, FileUploadListener listener) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                throw new IllegalArgumentException("DB file path is null!");
            }
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                throw new IllegalArgumentException("DB file not found or not file!");
            }
            // The MD5 is computed here from the file itself, whereas uploadVoice takes it from the
            // caller; in both cases it is used only inside the signature.
            String fileMD5 = FileMD5.calculateMD5(new File(filePath));
            HttpUrl url = queryFileUploadUrl(fileMD5, MEDIA_TYPE_DB);
            uploadInterval(url, filePath, extra, listener);
        } catch (Exception e) {
            SDKLog.d(TAG, "uploadDBFile err:", e);
            if (listener != null) {
                // Errors raised before uploadInterval is reached report an empty extra here;
                // errors inside uploadInterval report the caller's extra.
                listener.onUploadError(e.getMessage(), "");
            }
        }
    }

    public void uploadVoice(String filePath, String fileMD5, String extra, FileUploadListener
            listener) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                throw new IllegalArgumentException("Voice file path is null!");
            }
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                throw new IllegalArgumentException("Voice file not found or not file!");
            }
            HttpUrl url = queryFileUploadUrl(fileMD5, MEDIA_TYPE_SOUND);
            uploadInterval(url, filePath, extra, listener);
        } catch (Exception e) {
            SDKLog.d(TAG, "uploadVoice err:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage(), extra);
            }
        }
    }

    public void downloadVoice(final String url, final String md5, final String extra,
                              final FileDownloadListener listener) {
        String voiceDir = getVoiceDir(UIManager.getContext());
        String voiceName = getVoiceName(md5);
        // Files are named after their MD5, so md5 "abc" maps to <voice dir>/abc.aac and every
        // download of the same voice targets the same path.
        final String voicePath = (voiceDir + "/" + voiceName);
        DownloadManager.getInstance().download(url, voiceDir, voiceName, new DownloadManager
                .Listener() {
            @Override
            public void onDownloadComplete() {
                SDKLog.d(TAG, "onDownloadComplete voiceMd5:" + md5);
                File file = new File(voicePath);
                // The check runs on the finished file, so a download whose content differs from
                // the expected MD5 is reported as an error instead of a path.
                if (FileMD5.checkMD5(md5, file)) {
                    if (listener != null) {
                        listener.onDownloadComplete(voicePath, extra);
                    }
                } else {
                    if (listener != null) {
                        listener.onDownloadError("Md5 not same", extra);
                    }
                }
            }

            @Override
            public void onDownloadError() {
                if (listener != null) {
                    listener.onDownloadError("Download err", extra);
                }
            }
        });
    }

    private HttpUrl queryFileUploadUrl(String fileMD5, String mediaType) {
        // HttpUrl.parse returns null for a string it cannot parse, making newBuilder throw; both
        // callers catch that and report it as an upload error.
        HttpUrl httpUrl = HttpUrl.parse(FILE_UPLOAD_URL);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // Without a current user that has a uid, no query parameters are added and the bare upload
        // URL is returned.
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            //获取参数t
            String t = String.valueOf(System.currentTimeMillis());//当前时间戳
            // The same t value is both signed and sent, so s is computed over exactly the a, t and
            // u values placed in the query plus the file MD5.
            String s = sign(WebSocketManager.getAppId(), fileMD5, t, user.uid);
            builder.addQueryParameter("a", WebSocketManager.getAppId());
            builder.addQueryParameter("s", s);
            builder.addQueryParameter("t", t);
            builder.addQueryParameter("u", user.uid);
            builder.addQueryParameter("module_type", MODULE_TYPE);
            builder.addQueryParameter("media_type", mediaType);
        }
        return builder.build();
    }

    private String sign(String appid, String fileMD5, String time, String userId) {
        // The signature comes from native code, taking app id, file MD5, timestamp and user id in
        // that argument order.
        return ECGNativeJniAdapter.getAudioUploadParamMd5(appid, fileMD5, time, userId);
    }

    private void uploadInterval(HttpUrl postUrl, String filePath, final String extra, final
    FileUploadListener
            listener) {
        try {
            if (postUrl == null) {
                throw new IllegalArgumentException("Upload url is null!");
            }
            if (TextUtils.isEmpty(filePath)) {
                throw new IllegalArgumentException("Upload file path is null!");
            }
            File file = new File(filePath);
            // Besides the checks the entry points already made, this also rejects a file whose
            // length is zero.
            if (!file.exists() || !file.isFile() || file.length() == 0) {
                throw new IllegalArgumentException("Upload file not found or not file!");
            }
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_AAC, file);
            // The fixed boundary separates two form parts: the extra text field first, then the
            // part named "file" carrying the file under its own name with the AAC media type.
            RequestBody requestBody = new MultipartBody.Builder(BOUNDARY)
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("extra", extra)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder().url(postUrl).post(requestBody).build();
            // Uploads use the upload client from HttpManager, separate from the general client
            // that log reports use.
            OkHttpClient client = HttpManager.getInstance().getUploadHttpClient();
            // The listener is called later from the client's callback thread, not from the thread
            // that started the upload.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onRequestFailure(call, e, extra, listener);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    onRequestResponse(call, response, extra, listener);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "upload err:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage(), extra);
            }
        }
    }

    private void onRequestFailure(Call call, IOException e, String extra, FileUploadListener listener) {
        try {
            SDKLog.d(TAG, "upload onFailure:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage(), extra);
            }
        } catch (Exception ex) {
            SDKLog.d(TAG, "onFailure:", ex);
        }
    }

    private void onRequestResponse(Call call, Response response, String extra, FileUploadListener
            listener) {
        try {
            SDKLog.d(TAG, "upload onResponse");
            // With no listener the body is not read or parsed at all; the finally block still
            // closes it.
            if (listener != null) {
                if (response == null || response.body() == null) {
                    throw new IllegalArgumentException("Response or body is null!");
                }
                if (!response.isSuccessful()) {
                    throw new IllegalArgumentException("Response not success!");
                }
                String bodyStr = response.body().string();
                if (TextUtils.isEmpty(bodyStr)) {
                    throw new IllegalArgumentException("Response string is null!");
                }
                SDKLog.d(TAG, "onResponse bodyStr:" + bodyStr);
                JSONObject obj = new JSONObject(bodyStr);
                // Example of an accepted reply: {"code":1,"data":{"url":"u1","extra":"x"}} yields
                // onUploadComplete("u1","x"); any other code, or a missing data object, becomes an
                // error.
                int code = obj.optInt("code");
                JSONObject data = obj.optJSONObject("data");
                if (code == 1 && obj.optJSONObject("data") != null) {
                    String url = data.optString("url");
                    String extraStr = data.optString("extra");
                    SDKLog.d(TAG, "onResponse url:" + url + ", extra:" + extra + ", extraStr:" +
                            extraStr);
                    // The extra passed on comes from the server's data object, not from the
                    // caller; an exception thrown by the listener here is caught below and
                    // reported as onUploadError.
                    listener.onUploadComplete(url, extraStr);
                } else {
                    throw new IllegalArgumentException("Response code or data failed!");
                }
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "onFailure:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage(), extra);
            }
        } finally {
            // Closing in finally releases the connection on every path, including when string()
            // already consumed the body or an error was raised.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Each call creates a new empty file named by a random UUID, such as <voice dir>/<uuid>.aac,
     * and returns its absolute path.
     */
    public static String getVoiceOutPath(Context context) throws IOException {
        String cacheDir = getVoiceDir(context);
        String fileName = getVoiceName(UUID.randomUUID().toString());
        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    private static String getVoiceName(String key) {
        return key + ".aac";
    }

    /**
     * Creates the chat_voice folder on first use; downloadVoice and getVoiceOutPath both place
     * their files here.
     */
    private static String getVoiceDir(Context context) {
        File file = new File(getCacheDir(context), VOICE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private static String getCacheDir(Context context) {
        // External cache is chosen only when storage is mounted and its folder exists or can be
        // created; otherwise the internal cache folder is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            if (file != null && (file.exists() || file.mkdirs())) {
                return file.getAbsolutePath();
            }
        }
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * On success extra is the value from the server reply; on error it is the caller's extra, or
     * empty for database upload failures before the request is built.
     */
    public interface FileUploadListener {
        void onUploadComplete(String url, String extra);

        void onUploadError(String msg, String extra);
    }

    /**
     * onDownloadComplete receives the verified local path; onDownloadError receives "Md5 not same"
     * or "Download err" plus the caller's extra.
     */
    public interface FileDownloadListener {
        void onDownloadComplete(String path, String extra);

        void onDownloadError(String msg, String extra);
    }

}
