/*
 * Sends two kinds of outgoing chat messages through one shared instance. Preset statements are
 * built, stored, shown and sent right away as a "chat.room" command over the WebSocket. Voice
 * messages are checked, hashed, queued in the channel's sendingMsgList, stored, then uploaded;
 * only the upload callback shows the message and routes it by channel type to the room or user
 * sender. Both paths give the item the next sequenceId after the channel's last message and update
 * MessageManager's mPreviousSendTime after sending.
 */
package com.dalrolio.ecg.chatui.chat;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.chatui.message.CommonMessage;
import com.dalrolio.chatservice.chatui.message.ContentInfo;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.chat.impl.RoomMessageSender;
import com.dalrolio.ecg.chatui.chat.impl.UserMessageSender;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSenderManager {

    private static final String TAG = "MessageSenderManager";

    /**
     * Holder idiom: the JVM creates the instance lazily and once, when getInstance first touches
     * this class.
     */
    private static class Instance{
        public static final MessageSenderManager instance = new MessageSenderManager();
    }

    private RoomMessageSender roomSender = new RoomMessageSender();
    private UserMessageSender userSender = new UserMessageSender();
    private MessageSenderManager(){

    }

    public static MessageSenderManager getInstance(){
        return Instance.instance;
    }

    /**
     * The message carries the statement's dialog id as its content, with post 39 and content type
     * 2. Any exception, including a failed channel check, is logged and swallowed, so the caller
     * never sees a failure.
     */
    public void sendPresetStatement(final ChatChannel channel, PresetStatement presetStatement) {
        try {
            if (!MessageManager.getInstance().check(channel)) {
                throw new IllegalArgumentException("Check send message failed!!!");
            }
            final int channelType = channel.channelType;
            ContentInfo ci = new ContentInfo();
            ci.setContentType(2);
            MessageExtra me = new MessageExtra();
            me.setContentInfo(ci);
            me.setPost(39);

            CommonMessage message = new CommonMessage();
            message.setChannelId(channel.channelID);
            message.setChannelType(channelType);
            message.setContent(presetStatement.getDialogId());
            message.setPost(39);
            message.setExtra(me);

            // Later additions (receiveUserArray, userLang) go into this JSON object, which is both
            // stored and sent.
            JSONObject extra = message.getExtra().toJson();

            String currentUid = UserManager.getInstance().getCurrentUserId();
            int sendTime = TimeManager.getInstance().getCurrentTime();

            MsgItem item = new MsgItem(currentUid, true, true,
                    channelType, 39,
                    presetStatement.getDialogId(), sendTime);

            SDKLog.d(TAG, "sendCommonMessage extra:" + extra.toString());
            String[] teamReceiveUserArray = null;
            // Only channel type 14 adds a receiver list; a null array from the channel also skips
            // the field.
            if (14 == channelType) {
                //团队消息 多了个参数
                teamReceiveUserArray = channel.getTeamReceiveUserArray();
            }
            if (null != teamReceiveUserArray) {
                JSONArray array = new JSONArray();
                for (String uid : teamReceiveUserArray) {
                    array.put(uid);
                }
                extra.put("receiveUserArray", array);
            }
            item.attachmentId = extra.toString();

            // Example: if the last message has sequenceId 41, the new item gets 42. An empty list,
            // a null last item or channel type 2 leaves MsgItem's default value.
            if (channel.msgList != null && channel.msgList.size() > 0 && channelType != 2) {
                MsgItem lastItem = channel.msgList.get(channel.msgList.size() - 1);
                if (lastItem != null) {
                    item.sequenceId = lastItem.sequenceId + 1;
                }
            }

            // The item is queued and written to the database before the network send, so it exists
            // locally even if the send throws.
            channel.sendingMsgList.add(item);
            DBManager.getInstance().insertMessages(new MsgItem[]{item}, channel.getChatTable());
            extra.putOpt("userLang", ConfigManager.getInstance().gameLang);

            MessageManager.getInstance().printNearBy(channel);
            channel.addDummyMsg(item);
            channel.getTimeNeedShowMsgIndex();

            MessageWrapper.notifyMessageSend(channel, item);

            MessageManager.getInstance().trackSendAction(channelType, false, false, item);

            // The target is the channel's room id, and every channel type here, type 2 included,
            // uses the "chat.room" command.
            String toUid = MessageUtils.getMessageRoomId(channel);
            WebSocketManager.getInstance().sendMessageCommand(
                    "chat.room",
                    toUid, message.getContent(),
                    0, TimeManager.getInstance().getCurrentTime(),
                    extra, null, null);

            MessageManager.getInstance().pintMessageSend(channel);
            // Wall-clock milliseconds, unlike the TimeManager value used as the message send time.
            MessageManager.getInstance().mPreviousSendTime = System.currentTimeMillis();

            MessageWrapper.notifyMessageSend(channel, item);
        }catch (Exception e){
            SDKLog.e(TAG, "");
        }
    }

    /**
     * Network delivery waits for the upload: only onUploadComplete calls sendMessage. Any
     * exception, including a failed check, is logged and swallowed.
     */
    public void  sendVoice(final ChatChannel channel, String voicePath, int voiceDuration){
        try {
            if (!MessageManager.getInstance().check(channel)) {
                throw new IllegalArgumentException("Check send message failed!!!");
            }
            if (!checkFile(voicePath)) {
                throw new IllegalArgumentException("Check send file failed!!!");
            }

            // Safe to read here because checkFile has confirmed an existing regular file. The hash
            // goes both into the item and into the upload call.
            final String voiceMD5 = FileMD5.calculateMD5(new File(voicePath));
            final int channelType = channel.channelType;
            final String currentUid = UserManager.getInstance().getCurrentUserId();

            final MsgItem msgItem = MsgItem.createVoiceItem(channelType,
                    currentUid, "voice", voicePath, voiceMD5, voiceDuration);
            // A normal post in a type 2 channel whose actual uid is the current user becomes
            // POST_ALLIANCE_ALL; getPost maps it back to 0 for the user sender.
            if (isAllianceAll(channel, currentUid, msgItem.post)) {
                msgItem.post = MsgItem.POST_ALLIANCE_ALL;
            }
            if (channel.msgList != null && channel.msgList.size() > 0 && channelType != 2) {
                MsgItem lastItem = channel.msgList.get(channel.msgList.size() - 1);
                if (lastItem != null) {
                    msgItem.sequenceId = lastItem.sequenceId + 1;
                }
            }
            channel.sendingMsgList.add(msgItem);
            DBManager.getInstance().insertMessages(new MsgItem[]{msgItem}, channel.getChatTable());

            // The item's localUuid goes with the upload, and the callbacks update the same msgItem
            // and channel captured here.
            ChatFileManager.getInstance().uploadVoice(voicePath, voiceMD5, msgItem.localUuid, new ChatFileManager.FileUploadListener() {
                @Override
                public void onUploadComplete(String fileUrl, String extra) {
                    SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);
                    msgItem.mediaUrl = fileUrl;
                    DBManager.getInstance().updateMessage(msgItem, channel.getChatTable());
                    // The item is persisted with its mediaUrl before sending, because
                    // sendRoomVoiceMessage and sendUserVoiceMessage both read mediaUrl.
                    sendMessage(channel, msgItem);
                }

                @Override
                public void onUploadError(String errMsg, String extra) {
                    SDKLog.d(TAG, "onUploadError message:" + errMsg + ", extra:" + extra);
                    // On failure the item is marked SEND_FAILED and persisted, but it stays in
                    // sendingMsgList and is never shown or sent.
                    msgItem.sendState = MsgItem.SEND_FAILED;
                    DBManager.getInstance().updateMessage(msgItem, channel.getChatTable());
                }
            });

            // This notification fires as soon as the upload has been started, whatever its
            // outcome; sendMessage notifies again after a successful upload.
            MessageWrapper.notifyMessageSend(channel, msgItem);
        }catch (Exception e){
            SDKLog.e(TAG, "sendVoice err:");
        }
    }

    /**
     * Shows the uploaded voice item in the channel, notifies and tracks it, then routes it. Random
     * chat is sent only while randomChatEnable is set, listed room types go to roomSender, type 2
     * goes to userSender, and any other type is shown but not sent.
     */
    private void sendMessage(ChatChannel channel, MsgItem msgItem) {
        MessageManager.getInstance().printNearBy(channel);
        channel.addDummyMsg(msgItem);
        channel.getTimeNeedShowMsgIndex();
        MessageWrapper.notifyMessageSend(channel, msgItem);
        MessageManager.getInstance().trackSendAction(channel.channelType, false, false, msgItem);
        MessageManager.getInstance().getMessage(channel, msgItem);
        // Checked before isRoomMessage, so the random-chat flag decides first for any type it
        // matches.
        if (ChannelUtils.isRandomChat(channel.channelType)) {
            if (ChatServiceController.randomChatEnable) {
                sendRoomVoiceMessage(channel, msgItem);
            }
        } else if (isRoomMessage(channel.channelType)) {
            sendRoomVoiceMessage(channel, msgItem);
        } else if (isUserMessage(channel.channelType)) {
            sendUserVoiceMessage(channel, msgItem);
        }

        MessageManager.getInstance().pintMessageSend(channel);
        MessageManager.getInstance().mPreviousSendTime = System.currentTimeMillis();
    }

    private void sendRoomVoiceMessage(ChatChannel channel,
                                      MsgItem msgItem) {
        final String roomId = MessageUtils.getMessageRoomId(channel);
        // The message type is derived from the item's post rather than from the channel.
        final int type = MessageUtils.getMessageType(msgItem.post);
        sendRoomMessage(roomId, msgItem.msg, msgItem.sendLocalTime,
                msgItem.post, type, ConfigManager.getInstance().gameLang, msgItem.mediaUrl, msgItem.mediaMd5, msgItem.mediaDuration);
    }

    private void sendUserVoiceMessage(ChatChannel channel,
                                      MsgItem msgItem) {
        // Turns POST_ALLIANCE_ALL back into 0; the type comes from getType, which treats a chat
        // with oneself specially.
        final int post = getPost(msgItem.post);
        final int type = getType(channel);
        sendUserMessage(ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID),
                msgItem.msg, msgItem.sendLocalTime, post, type, ConfigManager.getInstance().gameLang, msgItem.mediaUrl, msgItem.mediaMd5, msgItem.mediaDuration);
    }


    private void sendRoomMessage(String channelId, String msg, long sendTime, int post, int type, String lang, String url, String md5, int length) {
        roomSender.sendVoice(channelId, msg, sendTime, post, type, lang, url, md5, length);
    }

    private void sendUserMessage(String channelId, String msg, long sendTime, int post, int type,String lang, String url, String md5, int length) {
        userSender.sendVoice(channelId, msg, sendTime, post, type, lang, url, md5, length);
    }

    private boolean isAtMessage(String atUids) {
        return !TextUtils.isEmpty(atUids);
    }

    /**
     * The checks run in order, so a channel that is both mod and nearby returns 1.
     */
    private int getContactMode(ChatChannel channel) {
        if (channel.isModChannel()) {
            return 1;
        } else if (channel.isDriftingBottleChannel()) {
            return 2;
        } else if (channel.isNearbyChannel()) {
            return 3;
        }
        return 0;
    }


    /**
     * A chat whose actual uid is the current user returns 20. Otherwise the result is the contact
     * mode plus one: none gives 1, mod 2, drifting bottle 3, nearby 4.
     */
    private int getType(ChatChannel channel) {
        String currentUser = UserManager.getInstance().getCurrentUserId();
        String toUser = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
        if (!TextUtils.isEmpty(toUser) && toUser.equals(currentUser)) {
            return 20;
        }
        int mode = getContactMode(channel);
        if (mode == 0) {
            return 1;
        } else if (mode == 1) {
            return 2;
        } else if (mode == 2) {
            return 3;
        } else if (mode == 3) {
            return 4;
        }
        return 0;
    }

    /**
     * Short-circuits, so the ChannelManager lookup only runs for type 2 channels with a normal
     * post.
     */
    private boolean isAllianceAll(ChatChannel channel, String currentUid, int post) {
        return channel.channelType == 2 && post == MsgItem.POST_NORMAL &&
                ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID).equals(currentUid);
    }

    /**
     * Returns false for null or empty paths, missing files and directories.
     */
    private boolean checkFile(String filePatch) {
        if (TextUtils.isEmpty(filePatch)) {
            return false;
        }

        File file = new File(filePatch);
        if (file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    private int getPost(int post) {
        if (post == MsgItem.POST_ALLIANCE_ALL) {
            return 0;
        }
        return post;
    }

    /**
     * Room-routed channel types are 0, 1, 3, 7, 11, 14 and 15.
     */
    private boolean isRoomMessage(int channelType) {
        return channelType == 0
                || 7 == channelType
                || 1 == channelType
                || 3 == channelType
                || 11 == channelType
                || 14 == channelType
                || 15 == channelType;
    }

    /**
     * Only type 2 goes through the user sender.
     */
    private boolean isUserMessage(int channelType) {
        return 2 == channelType;
    }
}
