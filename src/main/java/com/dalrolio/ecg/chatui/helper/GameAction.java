/*
 * Routes chat UI actions back to the host game. Most public methods name a string action and call
 * doHostAction, which passes the action, its arguments and an attachment id to the native layer
 * through JniController's setActionAfterResume, then brings the host activity to the front with
 * showGameActivity. Other methods call a named native method directly and mirror the result in
 * local state, such as UserManager's restrict and report lists or the current channel type. Some
 * parse message payloads, either JSON or '|'-separated text, before choosing the action. Some open
 * in-chat UI instead when a feature flag or game state says so.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GameAction{
    private static final String TAG = "GameAction";

    /**
     * Both alliance actions send the player uid as actionArgs and the state as arg, with
     * isResumeToplayActivity true.
     */
    public static void inviteJoinAlliance(String uid, String state){
        doHostAction("inviteJoinAlliance", uid, state, "", true);

    }

    public static void joinAlliance(String uid, String state){
        doHostAction("joinAlliance", uid, state, "", true);
    }

    public static void joinAllianceClick(){
        doHostAction("joinAllianceBtnClick", "", "", "", true);
    }

    /**
     * With the new mail list enabled, ChatActivity opens for this uid with 3 as its mode argument
     * and the game is not involved; otherwise the host handles sendMail.
     */
    public static void sendMail(String uid, String state){
        if(ChatServiceController.isNewMailListEnable) {
            ChatActivity.showActivity(ChatServiceController.getCurrentActivity(), uid, 3);
        } else {
            doHostAction("sendMail", uid, state, "", true);
        }
    }

    /**
     * Tells the native layer to shield the player, then records the uid in UserManager's restrict
     * list under type 1, the same type unShieldUser removes.
     */
    public static void shieldUser(String uid, final String name){
        JniController.getInstance().excuteJNIVoidMethod(
                "shieldPlayer", new Object[] {uid});
        UserManager.getInstance().addRestrictUser(uid, 1);
    }

    public static void unShieldUser(String uid, final String name){
        JniController.getInstance().excuteJNIVoidMethod(
                "unShieldPlayer", new Object[] {uid, name});
        UserManager.getInstance().removeRestrictUser(uid, 1);
    }

    /**
     * Horn messages and ordinary chat use separate native calls and separate restrict types, 6 and
     * 2, so the flag must match the kind of ban being lifted.
     */
    public static void unBanMessage(String uid, boolean isHornMessage) {
        if (isHornMessage) {
            JniController.getInstance().excuteJNIVoidMethod(
                    "unBanPlayerNotice", new Object[]{uid});
            UserManager.getInstance().removeRestrictUser(uid, 6);
        } else {
            JniController.getInstance().excuteJNIVoidMethod(
                    "unBanPlayer", new Object[]{uid});
            UserManager.getInstance().removeRestrictUser(uid, 2);
        }
    }

    public static void banMessage() {
    }

    /**
     * The action name gets a suffix for the active contact mode, checked in the order mod,
     * drifting bottle, nearby. In nearby mode the host receives showPlayerInfo@nearby; with no
     * special mode it receives plain showPlayerInfo. The name travels in the arg slot.
     */
    public static void showPlayer(String uid, final String name){
        String tag = "";
        if(ChatServiceController.isModContactMode()) {
            tag = "@mod";
        } else if(ChatServiceController.isDriftingBottleContactMode()){
            tag = "@driftingbottle";
        } else if(ChatServiceController.isNearbyContactMode()) {
            tag = "@nearby";
        }
        doHostAction("showPlayerInfo" + tag, uid, name, "", true);
    }

    public static void viewBattleReport(String actionArgs, String attachmentId){
        doHostAction("viewBattleReport", actionArgs, "", attachmentId, true);
    }

    public static void viewDetectReport(String actionArgs, String attachmentId){
        doHostAction("viewDetectReport", actionArgs, "", attachmentId, true);
    }

    public static void showEquipment(String attachmentId){
        doHostAction("showEquipment", "", "", attachmentId, true);
    }

    public static void showAllianceHelp(String attachmentId){
        doHostAction("showAllianceHelp", "", "", attachmentId, false);
    }

    public static void buyChatBubble() {
        doHostAction("buyChatBg", "", "", "", false, false);
    }

    /**
     * Expects attachmentId to be a JSON object. An empty string throws inside the try and is only
     * logged; a null parse result, a missing or empty dialog, or a missing msgarr end quietly.
     * Three fixed dialog values open showKnightFarm. Any other dialog needs a msgarr of length 2
     * or 3, whose second element becomes the attachment: {"dialog":"9","msgarr":["a","b"]} sends
     * showMonsterFirstKill with "b".
     */
    public static void viewFirstKill(String attachmentId){
        try{
            if(TextUtils.isEmpty(attachmentId)){
                throw new IllegalArgumentException("attachmentId is null!!!");
            }
            JSONObject attachObj = JSON.parseObject(attachmentId);
            if(attachObj == null){
                return;
            }
            if(attachObj.containsKey("dialog")){
                String dialog = attachObj.getString("dialog");
                if(TextUtils.isEmpty(dialog)){
                    return;
                }
                if(dialog.equals("170169") || dialog.equals("170170") || dialog.equals("170171")){
                    doHostAction("showKnightFarm", "", "", "", false);

                }else{//怪物首杀分享
                    if(attachObj.containsKey("msgarr")){
                        JSONArray argsArray = attachObj.getJSONArray("msgarr");
                        if(argsArray == null){
                            return;
                        }
                        if(argsArray.size() == 2 || argsArray.size() == 3){
                            doHostAction("showMonsterFirstKill", "", "", argsArray.getString(1), false);
                        }
                    }
                }
            }
        }catch (Exception e){
            SDKLog.e(TAG,"viewFirstKill",  e);
        }
    }

    /**
     * Takes the first element of a JSON array as the id. Empty input, an empty array or a
     * JSONException leaves the id as "", and the host action is still sent.
     */
    public static void viewVipLottery(String actionArgs) {
        String vipLiveId = "";
        if(!TextUtils.isEmpty(actionArgs)){
            try{
                JSONArray itemArray = JSONArray.parseArray(actionArgs);
                if(itemArray != null && itemArray.size()>0 ){
                    vipLiveId = itemArray.getString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        doHostAction("viewVipGiftBox", "", "", vipLiveId, false);
    }

    /**
     * postId is turned into a string for the arg slot, and actionArgs goes in the attachment slot.
     */
    public static void showGamePopupView(int postId, String actionArgs){
        doHostAction("showGamePopupView", "", postId + "", actionArgs, true);
    }

    public static void showRealNameAuthView() {
        doHostAction("showRealNameAuthView", "", "", "", false);
    }

    public static void viewAllianceTaskShare(){
        doHostAction("viewAllianceTaskShare", "", "", "", true);
    }

    public static void viewAllianceTreasure(String allianceTreasureInfo ){
        doHostAction("viewAllianceTreasure", "", "", allianceTreasureInfo, true);
    }

    /**
     * While the game is in PVE, the coordinates are not sent; a notice is shown instead and the
     * method returns early.
     */
    public static void gotoCoordinate(String x, String y){
        if(ChatMainActivity.isInPve()) {
            // Posting to the main looper builds the dialog on the UI thread whatever thread calls
            // this method. The OK button only cancels the dialog.
            new Handler(Looper.getMainLooper()).post(() -> {
                String msg = LanguageManager.getLangByKey("52630031");
                MessageManager.showChatNotice(ChatServiceController.getCurrentActivity(), msg, new MessageManager.OnMessageDialogClickListener() {
                    @Override
                    public void onDialogShowed(DialogInterface dialogInterface) {

                    }

                    @Override
                    public void onDialogDismiss(DialogInterface dialogInterface) {

                    }

                    @Override
                    public void onOkClick(Dialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {

                    }
                });
            });
            return;
        }
        doHostAction("gotoCoordinate", x, y, "", false);
    }

    /**
     * Sends only uid and alliance to the native layer, shows a localized confirmation toast near
     * the top at the controller's y offset, then stores the item as reported content of type 4.
     */
    public static void reportMessage(String uid, String alliance, final MsgItem item) {
        JniController.getInstance().excuteJNIVoidMethod(
                "reportPlayerChatContent", new Object[]{uid, alliance});
        Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(),
                LanguageManager.getLangByKey("105394"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        UserManager.getInstance().addReportContent(item, 4);
    }

    public static void h5CallGame(String actionArgs) {
        ECGNativeJniWrapper.h5CallGame(actionArgs);
    }

    /**
     * This overload keeps the default left-to-right transition by passing false for
     * isAnimRightToLeft.
     */
    public static void doHostAction(String action, String actionArgs, String arg, String attachmentId, boolean isResumeToplayActivity){
        doHostAction(action, actionArgs, arg, attachmentId, isResumeToplayActivity, false);
    }

    /**
     * The action is handed to native code before the host activity is started. Any exception from
     * either step is logged and swallowed, so callers get no failure signal.
     */
    public static void doHostAction(String action, String actionArgs, String arg, String attachmentId, boolean isResumeToplayActivity, boolean isAnimRightToLeft){
        LogUtil.printVariablesWithFuctionName(Log.INFO, TAG, "action", action, "attachmentId", attachmentId, "returnToChat", isResumeToplayActivity);
        try {
            JniController.getInstance().excuteJNIVoidMethod(
                    "setActionAfterResume", new Object[] {action, actionArgs, arg, attachmentId, isResumeToplayActivity});
            showGameActivity(ChatServiceController.getCurrentActivity(), isAnimRightToLeft);
        } catch (Exception e) {
            LogUtil.printException(e);
        }

    }

    /**
     * Unlike reportMessage, a photo report marks the uid as restricted under type 3 rather than
     * storing message content.
     */
    public static void reportUserPhoto(String uid) {
        JniController.getInstance().excuteJNIVoidMethod(
                "reportCustomHeadImg", new Object[] {uid});
        Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(),
                LanguageManager.getLangByKey("105781"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        UserManager.getInstance().addRestrictUser(uid, 3);
    }

    /**
     * Sends a fixed "notunderstand" reason along with both languages and both texts of the item.
     * The item must be non-null because its fields are read directly.
     */
    public static void reportTranslateOptiminze(final MsgItem item) {
        JniController.getInstance().excuteJNIVoidMethod(
                "translateOptimize", new Object[] {"notunderstand",  item.originalLang, item.translatedLang, item.msg, item.translateMsg});
        Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(),
                LanguageManager.getLangByKey("105398"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        UserManager.getInstance().addReportContent(item, 5);
    }

    /**
     * Sets isReturningToGame and clears the service's activity stack, then starts the host class
     * with CLEAR_TOP and SINGLE_TOP. These flags reuse an existing host instance and finish the
     * activities above it instead of creating another. overridePendingTransition follows
     * startActivity so that it applies to this launch. The default slides in from the left;
     * isAnimRightToLeft slides in from the right with a fast exit.
     */
    public static void showGameActivity(Activity activity, boolean isAnimRightToLeft) {
        LogUtil.printVariablesWithFuctionName(Log.INFO, "chatservice.view");
        ChatServiceController.isReturningToGame = true;
        ServiceInterface.clearActivityStack();
        Intent intent;

        intent = new Intent(activity, ChatServiceController.hostClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        if(!isAnimRightToLeft) {
            activity.overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        } else {
            activity.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left_fast);
        }

    }

    /**
     * Delegates with flag -1.
     */
    public static void setCurrentConversationToGame(String uid, int channelType) {
        setCurrentConversationToGame(uid, channelType, -1);
    }

    /**
     * The native layer and ChatServiceController receive the game-side channel type, while
     * ChatListUIManager gets the original UI channelType together with uid and flag. An exception
     * is logged and skips the remaining steps; a throw in toChannelType, for example, means
     * nothing is posted.
     */
    public static void setCurrentConversationToGame(final String uid, final int channelType, int flag) {
        try {
            int gameChannelType = ConversationType.toChannelType(uid, channelType);
            SDKLog.d(TAG, "setCurrentConversationToGame conversationId: "+uid+", channelType:"+gameChannelType);

            //场景群聊按频道类型6通知游戏
            if(SwitchManager.isEnable("launch_group_chat_from_room") && ChatListUIManager.isCreateSenesGroup(channelType, uid)){
                gameChannelType = 6;
            }

            JniController.getInstance().excuteJNIVoidMethod("postCurChannel", new Object[]{gameChannelType});
            ChatServiceController.setCurrentChannelType(gameChannelType);

            ChatListUIManager.getInstance().setCurrentConversation(channelType, uid, flag);
        } catch (Exception e) {
            Log.e(TAG, "setCurrentConversationToGame err:" + e);
        }
    }

    public static void viewRallyInfo(String attachmentId){
        doHostAction("viewRallyInfo", "", "", attachmentId, true);
    }

    public static void viewLotteryShare(){
        doHostAction("viewLotteryShare", "", "", "", true);
    }

    /**
     * SHOW_GAME_LINK must be the first '|' segment for onSingleChatCommon and onGoldCoinFountain.
     */
    public static final String SHOW_EQUIP_URL = "ShowEquip";
    public static final String SHOW_GAME_LINK = "showGameLink";

    /**
     * Expects "showGameLink|params". For example, "showGameLink|42" with type 3 sends
     * showGamePopupView with arg "3" and attachment "42". Anything after a second '|' is ignored,
     * and a missing second segment throws on itemArray[1]. Every failure is thrown inside the try
     * and only logged.
     */
    public static void onSingleChatCommon(String actionArgs, int gamePopupViewType) {
        try {
            if (StringUtils.isEmpty(actionArgs)) {
                throw new IllegalArgumentException("ActionArgs is null!!!");
            }
            SDKLog.d(TAG, "onSingleChatCommon args:" + actionArgs + "post:" + gamePopupViewType);
            String[] itemArray = actionArgs.split("\\|");
            if(itemArray.length < 1){
                throw new IllegalArgumentException("Parse args failed!");
            }
            //itemArray[0]showGameLink 跳转游戏对应页面 itemArray[1] 参数
            String gameLink = itemArray[0];
            if(StringUtils.isEmpty(gameLink) || !SHOW_GAME_LINK.equals(gameLink)){
                throw new IllegalArgumentException("First Args not game link!");
            }
            String params = itemArray[1];
            if(StringUtils.isEmpty(params)){
                throw new IllegalArgumentException("ActionArgs is null!");
            }
            SDKLog.d(TAG, "onSingleChatCommon actionArgs:" + params);
            doHostAction("showGamePopupView", "", String.valueOf(gamePopupViewType), params, false);
        } catch (Exception e) {
            SDKLog.e(TAG, "onSingleChatCommon click failed!", e);
        }

    }

    /**
     * Uses the same parsing and dispatch as onSingleChatCommon. Only the log text and the
     * exception type for empty params differ, and both end in the same log-and-return.
     */
    public static void onGoldCoinFountain(String actionArgs, int gamePopupViewType) {
        try {
            if (TextUtils.isEmpty(actionArgs)) {
                throw new IllegalArgumentException("ActionArgs is null!!!");
            }
            SDKLog.d(TAG, "onGoldCoinFountain args:" + actionArgs + "post:" + gamePopupViewType);
            String[] itemArray = actionArgs.split("\\|");
            if(itemArray.length < 1){
                throw new IllegalArgumentException("Parse args failed!");
            }
            String gameLink = itemArray[0];
            if(StringUtils.isEmpty(gameLink) || !SHOW_GAME_LINK.equals(gameLink)){
                throw new IllegalArgumentException("First Args not game link!");
            }
            String params = itemArray[1];
            if(StringUtils.isEmpty(params)){
                throw new NullPointerException("ActionArgs is null!");
            }
            SDKLog.d(TAG, "onGoldCoinFountain actionArgs:" + params);
            doHostAction("showGamePopupView", "", String.valueOf(gamePopupViewType), params, false);
        } catch (Exception e) {
            SDKLog.e(TAG, "onGoldCoinFountain click failed!", e);
        }

    }

    /**
     * The native result is unboxed, so the call must return an Integer. isHornEnough also returns
     * an int, and isCornEnough unboxes a Boolean the same way.
     */
    public static int getHornBanedTime() {
        return (Integer) JniController.getInstance().excuteJNIMethod(
                "getHornBanedTime", null);

    }

    public static int isHornEnough() {
        return (Integer) JniController.getInstance().excuteJNIMethod(
                "isHornEnough", null);

    }

    public static boolean isCornEnough(int count) {
        return (Boolean) JniController.getInstance().excuteJNIMethod(
                "isCornEnough", new Object[]{count});

    }

    /**
     * Returns nothing; the native call is void.
     */
    public static void getRedPackageStatus(String packageId){
        SDKLog.d(TAG, "REDPACKAGE getRedPackageStatus attachmentId:" + packageId);
        JniController.getInstance().excuteJNIVoidMethod("getRedPackageStatus", new Object[] { packageId });
    }

    /**
     * With the new red package UI, the detail view opens in chat and is given the action name.
     * Otherwise the host receives the attachment id with isResumeToplayActivity true.
     * viewRedPackage follows the same split.
     */
    public static void pickRedPackage(MsgItem item){
        SDKLog.d(TAG, "REDPACKAGE pickRedPackage attachmentId:" + item.attachmentId);
        if(RedPackageManager.isNewUIEnable()){
            RedPackageManager.showRedPackageDetail(ChatServiceController.getCurrentActivity(),item,  "pickRedPackage");
        }else{
            doHostAction("pickRedPackage", "", "", item.attachmentId, true);
        }
    }

    public static void viewRedPackage(MsgItem item){
        SDKLog.d(TAG, "REDPACKAGE viewRedPackage"+ item.attachmentId);
        if(RedPackageManager.isNewUIEnable()){
            RedPackageManager.showRedPackageDetail(ChatServiceController.getCurrentActivity(),item, "viewRedPackage");
        }else{
            doHostAction("viewRedPackage", "", "", item.attachmentId, true);
        }
    }

    /**
     * Reads the controller's currentActivity field rather than calling getCurrentActivity(). Any
     * failure is logged.
     */
    public static void showEmojSubscribActivity() {
        try {
            ServiceInterface.showEmojSubscribActivity(ChatServiceController.currentActivity);
        } catch (Exception e) {
            SDKLog.e(TAG, "showEmojSubscribActivity failed!", e);
        }
    }

    /**
     * The group name is passed twice, on either side of the participants' uid string, followed by
     * "" and 0.
     */
    public static void createGroup(String name, ArrayList<String> participants) {
        JniController.getInstance().excuteJNIVoidMethod("createChatRoom",
                new Object[]{name, UserManager.getInstance().createUidStr(participants), name, "", 0});
    }

    public static void renameGroup(String roomId, String newName) {
        JniController.getInstance().excuteJNIVoidMethod("modifyChatRoomName", new Object[]{roomId, newName});
    }

    /**
     * The native call takes both a name string and a uid string, each built from the same members
     * list.
     */
    public static void addMembers(String roomId, ArrayList<String> members) {
        JniController.getInstance().excuteJNIVoidMethod("inviteChatRoomMember",
                new Object[]{roomId, UserManager.getInstance().createNameStr(members), UserManager.getInstance().createUidStr(members)});
    }

    public static void quitGroup(String roomId) {
        JniController.getInstance().excuteJNIVoidMethod("quitChatRoom", new Object[]{roomId});
    }
}
