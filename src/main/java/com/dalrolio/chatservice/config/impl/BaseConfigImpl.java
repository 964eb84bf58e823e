/*
 * Fetches the chat configuration over HTTP and applies it to the SDK's managers. queryConfig
 * builds a signed GET URL with getQueryUrl, runs it synchronously and passes the response to
 * parseResult, which returns the "data" object only when the body's "code" is 1. errCode and
 * uploadParams record the outcome of the latest request so ConfigV3Impl can report errors. The
 * static parseConfig then pushes each known section of that data object into its manager. It stops
 * at the first exception.
 */
package com.dalrolio.chatservice.config.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.debug.ChatDebugManager;
import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.DotLog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceConfig;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.config.AutoTranslateConfig;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.config.CustomItemManager;
import com.dalrolio.chatservice.config.PresetStatementManager;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.EmojSubscribeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.net.WebSocketUrlManager;
import com.dalrolio.chatservice.translate.TranslateHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化配置的基础类
 */
abstract class BaseConfigImpl implements ConfigInterface {
    private static final String TAG = "BaseConfigImpl";
    private static final String DATA = "data";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    /**
     * Value of the body's "code" field that marks success; errCode is also set to it in the
     * reachable-but-no-data branches of parseResult.
     */
    private static final int RESULT_OK = 1;
    /**
     * 配置接口的url
     */
    protected String url;
    /**
     * http内部错误码
     */
    protected int errCode;
    /**
     * http内部错误信息
     */
    protected JSONObject uploadParams;
    /**
     * 设置用户的url请求
     */
    protected HttpUrl httpUrl;

    /**
     * url may be null here when setUrl supplies it before each query, as ConfigV3Impl does.
     */
    BaseConfigImpl(String url) {
        this.url = url;
    }

    @Override
    public void initConfig() {
        // The result is dropped: this base version only fetches and never calls parseConfig.
        queryConfig();
    }

