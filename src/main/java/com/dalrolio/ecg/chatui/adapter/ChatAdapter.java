/*
 * Binds each IMessageView to a row by its item type. getItemViewType reports the type,
 * onCreateViewHolder inflates that type's layout, and convert fills the row: a tip through
 * TipMessageHelper, and any other type through the row's MessageItemView, followed by the image or
 * voice specifics. The choice state (mChoiceMode and mCheckedIds) is read and changed by row views
 * through the static helpers, which accept any BaseQuickAdapter and return false or do nothing for
 * other adapters.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.ImageMessageHelper;
import com.dalrolio.ecg.chatui.helper.TipMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TipMessageItem;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of one conversation. Each row type of MessageItem has its layout: tips a line of
 * text, lord showdowns their card, every other message a bubble row (MessageTextItemView) in
 * which emoji show as an image and voice as its length, played on tap. In choice mode received
 * messages can be checked (by message id).
 */
public class ChatAdapter extends BaseQuickAdapter<IMessageView, BaseViewHolder> {
    private static final String TAG = "ChatAdapter";

    private boolean mChoiceMode;
    /**
     * Holds message ids, not positions, so checks survive rows being inserted or moved. The set is
     * emptied on every setChoiceMode call.
     */
    private final Set<String> mCheckedIds = new HashSet<>();

    public ChatAdapter() {
        super(R.layout.ecg_chatui_chat_message_text_receive);
    }

