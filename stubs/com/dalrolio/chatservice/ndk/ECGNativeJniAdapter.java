package com.dalrolio.chatservice.ndk;

import android.util.Log;

import org.dalvaria.IF.IF;
import org.dalvaria.util.GameContext;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the game's JNI natives that the chat module calls (in the game they are C++). Plain
 * Java that answers from the game state in GameContext and the pay items below; calls that only
 * tell the game something are logged. Payment answers unpaid unless a test sets paymentAnswer.
 */
public class ECGNativeJniAdapter {
    private static final String TAG = "ECGNativeJniAdapter";

    /** What callPayment answers: false, unpaid, unless a test's own call sets it. */
    public static volatile boolean paymentAnswer;
    /** The billing's message for a payment not made. */
    public static final String UNPAID_MESSAGE = "The payment was not made";
    public static int canBuyRedEnvelopeNum = 3;
    public static boolean crossServerNow;
    public static boolean testServer;
    /** The game's pay items for red packages. */
    public static String redEnvelopePayData =
            "{\"1\":{\"id\":\"9001\",\"dollar\":\"0.99\",\"packetGold\":100,\"goldDollar\":\"0.99\",\"price\":\"$0.99\"},"
                    + "\"2\":{\"id\":\"9002\",\"dollar\":\"4.99\",\"packetGold\":500,\"goldDollar\":\"4.99\",\"price\":\"$4.99\"}}";

    public static double nativeGetRegTime() {
        return GameContext.regTime;
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static String getAllianceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("allianceId", GameContext.allianceId);
            json.put("createTime", GameContext.allianceCreateTime);
            json.put("joinTime", GameContext.allianceJoinTime);
            json.put("memberCount", GameContext.allianceMemberCount);
            json.put("rank", GameContext.allianceRank);
        } catch (Exception e) {
            Log.e(TAG, "getAllianceInfo", e);
        }
        return json.toString();
    }

    public static int getUserCanBuyRedEnvelopeNum() {
        return canBuyRedEnvelopeNum;
    }

    public static boolean isCrossServerNow() {
        return crossServerNow;
    }

    public static String getRedEnvelopePayData() {
        return redEnvelopePayData;
    }

    public static boolean callPayment(String payLoad, int priceType, int money, String title) {
        Log.i(TAG, "callPayment " + payLoad + ", type:" + priceType + ", size:" + money + ", paid:" + paymentAnswer);
        if (!paymentAnswer) {
            // the game's billing reports the payment not made to the chat
            ECGNaviteAdapter.notifyPayResult("{\"status\":" + ECGNdkConstant.PAY_FAILED.getCode() + ",\"errorMsg\":\""
                    + UNPAID_MESSAGE + "\"}");
        }
        return paymentAnswer;
    }

    /** The game's red packages carry no expiry of their own here. */
    public static int getRedPackageExpireTime(String redPackageUid) {
        return 0;
    }

    public static String getAudioUploadParamMd5(String appId, String fileMd5, String time, String uid) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + fileMd5 + time + uid).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            Log.e(TAG, "getAudioUploadParamMd5", e);
        }
        return "";
    }

    /** A message tap: the game runs it and answers whether it took it. */
    public static void commonMessageClick(String param) {
        String refusal = GameContext.messageClickRefusal;
        if (refusal == null) {
            IF.runGameAction("commonMessageClick", param);
        }
        ECGNaviteAdapter.notifyClickGameShareMessageResult(refusal, refusal == null, param);
    }

    public static void viewRedPackage(String redPackageUid) {
        IF.runGameAction("viewRedPackage", redPackageUid);
    }

    public static void pickRedPackage(String redPackageUid) {
        IF.runGameAction("pickRedPackage", redPackageUid);
    }

    public static void h5CallGame(String actionArgs) {
        IF.runGameAction("h5CallGame", actionArgs);
    }

    public static void saveImageToPhotoAlbumResult(boolean result) {
        IF.runGameAction("saveImageToPhotoAlbumResult", "" + result);
    }

    public static void playNewPlayerGuideVideoFinish(int code) {
        IF.runGameAction("playNewPlayerGuideVideoFinish", "" + code);
    }

    public static void nativePostPayEvent(String pay) {
        Log.i(TAG, "nativePostPayEvent " + pay);
    }

    public static void notifyKnightTeamLatestMessage(int messageId, String messageUid, String cardId, String message) {
        IF.runGameAction("notifyKnightTeamLatestMessage", message);
    }

    public static void rewardUserAfterPlayAdvertise() {
        IF.runGameAction("rewardUserAfterPlayAdvertise", "");
    }

    public static void playInsideRewerdVideoFinishCallBack(int code, int type) {
        IF.runGameAction("playInsideRewerdVideoFinishCallBack", code + "|" + type);
    }

    public static void onAdMobLoadFinish(String unitId) {
        IF.runGameAction("onAdMobLoadFinish", unitId);
    }

    public static void onAdMobPlayFinish(String unitId, int status, int playType) {
        IF.runGameAction("onAdMobPlayFinish", unitId + "|" + status + "|" + playType);
    }

    public static void startPlayLaunchVideo() {
        IF.runGameAction("startPlayLaunchVideo", "");
    }

    public static void playLaunchVideoFinish() {
        IF.runGameAction("playLaunchVideoFinish", "");
    }

    public static void notifyIPPingCostTime(String host, int costTime) {
        Log.i(TAG, "notifyIPPingCostTime " + host + ": " + costTime);
    }

    public static void setInvitationCodeAndPlatform(String invitationCode, String platform) {
        IF.runGameAction("setInvitationCodeAndPlatform", invitationCode + "|" + platform);
    }

    public static void setParamStrFromShareUrl(String str) {
        IF.runGameAction("setParamStrFromShareUrl", str);
    }

    public static void webViewCloseNotificationGame() {
        IF.runGameAction("webViewCloseNotificationGame", "");
    }

    /** The player's real name and id card as submitted (JSON); null until the player submits them. */
    public static volatile String realNameIdentify;

    public static void authNameAndIdCard(String identify, String accoutUid, int showAlert) {
        realNameIdentify = identify;
        IF.runGameAction("authNameAndIdCard", accoutUid + "|" + identify);
    }

    public static boolean isRealNameAuth() {
        return realNameIdentify != null;
    }
}