    /**
     * 向服务器请求配置类数据，返回data字段内的内容
     *
     * @return
     */
    protected JSONObject queryConfig() {
        SDKLog.d(TAG, "queryConfig start.");
        JSONObject result = null;
        // A fresh object per call, so error details describe only this request; it is created
        // before the try so the catch block can always write to it.
        uploadParams = new JSONObject();
        try {
            // 构建请求
            httpUrl = getQueryUrl();
            // Recorded first so any error report names the URL that was tried.
            uploadParams.put("url", httpUrl.toString());
            Request request = new Request.Builder().url(httpUrl).get().build();
            Call call = HttpManager.getInstance().getHttpClient().newCall(request);
            // 解析结果
            Response response = call.execute();
            // The response is closed in finally even when parseResult throws on malformed JSON,
            // which releases the connection.
            try {
                result = parseResult(response);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e) {
            // Any failure lands here, whether in URL building, network I/O or JSON parsing, and
            // result stays null; a SocketTimeoutException maps to errCode 408, everything else to
            // -1.
            SDKLog.e(TAG, "queryConfig error:", e);
            try {
                // 日志输出
                if (e instanceof SocketTimeoutException) {
                    errCode = 408;
                } else {
                    errCode = -1;
                }
                uploadParams.put("errorCode", errCode);
                uploadParams.put("message", e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Non-null only when the server answered with code 1 and a data object.
        return result;
    }

    /**
     * 设置用户id等信息
     *
     * @return
     */
    protected HttpUrl getQueryUrl() {
        HttpUrl httpUrl;
        HttpUrl.Builder httpUrlBuilder;
        // HttpUrl.parse returns null for a malformed url, so the next line throws and queryConfig
        // records errCode -1.
        httpUrl = HttpUrl.parse(url);
        httpUrlBuilder = httpUrl.newBuilder();
        // 写入用户信息
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        // With no current user, the URL goes out without identity or signature parameters.
        if (userInfo != null) {
            httpUrlBuilder.addQueryParameter("appId", WebSocketManager.getAppId());
            httpUrlBuilder.addQueryParameter("userId", userInfo.uid);
            // The same millisecond timestamp goes into both the sign and the time parameter, so
            // the server can recompute the signature from the query.
            String time = String.valueOf(System.currentTimeMillis());
            httpUrlBuilder.addQueryParameter("sign", getSign(WebSocketManager.getAppId(), userInfo.uid, time));
            httpUrlBuilder.addQueryParameter("time", time);
        }
        return httpUrlBuilder.build();
    }

    protected String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    private String getSign(String appId, String userId, String time) {
        StringBuffer sb = new StringBuffer();
        // The key order is fixed as appId, time, userId, each label followed by its value: appId
        // "a", time "100", userId "u" gives "appIdatime100userIdu", and its MD5 becomes the sign.
        sb.append("appId").append(appId).append("time").append(time).append("userId").append(userId);
        return TranslateHelper.MD5.getMD5Str(sb.toString());
    }

    /**
     * 解析返回结果
     *
     * @param httpResponse
     * @return
     */
    private JSONObject parseResult(Response httpResponse) throws Exception {
        JSONObject result = null;
        // A null response is recorded as errCode -2 and yields no data.
        if (httpResponse == null) {
            errCode = -2;
            uploadParams.put("errorCode", errCode);
        } else {
            // 请求完成
            if (httpResponse.isSuccessful()) {
                ResponseBody body = httpResponse.body();
                if (body == null) {
                    // A successful status with no body counts as reachable but empty: errCode
                    // becomes 1, dataIsNull marks it, and result stays null.
                    errCode = RESULT_OK;
                    uploadParams.put("dataIsNull", RESULT_OK);
                } else {
                    String bodyStr = body.string();
                    if (TextUtils.isEmpty(bodyStr)) {
                        errCode = RESULT_OK;
                        uploadParams.put("dataIsNull", RESULT_OK);
                    } else {
                        SDKLog.d(TAG, "result:" + bodyStr);
                        JSONObject responseJson = new JSONObject(bodyStr);
                        // getInt throws if "code" is missing or not numeric, and getJSONObject
                        // throws if "data" is absent; both propagate to queryConfig's catch.
                        if (responseJson.getInt(CODE) == RESULT_OK) {
                            // Only on this path does errCode take the HTTP status, e.g. 200.
                            errCode = httpResponse.code();
                            result = responseJson.getJSONObject(DATA);
                        } else {
                            errCode = RESULT_OK;
                            uploadParams.put("dataIsNull", RESULT_OK);
                        }
                    }
                }
            } else {
                // For a non-2xx status, the status and reason phrase are recorded and the body is
                // never read.
                errCode = httpResponse.code();
                uploadParams.put("httpStatusCode", errCode);
                uploadParams.put("message", httpResponse.message());
            }
        }
        return result;
    }

    /**
     * 解析结果中的配置，更新到本地状态
     *
     * @param result
     * @return
     */
    public static boolean parseConfig(JSONObject result) {
        // Sections are applied in order, straight into their managers. An exception leaves the
        // earlier sections applied and skips the later ones, and the method returns false.
        boolean ret = false;
        try {
            // Thrown rather than returned, so the null case is logged by the shared catch.
            if (result == null) {
                throw new NullPointerException("Json is null!!!");
            }
            //地址相关
            WebSocketUrlManager.parse(result);
            //chat 设置项
            ChatSetting chatSetting = ChatSetting.parse(result);
            ConfigManager.getInstance().setChatSetting(chatSetting);
            //自动翻译设置
            AutoTranslateConfig autoTranslateConfig = AutoTranslateConfig.parse(result);
            ConfigManager.getInstance().setAutoTranslateConfig(autoTranslateConfig);
            // presetStatement
            PresetStatementManager.setPresetStatement(result);
            // 用户设置
            if (result.has("userSetting")) {
                JSONObject userSettingJson = result.getJSONObject("userSetting");
                // getBoolean throws when isAlliancePush is missing, which aborts all remaining
                // sections.
                boolean isAlliancePush = userSettingJson.getBoolean("isAlliancePush");
                ConfigManager.getInstance().getUserSetting().setAlliancePush(isAlliancePush);
            }
            //关键字过滤
            if (result.has("languageFilter")) {
                JSONObject languageFilterJson = result.getJSONObject("languageFilter");
                // 欲过滤语言
                Map<String, String> langs = new HashMap<>();
                if (languageFilterJson.has("whiteList")) {
                    JSONArray langArray = languageFilterJson.getJSONArray("whiteList");
                    if (langArray != null) {
                        for (int indexLang = 0; indexLang < langArray.length(); indexLang++) {
                            String lang = langArray.getString(indexLang);
                            langs.put(lang, lang);
                        }
                    }
                }
                // 仅过滤频道
                Map<Integer, Integer> chatTypes = new HashMap<>();
                if (languageFilterJson.has("channelType")) {
                    JSONArray chatTypeArray = languageFilterJson.getJSONArray("channelType");
                    if (chatTypeArray != null) {
                        for (int indexType = 0; indexType < chatTypeArray.length(); indexType++) {
                            int chatType = chatTypeArray.getInt(indexType);
                            chatTypes.put(chatType, chatType);
                        }
                    }
                }
                // 初始化屏蔽字过滤
                MaskWordManager.initMaskWord(langs, chatTypes);
            }
            //快捷短语展示顺序--更多按钮内的样式
            if (result.has("showOrder")) {
                JSONObject showOrder = result.getJSONObject("showOrder");
                if (showOrder.has("chatMoreCell")) {
                    JSONArray moreSortArray = showOrder.optJSONArray("chatMoreCell");
                    // Each inner array is one row of the more panel: [["a","b"],["c"]] yields two
                    // rows. A non-array element makes getJSONArray throw.
                    List<List<String>> moreCustomSort = new ArrayList<>();
                    if (moreSortArray != null) {
                        for (int i = 0; i < moreSortArray.length(); i++) {
                            JSONArray typeArray =  moreSortArray.getJSONArray(i);
                            List<String> itemsInRow = new ArrayList<>();
                            if (typeArray != null) {
                                for (int j = 0; j < typeArray.length(); j++) {
                                    itemsInRow.add(typeArray.getString(j));
                                }
                            }
                            moreCustomSort.add(itemsInRow);
                        }
                    }
                    CustomItemManager.getInstance().setCustomSort(moreCustomSort);
                }
            }

            //净化气泡内容配置
            if (result.has("purification")) {
                JSONObject purification = result.optJSONObject("purification");
                if (purification != null) {
                    // optString gives an empty string when the tip is absent.
                    String toastMsg = purification.optString("enterChatViewTip");
                    int frequency = purification.optInt("frequency", -1); //配置值为整数，默认值为-1
                    MaskWordManager.setDialogConfig(toastMsg, frequency);
                }
            }
            //启动页视频
            if (result.has("launchVideo")) {
                JSONObject launchVideoJson = result.optJSONObject("launchVideo");
                if (launchVideoJson != null) {
                    // This local url shadows the field. optString yields "" for absent keys, so
                    // the download is still requested with empty values.
                    final String url = launchVideoJson.optString("url");
                    final String md5 = launchVideoJson.optString("md5");
                    VideoManager.getInstance().getSplashManager().downloadSplashVideo(url, md5);
                    //获取跳过按钮
                    final String skipIcon = launchVideoJson.optString("skipIconUrl");
                    VideoManager.getInstance().getSplashManager().setSplashSkipUrl(skipIcon);
                    //广告播放策略
                    int intervalType = launchVideoJson.optInt("intervalType");
                    int intervalValue = launchVideoJson.optInt("intervalValue");
                    VideoManager.getInstance().getSplashManager().setStrategy(intervalType, intervalValue);
                }
            }
            //日志级别
            if (result.has("log")) {
                final JSONObject logJson = result.optJSONObject("log");
                // Level 7 is used when the key is absent.
                final int level = logJson.optInt("androidLogLevel", 7);
                SDKLog.d(TAG, "androidLogLevel:" + level);
                SDKLog.setLevel(level);

                final int dotLevel = logJson.optInt("androidDotLevel", 7);
                DotLog.getInstance().setLevel(dotLevel);
                if (logJson.has("androidDotTagArray")) {
                    JSONArray array = logJson.optJSONArray("androidDotTagArray");
                    DotLog.getInstance().setTag(array);
                } else {
                    DotLog.getInstance().setTag(null);
                }

                // Defaults to 0 when no debug DB version is configured.
                final int debugVersion = logJson.optInt("androidDebugDBVersion", 0);
                ChatDebugManager.setDBUploadVersion(debugVersion);
            } else {
                // Without a log section, the SDK level falls back to 7, the same default used
                // inside it.
                SDKLog.setLevel(7);
            }
            //表情
            if (result.has("emoji")) {
                JSONObject emojiJson = result.optJSONObject("emoji");
                final int version = emojiJson.optInt("version");
                final int times = emojiJson.optInt("redPointShowTimes");

                // Subscription data is fed from the config only while this switch is enabled;
                // reinstall and setConfig run regardless.
                if (SwitchManager.isEnable("ecg_chat_emoji_subscibe_opt")) {
                    final String json = emojiJson.toString();
                    EmojSubscribeManager.getInstance().getEmojSubDataByConfig(json);
                }
                EmojiManager.getInstance().reinstall();
                EmojiManager.getInstance().setConfig(version, times);
            }

            // 红包功能
            if (result.has("redEnvelope")) {
                JSONObject redEnvelopeJson = result.optJSONObject("redEnvelope");
                // Defaults of 10, 50 and 24 apply to keys the server omits.
                int minCount = redEnvelopeJson.optInt("minCount", 10);
                int maxCount = redEnvelopeJson.optInt("maxCount", 50);
                int expireTimeInterval = redEnvelopeJson.optInt("expireTimeInterval", 24);
                String defaultShowGiftPacketId = redEnvelopeJson.optString("defaultShowGiftPacketId", null);
                RedPackageManager.getInstance().setRedPackage(minCount, maxCount, expireTimeInterval, defaultShowGiftPacketId);

                //红包配置
                Set<String> gxIds = new HashSet<>();
                // Each requirement defaults to -1 when absent.
                int member_count_limit = redEnvelopeJson.optInt("requireAllianceMemberCount", -1);
                int alliance_position = redEnvelopeJson.optInt("requirePlayerAllianceRank", -1);
                double alliance_create_time = redEnvelopeJson.optDouble("requireAllianceCreateTime", -1d);
                double alliance_join_time = redEnvelopeJson.optDouble("requirePlayerJoinAllianceTime", -1d);
                JSONArray array = redEnvelopeJson.optJSONArray("requireAllianceIdInArray");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Only non-null ids are kept, and the set drops duplicates.
                        String gxId = array.optString(i, null);
                        if (gxId != null) {
                            gxIds.add(gxId);
                        }
                    }
                }
                // An absent or empty id array still produces a config, with an empty set.
                AllianceConfig config = new AllianceConfig(gxIds, member_count_limit, alliance_position, alliance_create_time, alliance_join_time);
                RedPackageManager.getInstance().setAllianceConfig(config);
            }

            if (result.has("sendMessageLimit")) {
                JSONObject jsonObject = result.optJSONObject("sendMessageLimit");
                // The limit is -1 when characterCount is absent.
                int featureCount = jsonObject.optInt("characterCount", -1);
                MessageLimitHelper.setLimit(featureCount);
            }

            if (result.has("messageMaxLength")) {
                JSONObject jsonObject = result.getJSONObject("messageMaxLength");
                // Each key maps to an int limit; a non-numeric value makes getInt throw and aborts
                // the parse.
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = String.valueOf(iterator.next());
                    int maxLength = jsonObject.getInt(key);
                    MessageLimitHelper.setLimitMap(key, maxLength);
                }
            }
            if (result.has("check_send_message_timeinterval")) {
                JSONObject jsonObject = result.getJSONObject("check_send_message_timeinterval");
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = String.valueOf(iterator.next());
                    int sendTimeInterval = jsonObject.getInt(key);
                    MessageLimitHelper.setSendTimeIntervalLimit(key, sendTimeInterval);
                }
            }
            // Reached only when every present section parsed without an exception.
            ret = true;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse error", e);
        }
        return ret;
    }
}