    @Override
    public int getItemViewType(int position) {
        IMessageView item = getItem(position);
        // Rows without an item keep the base adapter's type, so its own holders still work.
        return item == null ? super.getItemViewType(position) : item.getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case MessageItem.TIP_TYPE:
                layout = R.layout.ecg_chatui_chat_message_tip;
                break;
            case MessageItem.LORD_SHOWDOWN_TYPE:
                layout = R.layout.ecg_chatui_chat_message_lord_showdown;
                break;
            case MessageItem.TEXT_SEND_TYPE:
            case MessageItem.IMAGE_SEND_TYPE:
            case MessageItem.RED_PACKAGE_SEND_TYPE:
            case MessageItem.VOICE_SEND_TYPE:
            case MessageItem.BUILD_UP_SEND_TYPE:
                layout = R.layout.ecg_chatui_chat_message_text_send;
                break;
            case MessageItem.TEXT_RECEIVE_TYPE:
            case MessageItem.IMAGE_RECEIVE_TYPE:
            case MessageItem.RED_PACKAGE_RECEIVE_TYPE:
            case MessageItem.MEMBER_ATTRIBUTE:
            case MessageItem.VOICE_RECEIVE_TYPE:
            case MessageItem.BUILD_UP_RECEIVE_TYPE:
                layout = R.layout.ecg_chatui_chat_message_text_receive;
                break;
            default:
                // Types not listed here fall through to the base adapter's holder creation.
                return super.onCreateViewHolder(parent, viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        int type = item.getItemType();
        if (type == MessageItem.TIP_TYPE) {
            TipMessageHelper.setTip((TextView) helper.getView(R.id.ecg_chatui_chat_message_tip_text), (TipMessageItem) item);
            return;
        }
        ((MessageItemView) helper.itemView).setMessage(this, helper, item);
        ImageView image = helper.getView(R.id.ecg_chatui_chat_message_image);
        // Layouts without the image view, such as the showdown card, need nothing more.
        if (image == null) {
            return;
        }
        boolean isImage = type == MessageItem.IMAGE_RECEIVE_TYPE || type == MessageItem.IMAGE_SEND_TYPE;
        boolean isVoice = type == MessageItem.VOICE_RECEIVE_TYPE || type == MessageItem.VOICE_SEND_TYPE;
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        // An image row shows the picture and hides the text. Every other bubble hides the picture
        // and shows the text, which voice rows fill below.
        helper.setGone(R.id.ecg_chatui_chat_message_content, !isImage);
        if (isImage) {
            ImageMessageHelper.setImageMessage(image, item);
        } else if (isVoice) {
            setVoice(helper, item.getMessage());
        }
    }

    private void setVoice(BaseViewHolder helper, final IMessage message) {
        TextView content = helper.getView(R.id.ecg_chatui_chat_message_content);
        // A 5-second voice reads "▶ 5''".
        content.setText("▶ " + message.getDuration() + "''");
        // Both the bubble container and the text get the listener, so a tap on either plays or
        // stops the voice.
        View.OnClickListener play = v -> playVoice(message);
        helper.getView(R.id.ecg_chatui_chat_message_container).setOnClickListener(play);
        content.setOnClickListener(play);
    }

    /** A received voice is downloaded (by url and md5) before its first play. */
    private void playVoice(final IMessage message) {
        // Only messages backed by a MsgItem can be played, because the download path is stored on
        // that object.
        if (!(message.getMessage() instanceof MsgItem)) {
            return;
        }
        final MsgItem msgItem = (MsgItem) message.getMessage();
        // A second tap on the message that is playing stops it instead of restarting it.
        if (VoicePlayer.getInstance().isPlaying(message)) {
            VoicePlayer.getInstance().stopVoice();
            return;
        }
        // No recorded path, or a path that is not an existing file, means the voice is downloaded
        // first.
        if (TextUtils.isEmpty(message.getLocalPath()) || !new File(message.getLocalPath()).isFile()) {
            ChatFileManager.getInstance().downloadVoice(message.getUrl(), message.getMd5(), "", new ChatFileManager.FileDownloadListener() {
                @Override
                public void onDownloadComplete(String path, String extra) {
                    // The path is saved on the MsgItem before playing, so later taps skip the
                    // download. A failed download is only logged and nothing plays.
                    msgItem.localFilePath = path;
                    VoicePlayer.getInstance().playVoice(message, null);
                }

                @Override
                public void onDownloadError(String msg, String extra) {
                    SDKLog.e(TAG, "downloadVoice err:" + msg);
                }
            });
            return;
        }
        VoicePlayer.getInstance().playVoice(message, null);
    }

    public void setChoiceMode(boolean choiceMode) {
        mChoiceMode = choiceMode;
        // Checks are dropped whenever the mode is set, whether it is being turned on or off. All
        // rows are then rebound to redraw their check state.
        mCheckedIds.clear();
        notifyDataSetChanged();
    }

    /** The distinct senders of the checked messages, in list order. */
    public List<String> getCheckedSenders() {
        List<String> senders = new ArrayList<>();
        // Walks mData rather than mCheckedIds, so senders come out in list order. Checked ids
        // whose messages are no longer in the list are skipped.
        for (IMessageView view : mData) {
            IMessage message = view.getMessage();
            if (message != null && mCheckedIds.contains(message.getMessageId()) && message.getSender() != null
                    && !senders.contains(message.getSender().getFriendId())) {
                senders.add(message.getSender().getFriendId());
            }
        }
        return senders;
    }

    private String getMessageId(BaseViewHolder holder) {
        // Uses the holder's layout position. The result is null when there is no item or the item
        // has no message, and such rows count as unchecked.
        IMessageView view = getItem(holder.getLayoutPosition());
        return view == null || view.getMessage() == null ? null : view.getMessage().getMessageId();
    }

    public static boolean isChoiceMode(BaseQuickAdapter adapter) {
        return adapter instanceof ChatAdapter && ((ChatAdapter) adapter).mChoiceMode;
    }

    public static boolean isItemChecked(BaseQuickAdapter adapter, BaseViewHolder holder) {
        if (!(adapter instanceof ChatAdapter) || holder == null) {
            return false;
        }
        String id = ((ChatAdapter) adapter).getMessageId(holder);
        return id != null && ((ChatAdapter) adapter).mCheckedIds.contains(id);
    }

    /** Toggles the row's checked state. */
    public static void setItemChecked(BaseQuickAdapter adapter, BaseViewHolder holder) {
        if (!isChoiceMode(adapter) || holder == null) {
            return;
        }
        ChatAdapter chatAdapter = (ChatAdapter) adapter;
        String id = chatAdapter.getMessageId(holder);
        if (id == null) {
            return;
        }
        // A toggle: when remove finds nothing, the id was unchecked and is added. A second tap
        // removes it again.
        if (!chatAdapter.mCheckedIds.remove(id)) {
            chatAdapter.mCheckedIds.add(id);
        }
        // Only this row is rebound to show its new state.
        chatAdapter.notifyItemChanged(holder.getLayoutPosition());
    }
}
