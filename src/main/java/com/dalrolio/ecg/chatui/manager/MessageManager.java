/*
 * Sends the local user's chat messages and shows the confirm dialogs the chat UI needs. A public
 * send call first checks the channel, then builds a MsgItem in SENDING state and adjusts @-mention
 * positions. It then adds the item to the channel's sending list and local display. Finally it
 * routes the item to WebSocketManager or to native code through JniController, based on channel
 * type, switches and whether it is a horn message. mPreviousSendTime is shared state that enforces
 * a minimum interval between sends. The static dialog helpers show a full-screen layout with one
 * or two buttons over the host activity.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.DriftingBottleContent;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MessageManager {
    private static final String TAG = "MessageManager";

    /**
     * Holder class: the JVM initialises it on the first getInstance call, which creates the single
     * instance lazily and without explicit locking.
     */
    private static class Instance {
        public static final MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return Instance.instance;
    }

    private MessageManager() {
    }

    /**
     * Wall-clock milliseconds of the last send whose routing finished without an exception; 0
     * until then. It is public, so other code can read or change it.
     */
    public long mPreviousSendTime;

    /**
     * Sending needs both the remote switch and no level-based restriction; getSendHint uses the
     * same test.
     */
    public boolean isSendEnable() {
        return SwitchManager.isEnable("ecg_chat_send_enable") && !ChatServiceController.isChatRestrictForLevel();
    }

    /**
     * Returns an empty hint when sending is allowed. Otherwise the switch-off text wins over the
     * level-restriction text, which is filled with the restriction level.
     */
    public String getSendHint() {
        if (isSendEnable()) {
            return "";
        } else if (SwitchManager.isDisable("ecg_chat_send_enable")) {
            return LanguageManager.getLangByKey("9711104");
        } else {
            return LanguageManager.getLangByKey("132135", ChatServiceController.getChatRestrictLevel() + "");
        }
    }

    /**
     * Sends the emoji's Unicode text with post 303 and both horn flags false.
     */
    public void sendEmoji(ChatChannel channel, Emoji emoji) {
        sendMessage(channel, emoji.getUnicode(), 303, false, false);
    }

    public void sendMessage(ChatChannel channel, String message) {
        sendMessage(channel, message, 0, false, false);
    }

    public void sendMessageWithAt(ChatChannel channel, String message, List<InputAtContent> inputAtList) {
        sendMessageWithAt(channel, message, 0, false, false, inputAtList);
    }


    /**
     * Horn variants use post 6 and set isHorn. userGold travels as the userPoint flag, which later
     * decides which first-use horn flag in ConfigManager is cleared.
     */
    public void sendHornMessage(ChatChannel channel, String message, boolean userGold) {
        sendMessage(channel, message, 6, true, userGold);
    }

    public void sendHornMessageWithAt(ChatChannel channel, String message, List<InputAtContent> inputAtList, boolean userGold) {
        sendMessageWithAt(channel, message, 6, true, userGold, inputAtList);
    }


    /**
     * The private overloads only supply a null mention list or pass one through; all of them end
     * in the six-argument sendMessage.
     */
    private void sendMessage(ChatChannel channel, String message, int post, boolean isHorn, boolean userPoint) {
        sendMessage(channel, message, post, isHorn, userPoint, null);
    }

    private void sendMessageWithAt(ChatChannel channel, String message, int post, boolean isHorn, boolean userPoint, List<InputAtContent> inputAtList) {
        sendMessage(channel, message, post, isHorn, userPoint, inputAtList);
    }

    /**
     * Builds and dispatches one outgoing message. Any failure, including the
     * IllegalArgumentException from a failed check, is caught and only logged, so callers get no
     * result. check itself has already shown whatever toast or dialog the user sees.
     */
    private void sendMessage(ChatChannel channel, String message, int post, boolean isHorn, boolean userPoint, List<InputAtContent> inputAtList) {
        try {
            if (!check(channel)) {
                throw new IllegalArgumentException("Check send message failed!!!");
            }
            // getAtList shifts start positions on the given InputAtContent objects in place and
            // returns them without nulls. The JSON built below from inputAtList therefore carries
            // the adjusted positions too.
            List<InputAtContent> at = getAtList(message, inputAtList);
            final int curTime = TimeManager.getInstance().getCurrentTime();
            int channelType = channel.channelType;
            String currentUid = UserManager.getInstance().getCurrentUserId();
            // Created as the current user's own message, stamped with TimeManager's current time,
            // and marked SENDING until other code changes its state.
            MsgItem msgItem = new MsgItem(currentUid, true, true, channelType, post, message, curTime);
            msgItem.sendState = MsgItem.SENDING;
            msgItem.createTime = curTime;
            // Mentions are stored on the item only for channel types that MessageUtils accepts;
            // routing below still receives atUids either way.
            if (MessageUtils.isSupportAtMessage(channelType)) {
                msgItem.inputAtList = at;
            }
            // For a channel of type 2 whose id resolves to the sender's own uid, a POST_NORMAL
            // message is switched to post 999999.
            if (channelType == 2
                    && msgItem.post == MsgItem.POST_NORMAL
                    && ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID).equals(currentUid)) {
                msgItem.post = 999999;
            }
            msgItem.initUserForSendedMsg();
            // The sequence id continues from the last message in msgList; for example, a last id
            // of 41 gives 42. Type 2 channels and empty lists keep the item's default.
            if (channel.msgList != null && channel.msgList.size() > 0 && channelType != 2) {
                MsgItem msgItem1 = channel.msgList.get(channel.msgList.size() - 1);
                if (msgItem1 != null) {
                    msgItem.sequenceId = msgItem1.sequenceId + 1;
                }
            }
            channel.sendingMsgList.add(msgItem);
            // A null or empty mention list becomes the empty string, which the routing branches
            // test with TextUtils.isEmpty.
            String atUids = inputAtList == null || inputAtList.isEmpty() ? "" : JSON.toJSONString(inputAtList);
            sendMessage(channel, msgItem, isHorn, userPoint, atUids);
            // Listeners are notified a second time here, after routing; the inner sendMessage
            // already notified them right after adding the dummy message.
            MessageWrapper.notifyMessageSend(channel, msgItem);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * Shows the item locally, then routes it. printNearBy runs before addDummyMsg so that its
     * empty-list test sees the channel as it was before this message. mPreviousSendTime is set
     * only when routing finished without an exception, so a failed send does not start the
     * interval.
     */
    private void sendMessage(ChatChannel channel, MsgItem msgItem, boolean isHorn, boolean userPoint, String atUids) {
        try {
            printNearBy(channel);
            channel.addDummyMsg(msgItem);
            channel.getTimeNeedShowMsgIndex();
            MessageWrapper.notifyMessageSend(channel, msgItem);
            trackSendAction(channel.channelType, false, false, msgItem);
            String message = getMessage(channel, msgItem);
            // Random chats go to the standalone server only when randomChatEnable is set;
            // otherwise nothing is sent. With battle chat on, type 0 sends horns through
            // sendMsg2Server and everything else standalone. WebSocket-sent types and nearby
            // channels do the same but clear both flags on the standalone path. All other types
            // use sendMsg2Server with horn and point flags forced false.
            if (ChannelUtils.isRandomChat(channel.channelType)) {
                if (ChatServiceController.randomChatEnable) {
                    sendMsgToStandaloneServer(channel, message, isHorn, userPoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);
                }
            } else if (ChatServiceController.isBattleChatEnable && channel.channelType == 0) {
                if (isHorn) {
                    sendMsg2Server(channel, message, isHorn, userPoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);
                } else {
                    sendMsgToStandaloneServer(channel, message, isHorn, userPoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);
                }
            } else if (WebSocketManager.isSendFromWebSocket(channel.channelType) || channel.isNearbyChannel()) {
                if (isHorn) {
                    sendMsg2Server(channel, message, isHorn, userPoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);
                } else {
                    sendMsgToStandaloneServer(channel, message, false, false, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);

                }
            } else {
                sendMsg2Server(channel, message, false, false, msgItem.sendLocalTime, msgItem.post, msgItem.media, atUids);
            }
            pintMessageSend(channel);
            mPreviousSendTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * Sends over WebSocketManager. Type 0 uses the @ variant when atUids is non-empty, and type 7
     * always sends a plain room message. The listed types (1, random chat, 11, 14, 15, 1000 to
     * 1003) make the same @ choice in the final else. Of all other types, only 2 sends anything,
     * as a user message; the rest send nothing here.
     */
    private void sendMsgToStandaloneServer(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int post, String media, String atUids) {
        if (channel.channelType == 0) {
            if (TextUtils.isEmpty(atUids)) {
                WebSocketManager.getInstance().sendRoomMsg(message, sendLocalTime, channel, post, media);
            } else {
                WebSocketManager.getInstance().sendRoomMsgWithAt(message, sendLocalTime, channel, post, media, atUids);
            }
        } else if (channel.channelType == 7) {
            WebSocketManager.getInstance().sendRoomMsg(message, sendLocalTime, channel, post, media);
        } else if (channel.channelType != 1
                && !ChannelUtils.isRandomChat(channel.channelType)
                && channel.channelType != 11
                && channel.channelType != 14
                && channel.channelType != 15
                && channel.channelType != 1000
                && channel.channelType != 1001
                && channel.channelType != 1002
                && channel.channelType != 1003) {
            if (channel.channelType == 2) {
                // mail type: 0 normal, 1 mod, 2 drifting bottle, 3 nearby
                int mailType = 1;
                // The recipient uid is resolved from the channel id, not from the current mail.
                String opponentUid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
                // POST_ALLIANCE_ALL is sent as POST_NORMAL on this path; every other post value
                // passes unchanged.
                int mailPost = post == MsgItem.POST_ALLIANCE_ALL ? MsgItem.POST_NORMAL : post;
                // With the switch on, the type comes from the channel: a mod channel keeps the
                // default 1, a drifting bottle channel gives 2, nearby gives 3, and anything else
                // gives 0. With the switch off, the current mail's opponentUid suffix decides. If
                // there is no current mail or uid, the controller's contact mode decides.
                if (SwitchManager.isEnable("ecg_chat_mod_msg_op_android")) {
                    if (!channel.isModChannel()) {
                        if (channel.isDriftingBottleChannel()) {
                            mailType = 2;
                        } else if (channel.isNearbyChannel()) {
                            mailType = 3;
                        } else {
                            mailType = 0;
                        }
                    }
                } else {
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "UserManager.getInstance().getCurrentMail().opponentUid", UserManager.getInstance().getCurrentMail() != null ? UserManager.getInstance().getCurrentMail().opponentUid : null, "UserManager.getInstance().getCurrentMail() != null", UserManager.getInstance().getCurrentMail() != null);
                    // For example, an opponentUid ending in "@driftingbottle" gives 2, and one
                    // with none of the three suffixes gives 0.
                    if (UserManager.getInstance().getCurrentMail() != null && StringUtils.isNotEmpty(UserManager.getInstance().getCurrentMail().opponentUid)) {
                        Log.d("ChatServiceController", "onCreate: " + (0));
                        LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "opponentUid", UserManager.getInstance().getCurrentMail().opponentUid);
                        if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@mod")) {
                            Log.d("ChatServiceController", "onCreate: +CHANNEL_ID_POSTFIX_MOD" + (1));
                            mailType = 1;
                        } else if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@driftingbottle")) {
                            mailType = 2;
                        } else if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@nearby")) {
                            mailType = 3;
                        } else {
                            mailType = 0;
                        }
                    } else {
                        Log.d("ChatServiceController", "onCreate: ++else+++++CHANNEL_ID_POSTFIX_MOD" + (0));
                        // Without a current mail uid, the contact mode flags are tested in the
                        // order mod, drifting bottle, nearby.
                        if (ChatServiceController.isModContactMode()) {
                            Log.d("ChatServiceController", "onCreate: ++else+++++CHANNEL_ID_POSTFIX_MOD" + (1));
                            mailType = 1;
                        } else if (ChatServiceController.isDriftingBottleContactMode()) {
                            mailType = 2;
                        } else if (ChatServiceController.isNearbyContactMode()) {
                            mailType = 3;
                        } else {
                            mailType = 0;
                        }
                    }
                }
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "sendmsg", mailType);
                WebSocketManager.getInstance().sendUserMsg(opponentUid, sendLocalTime, message, mailType, mailPost);
            }
        } else {
            if (TextUtils.isEmpty(atUids)) {
                WebSocketManager.getInstance().sendRoomMsg(message, sendLocalTime, channel, post, media);
            } else {
                WebSocketManager.getInstance().sendRoomMsgWithAt(message, sendLocalTime, channel, post, media, atUids);
            }
        }
    }

    /**
     * Dispatches by channel type: 6 to the custom path, 3/11/14 to group, 2 to user mail, 0/7 to
     * country, and 1 to alliance. Any other type is only logged. Only the group and custom paths
     * receive atUids.
     */
    private void sendMsg2Server(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media, String atUids) {
        LogUtil.printVariablesWithFuctionName(Log.INFO, "chatservice.msg", "channelType", channel.channelType, "messageText", message, "isHornMessage", isHorn, "usePoint", userPoint, "sendLocalTime", sendLocalTime, "post", postType, "media", media, "atUids", atUids);
        if (channel.channelType == 6) {
            sendCustomChatMsg2Server(channel, message, isHorn, userPoint, sendLocalTime, postType, media, atUids);
        } else if (channel.channelType == 3 || channel.channelType == 11 || channel.channelType == 14) {
            sendGroupMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media, atUids);
        } else if (channel.channelType == 2) {
            sendUserMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media);
        } else if (channel.channelType == 0 || channel.channelType == 7) {
            sendCountryMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media);
        } else if (channel.channelType == 1) {
            sendAllianceMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media);
        }
    }

    /**
     * Needs a channel with a non-empty id. It forwards type 2 to the user-mail path and types 3
     * and 11 to the group path, and ignores every other type.
     */
    private void sendCustomChatMsg2Server(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media, String atUids) {
        if (channel == null || TextUtils.isEmpty(channel.channelID)) {
            return;
        }
        if (channel.channelType == 2) {
            sendUserMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media);
        } else if (channel.channelType == 3 || channel.channelType == 11) {
            sendGroupMessageToServer(channel, message, isHorn, userPoint, sendLocalTime, postType, media, atUids);
        }
    }

    /**
     * Sends over WebSocket when ECGUtils.customWebSocketEnable() is true, otherwise through the
     * native sendChatRoomMsg call. Post 15 and post 303 reach the native call as the isGame and
     * isQuiz flags; mentions and media are not passed on that path.
     */
    private void sendGroupMessageToServer(ChatChannel channel, String msg, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media, String atUids) {
        if (channel == null) {
            return;
        }
        if (channel.channelType == 3 || channel.channelType == 11 || channel.channelType == 14) {
            boolean isGame = postType == 15;
            boolean isQuiz = postType == 303;
            if (ECGUtils.customWebSocketEnable()) {
                if (TextUtils.isEmpty(atUids)) {
                    String[] userIdList = null;
                    // Only type 14 passes a receiver list, taken from the channel's team users;
                    // other group types pass null.
                    if (14 == channel.channelType) {
                        userIdList = channel.getTeamReceiveUserArray();
                    }
                    WebSocketManager.getInstance().roomGroupSendMsg(channel.channelID, msg, postType, media, sendLocalTime, userIdList);
                } else {
                    WebSocketManager.getInstance().sendRoomMsgWithAt(msg, sendLocalTime, channel, postType, media, atUids);
                }
            } else {
                JniController.getInstance().excuteJNIVoidMethod("sendChatRoomMsg", new Object[]{channel.channelID, msg, Integer.toString(sendLocalTime), isGame, isQuiz});
            }
        }
    }

    /**
     * Sends mail through native sendMailMsg. The opponent uid and name, mailUid and first-visit
     * flag all come from UserManager's current mail, not from the channel argument. This path
     * therefore depends on the current mail being set for the conversation being sent to.
     */
    private void sendUserMessageToServer(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media) {
        if (channel != null && channel.channelType == 2) {
            String opponentUid = ChannelManager.getInstance().getActualUidFromChannelId(UserManager.getInstance().getCurrentMail().opponentUid);
            String opponentName = "";
            String allianceTag = "";
            // When sending to oneself, the name comes from a language key and the sender's
            // allianceId is passed as the alliance tag; otherwise the tag stays empty.
            if (opponentUid.equals(UserManager.getInstance().getCurrentUserId())) {
                opponentName = LanguageManager.getLangByKey("105564");
                allianceTag = UserManager.getInstance().getCurrentUser().allianceId;
            } else {
                opponentName = UserManager.getInstance().getCurrentMail().opponentName;
            }

            boolean isModMail = false;
            boolean isDriftingBottleMail = false;
            if (UserManager.getInstance().getCurrentMail() != null && StringUtils.isNotEmpty(UserManager.getInstance().getCurrentMail().opponentUid)) {
                if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@mod")) {
                    isModMail = true;
                }
                if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@driftingbottle")) {
                    isDriftingBottleMail = true;
                }
            }

            // Mod (by contact mode or @mod suffix) is checked first and gives 39 for post 15, else
            // 23. Drifting bottle gives 43. Otherwise post 15 gives 37, post 303 gives 45, and
            // anything else gives 0.
            int mailType;
            if (ChatServiceController.isModContactMode() || isModMail) {
                if (postType == 15)
                    mailType = 39;
                else
                    mailType = 23;
            } else if (ChatServiceController.isDriftingBottleContactMode() || isDriftingBottleMail) {
                mailType = 43;
            } else {
                if (postType == 15)
                    mailType = 37;
                else if (postType == 303)
                    mailType = 45;
                else
                    mailType = 0;
            }

            // sendLocalTime goes as a decimal string, as in the other JNI calls here, and the
            // second argument is always empty.
            JniController.getInstance().excuteJNIVoidMethod("sendMailMsg", new Object[]{opponentName, "", message, allianceTag, UserManager.getInstance().getCurrentMail().mailUid, UserManager.getInstance().getCurrentMail().isCurChannelFirstVisit, mailType, Integer.toString(sendLocalTime), opponentUid});

        }
    }

    /**
     * Handles types 0 and 7. A normal message uses native sendChatMessage with 0 as its second
     * argument plus both room ids from WebSocketManager. A horn uses the original-server horn call
     * when battle chat is on, and the plain horn call otherwise.
     */
    private void sendCountryMessageToServer(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media) {
        if (channel != null && (channel.channelType == 0 || channel.channelType == 7)) {
            if (!isHorn) {
                JniController.getInstance().excuteJNIVoidMethod("sendChatMessage", new Object[]{message, 0, Integer.toString(sendLocalTime), postType, media, WebSocketManager.getInstance().getRoomId(channel.channelType), WebSocketManager.getInstance().getExtraRoomId(channel.channelType)});
            } else {
                if (ChatServiceController.isBattleChatEnable) {
                    JniController.getInstance().excuteJNIVoidMethod("sendOriginalServerHornMessage", new Object[]{message, userPoint, WebSocketManager.getInstance().getRoomId(channel.channelType), WebSocketManager.getInstance().getExtraRoomId(channel.channelType), Integer.toString(sendLocalTime)});
                } else {
                    JniController.getInstance().excuteJNIVoidMethod("sendHornMessage", new Object[]{message, userPoint, Integer.toString(sendLocalTime)});
                }
                // After a horn send, the first-use flag for the payment kind is cleared:
                // isFirstUserHorn when userPoint is false, isFirstUserCornForHorn when it is true.
                if (!userPoint) {
                    ConfigManager.isFirstUserHorn = false;
                } else {
                    ConfigManager.isFirstUserCornForHorn = false;
                }
            }
        }
    }

    /**
     * Uses the same native sendChatMessage as the country path, with 1 instead of 0 as the second
     * argument.
     */
    private void sendAllianceMessageToServer(ChatChannel channel, String message, boolean isHorn, boolean userPoint, int sendLocalTime, int postType, String media) {
        if (channel != null && channel.channelType == 1) {
            JniController.getInstance().excuteJNIVoidMethod("sendChatMessage", new Object[]{message, 1, Integer.toString(sendLocalTime), postType, media, WebSocketManager.getInstance().getRoomId(channel.channelType), WebSocketManager.getInstance().getExtraRoomId(channel.channelType)});
        }
    }

    private List<InputAtContent> getAtList(String msg, List<InputAtContent> inputAtList) {
        String regex = "(\\n){2,}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(msg);
        int removedLen = 0;
        while (matcher.find()) {
            String strToRepalce = matcher.group();
            int replaceLen = strToRepalce.length();
            int replaceStartPos = matcher.start() - removedLen;
            removedLen += replaceLen - 1;
            if (inputAtList != null) {
                for (InputAtContent content : inputAtList) {
                    // Only mentions that start strictly after the run's start move; one starting
                    // at or before it keeps its position.
                    if (content != null && content.getStartPos() > replaceStartPos) {
                        int oldStartPos = content.getStartPos();
                        int newPos = oldStartPos - replaceLen + 1;
                        content.setStartPos(newPos);
                    }
                }
            }
            strToRepalce.replaceAll(regex, "\\\n");
        }
        List<InputAtContent> atList = new ArrayList<>();
        if (inputAtList != null) {
            for (int i = 0; i < inputAtList.size(); i++) {
                InputAtContent inputAtContent = inputAtList.get(i);
                if (inputAtContent != null) {
                    atList.add(inputAtContent);
                }
            }
        }
        return atList;
    }

    /**
     * For a type 2 drifting bottle channel, the text is sent as JSON of a DriftingBottleContent
     * with type 0. If that throws JSONException, the raw text is sent instead. Every other channel
     * sends msgItem.msg unchanged.
     */
    public String getMessage(ChatChannel currentChannel, MsgItem msgItem) {
        if (currentChannel.channelType == 2 && currentChannel.isDriftingBottleChannel()) {
            try {
                DriftingBottleContent content = new DriftingBottleContent();
                content.setText(msgItem.msg);
                content.setType(0);
                return JSON.toJSONString(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgItem.msg;
    }

    /**
     * Runs before each send. The interval test comes last in the chain, so its toast appears only
     * for an otherwise valid channel. A name-restricted type then shows the rename confirm dialog.
     * Returns true only when every test passes.
     */
    public boolean check(ChatChannel channel) {
        if (channel == null
                || channel.channelType < 0
                || TextUtils.isEmpty(channel.channelID)
                || !isSendIntervalValid()) {
            Log.d(TAG, "sendMessage channel is null!!!");
            return false;
        }
        if (isChatRestrict(channel.channelType)) {
            MessageManager.showChatRestrictConfirm(LanguageManager.getLangByKey("132130"));
            return false;
        }
        return true;
    }

    /**
     * Analytics only. With mentions present it records "at_send" alone. Otherwise it builds a
     * page-view name: for example, type 0 with POST_NORMAL sent over WebSocket gives
     * "SendMessage-0-by_user-ws". The call in this class passes false for isHorn and isReSend.
     */
    public void trackSendAction(int channelType, boolean isHorn, boolean isReSend, MsgItem msgItem) {
        if (msgItem.inputAtList != null && msgItem.inputAtList.size() > 0) {
            LogUtil.trackATplayers("at_send");
        } else {
            boolean isByUserInput = msgItem.post == MsgItem.POST_NORMAL || msgItem.post == 15 || msgItem.post == MsgItem.POST_HORN;
            boolean isWebSocket = WebSocketManager.isSendFromWebSocket(channelType);
            LogUtil.trackPageView("SendMessage-" + channelType + (isByUserInput ? "-by_user" : "") + (isHorn ? "-horn" : "") + (isWebSocket ? "-ws" : "") + (isReSend ? "-resend" : "") + (msgItem.isAudioMessage() ? "-audio" : ""));
        }
    }

    /**
     * When the name check is enabled, types 0 and 7 are blocked until
     * ChatServiceController.nameNicked is set; other types are never blocked here.
     */
    private boolean isChatRestrict(int channelType) {
        if (!ChatServiceController.name_check_enable) {
            return false;
        }
        if (channelType == 0 || channelType == 7) {
            return !ChatServiceController.nameNicked;
        }
        return false;
    }

    /**
     * Compares elapsed milliseconds with ConfigManager.sendInterval. With an interval of 2000, a
     * send 1500 ms after the last one fails and shows the toast. Exactly 2000 also fails, because
     * the test is strict.
     */
    private boolean isSendIntervalValid() {
        if (System.currentTimeMillis() - mPreviousSendTime > ConfigManager.sendInterval) {
            return true;
        }
        showToast(LanguageManager.getLangByKey("105307"));
        return false;
    }

    private void showToast(String info) {
        Toast.makeText(ChatManager.getContext(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tracks nearby channels or contact mode 3. "nearby_group" is also recorded when the channel
     * held no messages before this send.
     */
    public void printNearBy(ChatChannel channel) {
        if (channel.isNearbyChannel() || ChatServiceController.contactMode == 3) {
            LogUtil.trackNearby("nearby_send");
            if (channel.msgList == null || channel.msgList.size() == 0) {
                LogUtil.trackNearby("nearby_group");

            }
        }

    }

    /**
     * Tracks per type after routing: type 2, types 3 and 11, and random chats each get their own
     * event; other types record nothing.
     */
    public void pintMessageSend(ChatChannel channel) {
        if (channel.channelType == 2) {
            LogUtil.trackAction("send_user_mail_text");
        } else if (channel.channelType == 3 || channel.channelType == 11) {
            LogUtil.trackAction("send_chatroom_text");
        } else if (ChannelUtils.isRandomChat(channel.channelType)) {
            LogUtil.trackAction("send_random_text");
        }
    }

    /**
     * Callbacks for showChatNotice: show and dismiss come from the dialog's own listeners, and OK
     * comes from the OK button. onCancelClick is not called anywhere in this class.
     */
    public static interface OnMessageDialogClickListener {

        void onDialogDismiss(DialogInterface dialog);

        void onDialogShowed(DialogInterface dialog);

        void onOkClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    /**
     * Shows a notice with a single OK button. The show and dismiss listeners are registered before
     * setDialogView because setDialogView calls show(), and onShow would otherwise be missed.
     * Outside taps and background touches do not close it, and the OK button does not dismiss it
     * either: onOkClick receives the dialog to do that. Back still cancels it.
     */
    public static void showChatNotice(Activity hostActivity, String noticeText, final OnMessageDialogClickListener okClickListener) {

        final AlertDialog dlg = createAlertDialog(hostActivity);
        if (dlg == null) {
            return;
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (okClickListener != null) {
                    okClickListener.onDialogDismiss(arg0);
                }
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                if (okClickListener != null) {
                    okClickListener.onDialogShowed(arg0);
                }
            }
        });

        Button okButton = setDialogView(dlg, noticeText, 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dlg != null && okClickListener != null) {
                    okClickListener.onOkClick(dlg);
                }
            }
        }, "", false, null, "", false, false, true, false, 0, 0);
        // The returned button is relabelled after setup, replacing the default confirm label.
        okButton.setText(LanguageManager.getLangByKey("101189"));
    }

    /**
     * Shown from check when the name restriction blocks sending. OK cancels the dialog and asks
     * the host to run "changeNickName". A touch on the background frame only dismisses.
     */
    public static void showChatRestrictConfirm(String str) {
        final AlertDialog dlg = createAlertDialog();
        if (dlg == null) {
            return;
        }
        Button okButton = setDialogView(dlg, str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                ChatServiceController.doHostAction("changeNickName", "", "", "", false);
            }
        }, 0, false);
        okButton.setText(LanguageManager.getLangByKey("101263"));
    }

    /**
     * Short form: default labels, background-touch dismissal, back button allowed and no cancel
     * callback.
     */
    private static Button setDialogView(final AlertDialog dlg, String infoText, View.OnClickListener onOKClicked, int horn, boolean hasCancel) {
        return setDialogView(dlg, infoText, horn, onOKClicked, "", hasCancel, null, "", false, false, false, false, 0L, 0L);
    }

    /**
     * Shows dlg with the confirm layout and wires its two buttons. exitBtn0 is OK and runs
     * onOKClicked. exitBtn1 appears only when hasCancel, runs onCancelClicked if present, then
     * cancels. Background touches dismiss unless isDisableAlertDialogDismiss is set; with
     * isEnableDismiss they run onOKClicked first. Empty labels fall back to language keys. Returns
     * the OK button, or null if any step threw.
     */
    private static Button setDialogView(final AlertDialog dlg, String infoText, int horn, View.OnClickListener onOKClicked, String okbtnText, boolean hasCancel, final View.OnClickListener onCancelClicked, String cancelbtnText, boolean isEnableDismiss, boolean isDisableBackBtn, boolean isDisableAlertDialogDismiss, boolean isEnabelCountDown, long countDownFutureTime, long countDownInterval) {
        try {

            // The views looked up below come from this layout, which initAlertDialog installs
            // after showing the dialog.
            Window window = initAlertDialog(dlg, R.layout.cs__confirm_dialog);
            if (!isDisableAlertDialogDismiss) {
                if (!isEnableDismiss) {
                    setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout), dlg);
                } else {
                    setDismissListener((FrameLayout) window.findViewById(R.id.confirmFrameLayout), dlg, onOKClicked);
                }
            }

            if (isDisableBackBtn) {
                dlg.setCancelable(false);
            }

            TextView alertTextView = window.findViewById(R.id.alertTextView);
            Button exitBtn0 = window.findViewById(R.id.exitBtn0);
            Button exitBtn1 = window.findViewById(R.id.exitBtn1);
            exitBtn1.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
            alertTextView.setText(infoText);
            exitBtn0.setText(StringUtils.isEmpty(okbtnText) ? LanguageManager.getLangByKey("confirm") : okbtnText);
            exitBtn0.setOnClickListener(onOKClicked);

            exitBtn1.setText(StringUtils.isEmpty(cancelbtnText) ? LanguageManager.getLangByKey("cancel_btn_label") : cancelbtnText);
            exitBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCancelClicked != null) {
                        onCancelClicked.onClick(v);
                    }
                    dlg.cancel();
                }
            });


            return exitBtn0;
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }
    }

    /**
     * Any touch event reaching the full-screen frame dismisses the dialog and is consumed; touches
     * handled by the clickable buttons stay with them.
     */
    private static void setDismissListener(View frameLayout, final Dialog dlg) {
        frameLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dlg.dismiss();
                return true;
            }
        });
    }

    /**
     * Runs the OK callback with the frame as its view, then dismisses; onOKClickListener must not
     * be null here.
     */
    private static void setDismissListener(View frameLayout, final Dialog dlg, final View.OnClickListener onOKClickListener) {
        frameLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                onOKClickListener.onClick(arg0);
                dlg.dismiss();
                return true;
            }
        });
    }

    /**
     * show() comes first so the AlertDialog has built its window, and setContentView then replaces
     * its default layout. The no-argument ColorDrawable is transparent. MATCH_PARENT makes the
     * layout cover the whole screen, which background-touch dismissal relies on.
     */
    private static Window initAlertDialog(AlertDialog dlg, int viewId) {

        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(viewId);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return window;
    }

    /**
     * Builds on ChatServiceController.hostActivity. Any exception is logged and gives null, which
     * both show methods test before use.
     */
    private static AlertDialog createAlertDialog() {
        try {
            return new AlertDialog.Builder(ChatServiceController.hostActivity).create();
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }
    }

    /**
     * Uses the given activity, or falls back to the controller's host activity when it is null.
     */
    private static AlertDialog createAlertDialog(Activity hostActivity) {
        try {
            if (hostActivity == null) {
                return createAlertDialog();
            } else {
                return new AlertDialog.Builder(hostActivity).create();
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }
    }

}
