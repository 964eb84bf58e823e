/*
 * Builds the styled text and the bubble look of chat text messages, and runs their
 * translate-button flow. getConversationText makes the one-line preview for a conversation list.
 * setText binds a message view: text color, bubble background, then translation state. Both reach
 * the span pipeline: getText resolves the message kind into a MessageSpanList through
 * getMessageEntry, then decorates it with coordinate click spans, icons, color spans and @
 * highlights. The translation methods share state through the MsgItem flags hasTranslated,
 * isTranslatedByForce, isOriginalLangByForce and isTranslating, and through the view tag
 * R.id.tag_translate.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.AllianceOfficerAttachment;
import com.dalrolio.chatservice.model.AllianceSkillInfo;
import com.dalrolio.chatservice.model.ColorFragment;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.EquipInfo;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TranslateManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.chatservice.util.AllianceTaskInfo;
import com.dalrolio.chatservice.util.CrossServiceChatHelper;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.TranslateListener;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.DraftMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import skin.support.content.res.SkinCompatResources;

public class TextMessageHelper {
    private static final String TAG = "TextMessageHelper";

    /**
     * Matches coordinates such as "123:456", which are made clickable.
     */
    private static Pattern sPattern = Pattern.compile("(1200|[1][0-1][0-9]{2}|[1-9][0-9]{2}|[1-9][0-9]|[0-9])"
            + "(:|：|: |： )(1200|[1][0-1][0-9]{2}|[1-9][0-9]{2}|[1-9][0-9]|[0-9])");

    /**
     * Returns an empty builder when the conversation or its last message is null. Drafts show
     * their own content. Single chats get no prefix. In a group, a received message gets an
     * optional colored @ tip and the sender name plus " : ", and a sent one gets the text of key
     * 105347 plus " : ". The body for the message kind follows. Any exception is logged, and the
     * content built so far is returned.
     */
    public static Spannable getConversationText(IConversation conversation, TextView textView) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        if (conversation == null) {
            return content;
        }
        try {
            IMessage lastMessage = conversation.getLastMessage();
            if (lastMessage == null) {
                return content;
            }
            if (lastMessage instanceof DraftMessage) {
                content.append(lastMessage.getContent());
            } else if (conversation.isSingle()) {
                // just text, do noting.
            } else {
                if (lastMessage.isReceive()) {
                    //@信息
                    if (conversation.hasUnreadAtMessage()) {
                        // textView is used here only for its context, so a null view throws and is
                        // caught below. That leaves the preview empty.
                        int at_message_color = SkinCompatResources.getColor(textView.getContext(),
                                R.color.ecg_chatui_chat_at_message_tip_background_id);
                        // Nothing has been appended yet on this path, so textStart is 0 and the
                        // color span covers exactly the tip text.
                        int textStart = content.length();
                        String text132455 = LanguageManager.getLangByKey("132455");
                        // An empty tip gives a span length of 0, so no visible text is colored.
                        int textEnd = TextUtils.isEmpty(text132455) ? 0 : text132455.length();
                        content.append(text132455);
                        content.setSpan(new ForegroundColorSpan(at_message_color),
                                textStart, textStart + textEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The sender prefix is skipped when the sender or its name is missing, leaving
                    // only the body.
                    IFriend sender = lastMessage.getSender();
                    if (sender != null && !TextUtils.isEmpty(sender.getName()))
                        content.append(sender.getName()).append(" : ");
                } else {
                    content.append(LanguageManager.getLangByKey("105347")).append(" : ");
                }
            }

            // The kinds are tested in order and the first match wins. Only translated messages
            // pass translateMsg; the rest render the original msg.
            if (lastMessage.getMessage() instanceof MsgItem) {
                MsgItem item = (MsgItem) lastMessage.getMessage();
                if (item.isAudioMessage() || item.isVoiceMessage()) {
                    content.append("[" + LanguageManager.getLangByKey("132156") + "]");
                } else if (item.isNewEmojMsg()) {
                    content.append(item.parseNewEmojName());
                } else if (item.isMemberAttributeMsg()) {
                    content.append(CrossServiceChatHelper.getMemberAttribute(item).toString());
                } else if (CommonMessageHelper.isCommonMessage(item)) {
                    content.append(CommonMessageHelper.getMessageContent(item));
                } else if (item.hasTranslated()) {
                    // textView is passed on only so that inline icons can be scaled to its line
                    // height in adjustDrawable.
                    content = content.append(getText(ChatManager.getContext(), textView, lastMessage, item.translateMsg));
                } else if (item.isAllianceAll()) {
                    content = content.append(getText(ChatManager.getContext(), textView, lastMessage));
                } else {
                    content = content.append(getText(ChatManager.getContext(), textView, lastMessage));
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getText", e);
        }
        return content;
    }

    /**
     * Binds one text bubble in a fixed order: reset to the original text and tag the content view,
     * pick the text color, pick the background, and apply translation last. The last step can then
     * replace the original text with a cached translation.
     */
    public static void setText(final MessageTextItemView messageView, final TextMessageItem item) {
        if (messageView == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (!ChatArgHelper.checkMessage(item.getMessage())) {
            return;
        }
        // The cast is reached only after checkMessage has accepted the message.
        final MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
        // With this switch on, the forced-original flag that setOriginText sets is cleared on each
        // bind. A rebind then no longer keeps the user's choice of the original text.
        if (SwitchManager.isEnable("ecg_translate_message_op_android")) {
            msgItem.isOriginalLangByForce = false;
        }
        // LinkMovementMethod is needed for the MessageClickSpan coordinate and game-link spans to
        // receive taps.
        messageView.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setOriginText();
        // The content view carries its MsgItem, so code handling that view can reach the message.
        messageView.getContentView().setTag(msgItem);

        // A custom chat background brings its own text color; the rest use the default content
        // color.
        boolean supportDynamicTextBg = isSupportDynamicTextBg(msgItem);
        if (supportDynamicTextBg) {
            messageView.setContentTextColor(getDynamicTextBg(msgItem));
        } else {
            messageView.setContentTextColor(getDefaultColor());
        }
        // Rally messages override the color picked above, even a dynamic one: expired rallies get
        // the expire color, active ones the default.
        if (RallyMessageHelper.isRallyMessage(msgItem) && RallyMessageHelper.isSupport()) {
            if (RallyMessageHelper.isExpire(msgItem)) {
                messageView.setContentTextColor(getExpireColor());
            } else {
                messageView.setContentTextColor(getDefaultColor());
            }
        }

        // This is the fallback drawable passed to NinePatchHelper when a custom bubble cannot be
        // loaded. Its side follows item.isLeft().
        int defaultDrawable = R.drawable.ecgnc_background_chat_bubble_left;
        if (item.isLeft()) {
            defaultDrawable = R.drawable.ecgnc_background_chat_bubble_left;
        } else {
            defaultDrawable = R.drawable.ecgnc_background_chat_bubble_right;
        }
        // Battle official messages in channel types 1002 and 1003 use the horn bubble. The side
        // comes from isSelfMsg: in RTL it is kept, otherwise it is inverted. For example, in LTR a
        // message of one's own gives isleft false, so chat_horn_right_bg is used.
        if (msgItem != null && msgItem.isBattleOfficialMsg()
                && (msgItem.channelType == 1002 || msgItem.channelType == 1003)) {
            boolean isleft = msgItem.isSelfMsg();
            if (ConfigManager.getInstance().needRTL()) {
                isleft = msgItem.isSelfMsg();
            } else {
                isleft = msgItem.isSelfMsg() == true ? false : true;
            }
            String img = "";
            if (msgItem.isBattleOfficialMsg()) {
                img = isleft ? "chat_horn_left_bg" : "chat_horn_right_bg";
            }
            // The drawable is looked up by name through UIManager.getId rather than by a generated
            // R id.
            messageView.getContainer().setBackgroundResource(UIManager.getId(ChatManager.getContext(), "drawable", img));
        } else if (CommonMessageHelper.hasBubbleImage(msgItem)) {
            String normalName = CommonMessageHelper.getBubbleImage(msgItem);
            String pressName = CommonMessageHelper.getBubbleName(msgItem);
            NinePatchHelper.getInstance().loadBubbleBackground(messageView.getContainer(), pressName, normalName, defaultDrawable);
        } else if (supportDynamicTextBg) {
            String normalName = msgItem.getCustomChatBgNormalName();
            String pressName = msgItem.getCustomChatBgPressedName();
            NinePatchHelper.getInstance().loadBackground(messageView.getContainer(), normalName, pressName, defaultDrawable);
        } else {
            // The remaining messages get a named drawable chosen by message kind and side in
            // getBackground.
            String bkg = getBackground(msgItem);
            messageView.getContainer().setBackgroundResource(UIManager.getId(ChatManager.getContext(), "drawable", bkg));
        }
        // Runs last, so a cached translation replaces the original text that was set earlier in
        // this bind.
        setTranslate(messageView, msgItem);
    }

    /**
     * Hides the button if the item is null, translation is off for it, the global chat_translate
     * switch is off, or the quick menu is barred. It is also hidden if the message needs no
     * translation or its language already matches the target. When auto-translate applies, an
     * untranslated message still shows it. A translated one whose original language differs from
     * the game language hides it. When the two languages match, a switch decides.
     */
    private static boolean isTranslateButtonVisible(MsgItem msgItem) {
        if (msgItem == null)
            return false;
        if (!TranslateHelper.isTranslateEnable(msgItem)) {
            return false;
        }

        if (SwitchManager.isDisable("ecg_chat_translate")) {
            return false;
        }
        if (msgItem.canNotShowTranslateQuickActionMenu()) {
            return false;
        }
        if (msgItem.neednotTranslate()) {
            return false;
        }
        if (msgItem.isOriginalSameAsTargetLang()) {
            return false;
        }

        if (ConfigManager.isAutoTranslateEnable() && TranslateHelper.isAutoTranslateEnable(msgItem)) {
            if (!TranslateHelper.hasTranslated(msgItem)) return true;
            if (!TranslateHelper.isSameLang(ConfigManager.getInstance().gameLang, msgItem.originalLang)) {
                return false;
            }
            return SwitchManager.isEnable("show_button_when_auto_translate_disable");
        }
        return true;
    }

    /**
     * Own messages and tip messages never get translation. A message that is already translated
     * shows its translation at once. Whether or not it is, the button visibility is recomputed,
     * and a click listener is attached when the button is visible.
     */
    public static void setTranslate(final MessageTextItemView messageView, final MsgItem msgItem) {
        if (msgItem.isSelfMsg() || msgItem.isTipMsg()) {
            return;
        }
        if (messageView == null) {
            return;
        }
        if (TranslateHelper.hasTranslated(msgItem)) {
            setTranslateText(messageView, msgItem);
        }
        boolean visible = isTranslateButtonVisible(msgItem);
        messageView.setTranslateButtonVisible(visible);
        if (visible) {
            // A new listener is installed on each bind, capturing the current msgItem. A recycled
            // view therefore toggles the message it now shows.
            messageView.getTranslateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between the original and the translated text.
                    boolean canToggle = !msgItem.canNotShowTranslateQuickActionMenu();
                    boolean translatedShowing;
                    // The translation counts as showing when the item can show it, or when it was
                    // forced on and not overridden by a forced original.
                    if (msgItem.canShowTranslateMsg() || (msgItem.isTranslatedByForce && !msgItem.isOriginalLangByForce)) {
                        translatedShowing = true;
                    } else {
                        translatedShowing = false;
                    }
                    // When the quick menu is barred, a click does nothing, whatever text is
                    // currently shown.
                    if (!canToggle) {
                        return;
                    }
                    if (translatedShowing) {
                        setOriginText(messageView, msgItem);
                    } else {
                        setTranslateText(messageView, msgItem);
                        // A cached valid translation was displayed synchronously by
                        // setTranslateText, so nothing more is done. Otherwise a request is now in
                        // flight.
                        if (msgItem.isTranslateMsgValid()) {
                            return;
                        }
                        if (msgItem.isTranslateMsgValid() && v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the translation flags, so later binds and button clicks treat the message as showing
     * its original text. The forced-original flag stays set until setText clears it under its
     * switch.
     */
    public static void setOriginText(MessageTextItemView messageView, MsgItem msgItem) {
        msgItem.hasTranslated = false;
        msgItem.isTranslatedByForce = false;
        msgItem.isOriginalLangByForce = true;
        messageView.setOriginText();
    }

    /**
     * With a valid cached translation, the flags are set to translated-by-force and the text is
     * shown. If the translation matches the original, the button is hidden instead. Without one,
     * the item is marked as translating and an asynchronous request is made.
     */
    public static void setTranslateText(MessageTextItemView messageView, MsgItem msgItem) {
        if (msgItem.isTranslateMsgValid()) {
            msgItem.hasTranslated = true;
            msgItem.isTranslatedByForce = true;
            msgItem.hasTranslatedByForce = true;
            msgItem.isOriginalLangByForce = false;
            if (!isTranslateSame(msgItem)) {
                messageView.setTranslateText(msgItem.translateMsg, getTranslateTip(msgItem));
            } else {
                messageView.setTranslateButtonVisible(false);
            }
        } else {
            msgItem.isTranslating = true;
            translateMessage(messageView, msgItem);
        }
    }

    /**
     * One of two translation backends is picked by a switch. Both clear isTranslating when they
     * finish, apply the result only if the view still belongs to this item, and update the view
     * through the OnUIThread setters.
     */
    private static void translateMessage(final MessageTextItemView messageView, final MsgItem msgItem) {
        // Records which item this view asked to translate, so the callbacks can detect a
        // recycled view.
        messageView.setTag(R.id.tag_translate, msgItem);
        // The newer backend reports through Translate.Listener with a TranslateResult. The other
        // path goes through TranslateManager with a plain string callback.
        if (SwitchManager.isEnable("ecg_chat_translate_url_update_android")) {
            TranslateHelper.translate(msgItem, new Translate.Listener() {
                @Override
                public void onTranslateError(TranslateEntry head) {
                    // On error only the in-progress flag is cleared, so the view keeps showing the
                    // original text.
                    msgItem.isTranslating = false;
                }

                @Override
                public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                    msgItem.isTranslating = false;
                    // The item flags are updated before the recycled-view check. A stale result
                    // still marks the item, even when its old view is no longer updated.
                    msgItem.isOriginalLangByForce = false;
                    if (!msgItem.equals(messageView.getTag(R.id.tag_translate))) {
                        return;
                    }
                    String tip = getTranslateTip(msgItem);
                    // A null result, or one judged the same as the original, hides the button
                    // instead of showing text.
                    if (!isTranslateSame(msgItem) && result != null) {
                        messageView.setTranslateTextOnUIThread(result.getMessage(), tip);
                    } else {
                        messageView.setTranslateButtonVisibleOnUIThread(false);
                    }
                }
            });
        } else {
            TranslateListener listener = new TranslateListener() {
                @Override
                public void onTranslateFinish(final String result) {
                    msgItem.isTranslating = false;
                    // The string is applied only when the item allows a translation to be shown
                    // and isTranslate accepts the result.
                    if (msgItem.canShowTranslateMsg() && isTranslate(result)) {
                        MsgItem pre = (MsgItem) messageView.getTag(R.id.tag_translate);
                        // A view with no recorded item, or one now bound to another item, ignores
                        // the late result.
                        if (pre == null || !pre.equals(msgItem)) {
                            return;
                        }
                        msgItem.isOriginalLangByForce = false;
                        String tip = getTranslateTip(msgItem);
                        if (!isTranslateSame(msgItem)) {
                            messageView.setTranslateTextOnUIThread(result, tip);
                        } else {
                            messageView.setTranslateButtonVisibleOnUIThread(false);
                        }
                    }
                }
            };
            // The listener is the only place where the result reaches the view; this call does not
            // update it directly.
            TranslateManager.getInstance().loadTranslation(msgItem, listener);
        }
    }

    /**
     * Renders the message's original msg. It returns null when checkMessage rejects the message or
     * rendering throws.
     */
    public static Spannable getText(Context context, TextView tv, IMessage message) {
        try {
            if (!ChatArgHelper.checkMessage(message)) {
                return null;
            }
            MsgItem msgItem = (MsgItem) message.getMessage();
            return getText(context, tv, msgItem, msgItem.msg);
        } catch (Exception e) {
            SDKLog.e(TAG, "getText", e);
        }
        return null;
    }

    /**
     * Same as the method above, but renders caller-supplied text such as a translation. An invalid
     * message is turned into an exception that is logged, giving null.
     */
    public static Spannable getText(Context context, TextView tv, IMessage message, String msg) {
        Spannable messageSpan = null;
        try {
            if (!ChatArgHelper.checkMessage(message)) {
                throw new IllegalArgumentException("Message arg err!");
            }
            MsgItem msgItem = (MsgItem) message.getMessage();
            messageSpan = getText(context, tv, msgItem, msg);
        } catch (Exception e) {
            Log.e(TAG, "getText", e);
        }
        return messageSpan;
    }

    /**
     * Common messages and game shares get their span straight from CommonMessageHelper. Other
     * messages are resolved into an entry and then decorated. The result is null when the text is
     * empty or anything fails.
     */
    private static Spannable getText(Context context, TextView tv, MsgItem item, String msg) {
        Spannable messageSpan = null;
        try {
            if (CommonMessageHelper.isCommonMessage(item) || CommonMessageHelper.isGameShare(item)) {
                messageSpan = CommonMessageHelper.getMessageSpan(item);
                return messageSpan;
            }
            MessageSpanList entry = getMessageEntry(item, msg);
            if (entry != null) {
                // currentText keeps the resolved plain text, before icons, the NPC @ rewrite or
                // spans are added.
                item.currentText = entry.message;
                messageSpan = getText(context, tv, item, entry);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getText", e);
        }
        return messageSpan;
    }

    /**
     * Returns true when the original and translated languages match, or when the translated text
     * equals the original text. A null item gives false.
     */
    public static boolean isTranslateSame(MsgItem item) {
        if (item == null) {
            return false;
        }
        if (TranslateHelper.isSameLang(item.originalLang, item.translatedLang))
            return true;
        return item.translateMsg != null && item.translateMsg.equals(item.getOriginal());
    }

    /**
     * Reads the expire color through the skin library. If that lookup throws, the unskinned
     * default color is used.
     */
    private static int getExpireColor() {
        try {
            return SkinCompatResources.getColor(ChatManager.getContext(), R.color.ecg_chatui_chat_message_content_text_expire_color);
        } catch (Exception e) {
            SDKLog.e(TAG, "getExpireColor err:", e);
            return getDefaultColor();
        }
    }

    /**
     * Context.getColor exists only from API 23 (M), so older devices use the Resources variant.
     * Neither path goes through the skin library.
     */
    private static int getDefaultColor() {
        int resId = R.color.ecg_chatui_chat_message_content_text_color_id;
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ChatManager.getContext().getColor(resId) :
                ChatManager.getContext().getResources().getColor(resId);
        return color;
    }


    /**
     * Picks the drawable name by kind, in order. System messages come first: horn and steal-failed
     * ones get the horn bubble, the others the system one. Then come battle, king and SVIP (with a
     * new-year variant when that style is on), and finally the plain bubble. A null item gives an
     * empty name.
     */
    private static String getBackground(MsgItem msgItem) {
        if (msgItem == null) {
            return "";
        }
        // In RTL the side equals isSelfMsg; otherwise it is inverted. For example, in LTR another
        // player's message has isSelfMsg false, so leftSide is true and a _left name is returned.
        boolean leftSide = msgItem.isSelfMsg();

        if (ConfigManager.getInstance().needRTL()) {
            leftSide = leftSide;
        } else {
            leftSide = leftSide == true ? false : true;
        }

        if (isSystemMessage(msgItem)) {
            if (msgItem.isHornMessage() || msgItem.isStealFailedMessage()) {
                return leftSide ? "chat_horn_left_bg" : "chat_horn_right_bg";
            }
            return leftSide ? "chatsystem_left_bg" : "chatsystem_right_bg";
        } else {
            if (msgItem.isBattleMsg()) {
                return leftSide ? "chat_battle_left_bg" : "chat_battle_right_bg";
            } else if (msgItem.isKingMsg()) {
                return leftSide ? "king_msg_left_bg" : "king_msg_right_bg";
            } else if (msgItem.isSVIPMsg()) {
                if (ChatServiceController.isNewYearStyleMsg) {
                    return leftSide ? "chat_newyear_left_bg_normal" : "chat_newyear_right_bg_normal";
                } else {
                    return leftSide ? "chat_svip_left_bg" : "chat_svip_right_bg";
                }
            } else {
                return leftSide ? "ecgnc_background_chat_bubble_left" : "ecgnc_background_chat_bubble_right";
            }
        }
    }

    /**
     * With this switch on, common system messages are not treated as system messages, so they fall
     * through to the ordinary bubble kinds in getBackground.
     */
    private static boolean isSystemMessage(MsgItem msgItem) {
        if (SwitchManager.isEnable("ecg_universal_message_format_39_40_bubble_opt")) {
            return msgItem.isSystemMessage() && !msgItem.isCommonSysMsg();
        }
        return msgItem.isSystemMessage();
    }

    /**
     * Returns the custom text color when it is valid. An invalid color that is neither -1 nor -2
     * is still returned. For -1 and -2, a fixed color is chosen for background ids 16 to 20 and
     * 24, and any other id gets the default color. For example, id 17 with color -1 returns
     * -730727.
     */
    private static int getDynamicTextBg(MsgItem item) {
        if (isSupportDynamicTextBg(item)) {
            int textColor = item.getCustomChatBgTextColor();
            if (item.isChatBgTextColorValid()) {
                return textColor;
            } else {
                if (textColor == -1 || textColor == -2) {

                } else {
                    return textColor;
                }
            }
            // Reached only for unsupported items, or for text colors of -1 or -2 that failed
            // validation.
            if (item.getCustomChatBgId() == 16) {
                return Color.rgb(200, 158, 130);
            } else if (item.getCustomChatBgId() == 17) {
                return -730727;
            } else if (item.getCustomChatBgId() == 18) {
                return -474478;
            } else if (item.getCustomChatBgId() == 19) {
                return -5522471;
            } else if (item.getCustomChatBgId() == 20) {
                return -2571281;
            } else if (item.getCustomChatBgId() == 24) {
                return -4196883;
            }
        }
        return getDefaultColor();
    }

    /**
     * A dynamic background needs a custom normal background name and a message type of 0 or 6.
     * System, battle and king messages are excluded, and SVIP messages are excluded while the
     * new-year style is on.
     */
    private static boolean isSupportDynamicTextBg(MsgItem item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(item.getCustomChatBgNormalName())) {
            return false;
        }
        int msgType = item.getMsgItemType(ChatManager.getContext());
        if (msgType == 0 || msgType == 6) {
            if (item.isSystemMessage() || item.isBattleMsg() || item.isKingMsg()) {
                return false;
            }
            if (ChatServiceController.isNewYearStyleMsg && item.isSVIPMsg()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves the display text for each message kind, plus an optional name to highlight
     * (sourceUid) and its color value (specialColor, left at -1 when unset). Returns null for a
     * null item or empty msg; kinds that match no branch keep msg.
     */
    private static MessageSpanList getMessageEntry(MsgItem item, String msg) {
        MessageSpanList entry = null;
        if (item != null && !TextUtils.isEmpty(msg)) {
            // Collapses any run of two or more newlines into one. For example, "a\n\n\nb" becomes
            // "a\nb". The escaped backslash makes the replacement a literal newline.
            String text = msg.replaceAll("(\\n){2,}", "\\\n");
            String sourceUid = "";
            int specialColor = -1;
            // A version-invalid message shows the text of key 105110, whatever its kind.
            if (item.isVersionInvalid()) {
                text = LanguageManager.getLangByKey("105110");
            } else {
                if (item.isEquipMessage()) {
                    // The equip branches read item.msg rather than msg, so passing a translation
                    // does not change equip text.
                    if (SwitchManager.isEnable("equip_message_opt_android")) {
                        EquipInfo equipInfo = EquipInfo.parse(item.msg);
                        text = equipInfo.getText();
                        sourceUid = equipInfo.getName();
                        specialColor = equipInfo.getNameColor();
                    } else {
                        // The older equip format is "color|nameKey". For example, "3|12345" gives
                        // the localized name of key 12345 and specialColor 3. Any other number of
                        // parts leaves the name empty and the color at -1.
                        String equipMsg = item.msg;
                        if (StringUtils.isNotEmpty(equipMsg)) {
                            String[] args = equipMsg.split("\\|");
                            if (args.length == 2) {
                                sourceUid = LanguageManager.getLangByKey(args[1]);
                                if (StringUtils.isNumeric(args[0])) {
                                    specialColor = Integer.parseInt(args[0]);
                                }
                            }
                        }
                        text = LanguageManager.getLangByKey("111660", sourceUid);
                    }
                } else if (item.isAllianceTaskMessage()) {
                    // The task format is "color|dialogKey|nameKey|json" with at least four parts.
                    // The text changes only for one task with dialog key 134054, or two tasks with
                    // 134055; otherwise the raw text is kept.
                    String taskMsg = item.msg;
                    if (StringUtils.isNotEmpty(taskMsg)) {
                        String[] args = taskMsg.split("\\|");
                        if (args.length >= 4) {
                            sourceUid = LanguageManager.getLangByKey(args[2]);
                            if (StringUtils.isNumeric(args[0])) {
                                specialColor = Integer.parseInt(args[0]);
                            }
                            String taskArgs = args[3];
                            // Parts after index 3 are joined back with "|", since the JSON can
                            // itself contain that separator (the inline note says task names may
                            // include it).
                            if (args.length > 4) {
                                for (int i = 4; i < args.length; i++) {
                                    taskArgs += "|" + args[i];//有可能任务名称种包含|分割符号
                                }
                            }
                            if (StringUtils.isNotEmpty(taskArgs)) {
                                try {
                                    List<AllianceTaskInfo> taskInfoList = JSON.parseArray(taskArgs, AllianceTaskInfo.class);
                                    if (taskInfoList != null && taskInfoList.size() >= 1 && taskInfoList.get(0) != null) {
                                        String taskInfo1 = taskInfoList.get(0).getName();
                                        AllianceTaskInfo taskInfo2 = null;
                                        if (taskInfoList.size() == 1 && args[1].equals("134054")) {
                                            text = LanguageManager.getLangByKey("134054", taskInfo1, sourceUid);
                                        } else if (taskInfoList.size() == 2 && args[1].equals("134055")) {
                                            taskInfo2 = taskInfoList.get(1);
                                            if (taskInfo2 != null) {
                                                text = LanguageManager.getLangByKey("134055", taskInfo1, sourceUid, taskInfo2.getName());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (item.isAllianceTreasureMessage()) {
                    // Field 1 must be numeric to be used as a name key, and field 0 must be
                    // numeric to be used as a color. The text is replaced only when a name was
                    // found.
                    String nameKey = item.getAllianceTreasureInfo(1);
                    if (StringUtils.isNotEmpty(nameKey) && StringUtils.isNumeric(nameKey)) {
                        sourceUid = LanguageManager.getLangByKey(nameKey);
                    }
                    if (StringUtils.isNotEmpty(sourceUid)) {
                        text = LanguageManager.getLangByKey("102519", sourceUid);
                    }
                    String colorInfo = item.getAllianceTreasureInfo(0);
                    if (StringUtils.isNotEmpty(colorInfo) && StringUtils.isNumeric(colorInfo)) {
                        specialColor = Integer.parseInt(colorInfo);
                    }
                } else if (item.isAllianceHelpMessage()) {
                    text = LanguageManager.getLangByKey("102528");
                } else if (item.isAllianceJoinMessage()) {
                    text = LanguageManager.getLangByKey("115188") + "(" + LanguageManager.getLangByKey("115181") + ")";
                } else if (item.isLotteryMessage()) {
                    text = LanguageManager.getLangByKey("111136");
                } else if (RallyMessageHelper.isSupportOp(item)) {
                    if (RallyMessageHelper.isRallyMessage(item)) {
                        String rallyMsg = item.parseExtraDialogMsg();
                        if (StringUtils.isNotEmpty(rallyMsg)) {
                            text = rallyMsg;
                        }
                        if (StringUtils.isNotEmpty(item.attachmentId)) {
                            RallyMessageHelper.BuildUpExtra buildExtra = RallyMessageHelper.parseExtra(item.attachmentId);
                            if (buildExtra != null) {
                                List<String> namelist = buildExtra.getNameList();
                                entry = new MessageSpanList(text);
                                for (String name : namelist) {
                                    entry.append(name, 9998, true);
                                }
                                return entry;
                            }
                        }
                    }
                } else if (item.isNeedParseDialog()) {
                    String dialogMsg = item.parseExtraDialogMsg();
                    if (StringUtils.isNotEmpty(dialogMsg)) {
                        text = dialogMsg;
                    }
                } else if (item.isShotMessage()) {
                    String shotMsg = item.parseShotMsg();
                    if (StringUtils.isNotEmpty(shotMsg)) {
                        text = shotMsg;
                    }
                } else if (item.isCordinateShareMessage()) {
                    // The text is replaced only when an attachment exists; it fills key 108808
                    // with the raw attachmentId.
                    if (StringUtils.isNotEmpty(item.attachmentId)) {
                        text = LanguageManager.getLangByKey("108808", item.attachmentId);
                    }
                } else if (item.isAllianceSkillMessage()) {
                    if (StringUtils.isNotEmpty(item.attachmentId)) {
                        try {
                            String dialogMsg = "";
                            AllianceSkillInfo allianceSkillInfo = JSON.parseObject(item.attachmentId, AllianceSkillInfo.class);
                            if (allianceSkillInfo != null) {
                                String skillId = allianceSkillInfo.getSkillId();
                                if (StringUtils.isNotEmpty(skillId)) {
                                    // The casts assume that the JNI calls return Strings or null.
                                    String skillName = (String) JniController.getInstance().excuteJNIMethod("getNameById", new Object[]{skillId});
                                    String description = (String) JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{skillId, "description"});
                                    String base = (String) JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{skillId, "base"});
                                    String content = "";
                                    if (StringUtils.isEmpty(base)) {
                                        content = description + base;
                                    } else {
                                        String[] args = base.split("\\|");
                                        if (args.length == 1) {
                                            content = LanguageManager.getLangByKey(description, base);

                                        } else if (args.length == 2) {
                                            content = LanguageManager.getLangByKey(description, args[0], args[1]);
                                        }
                                    }
                                    if (StringUtils.isEmpty(allianceSkillInfo.getPointId())) {
                                        dialogMsg = LanguageManager.getLangByKey(allianceSkillInfo.getDialog(), skillName, content);
                                    } else {
                                        dialogMsg = LanguageManager.getLangByKey(allianceSkillInfo.getDialog(), allianceSkillInfo.getPointId(), skillName, content);
                                    }
                                    text = dialogMsg;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if (item.isAllianceOfficerMessage()) {
                    if (StringUtils.isNotEmpty(item.attachmentId)) {
                        try {
                            // The officer value is itself a language key, localized before it is
                            // passed as the second dialog argument.
                            AllianceOfficerAttachment officerAttachment = JSON.parseObject(item.attachmentId, AllianceOfficerAttachment.class);
                            if (officerAttachment != null) {
                                String dialogMsg = LanguageManager.getLangByKey(officerAttachment.getDialog(), officerAttachment.getName(), LanguageManager.getLangByKey(officerAttachment.getOfficer()));
                                text = dialogMsg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (item.isAllianceAll()) {
                    // A resource id of 0 means this color resource does not exist in the app. Then
                    // the prefix of key 681309 is added as plain text. Otherwise the prefix
                    // becomes sourceUid with specialColor 9999, so appendColorSpan can color it.
                    int colorId = UIManager.getId(UIManager.getContext(), "color", "ecg_chatui_chat_alliance_all_text_color");
                    if (colorId == 0) {
                        text = LanguageManager.getLangByKey("681309") + text;
                    } else {
                        sourceUid = LanguageManager.getLangByKey("681309");
                        specialColor = 9999;
                        text = sourceUid + text;
                    }
                }
            }
            // Every non-rally path ends here, with the resolved text and any name and color set
            // above.
            entry = new MessageSpanList(text, sourceUid, specialColor);
        }
        return entry;
    }

    /**
     * Decorates in a fixed order: the NPC @ rewrite for channel 0, coordinate click spans, a
     * system icon at the start, a report icon at the end, then color or link spans for the message
     * kind, and @ highlights last. Returns null when the item or entry is missing or the text is
     * empty.
     */
    private static Spannable getText(Context context, TextView textView, MsgItem item, MessageSpanList entry) {
        if (item == null || entry == null || TextUtils.isEmpty(entry.message)) {
            return null;
        }
        String text = entry.message;

        // Only the first NPC mention is considered. Its word runs from startPos to the next space.
        // If that word is exactly "@Agatha", it is replaced with "@" and the NPC name. For
        // example, "hi @Agatha go" with startPos 3 has endPos 10 and keeps " go" after the new
        // name. replace changes each "@Agatha" within the text before endPos.
        if (item.channelType == 0
                && item.inputAtList != null
                && item.inputAtList.isEmpty() == false) {
            int startPos = -1;
            for (InputAtContent inputAtContent : item.inputAtList) {
                if (inputAtContent != null && inputAtContent.isNpcAt()) {
                    startPos = inputAtContent.getStartPos();
                    break;
                }
            }
            if (startPos >= 0) {
                int endPos = text.indexOf(" ", startPos);
                // A mention with no space after it gives endPos -1, so the rewrite is skipped.
                if (endPos > startPos) {
                    String before = text.substring(0, endPos);
                    String after = text.substring(endPos);
                    String atContent = text.substring(startPos, endPos);
                    if (atContent.equals("@Agatha")) {
                        atContent = before.replace(atContent, "@" + LanguageManager.getNPCName());
                        text = atContent + after;
                    }
                }
            }
        }
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // Each match becomes a click span whose argument uses a comma as separator; for example,
        // "123: 456" is passed as "123,456". SpannableStringBuilder moves these spans along when
        // an icon character is inserted at index 0 below.
        Matcher matcher = sPattern.matcher(text);
        while (matcher.find()) {
            String matchText = matcher.group();
            int start = matcher.start();
            // end holds the match length, not an end index, so the span runs from start to start +
            // end.
            int end = matchText.length();
            String result = matchText.replaceAll("(:|：|: |： )", ",");
            span.setSpan(new MessageClickSpan(result), start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // System messages other than horn and steal-failed ones get a leading icon. A placeholder
        // "1" is inserted at index 0 and covered by an ImageSpan; RTL uses the sys_ar drawable.
        if (ChatServiceController.canShowSysIconInAdapter() && item.isSystemMessage() && !item.isHornMessage() && !item.isStealFailedMessage()) {
            Drawable d = null;
            if (ConfigManager.getInstance().needRTL()) {
                d = context.getResources().getDrawable(R.drawable.sys_ar);
            } else {
                d = context.getResources().getDrawable(R.drawable.sys);
            }
            if (d != null) {
                adjustDrawable(d, textView);
                ImageSpan imgeSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                span.insert(0, "1");
                span.setSpan(imgeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        boolean isNeedAddBattleShare = item.isBattleReport() || item.isDetectReport();
        // The report share icon is added only when the current user's allianceId is not empty.
        isNeedAddBattleShare = isNeedAddBattleShare && !UserManager.getInstance().getCurrentUser().allianceId.equals("");
        if (isNeedAddBattleShare) {
            Drawable d = context.getResources().getDrawable(R.drawable.mail_battlereport);
            adjustDrawable(d, textView);
            ImageSpan imgeSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            span.append("1");
            String content = span.toString();
            // After the append, the text has at least one character, so s is the index of the
            // placeholder the ImageSpan covers.
            int s = content.length() - 1 > 0 ? content.length() - 1 : 0;
            span.setSpan(imgeSpan, s, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Equip messages get their name color span before the share icon is appended after the
        // text.
        if (item.isEquipMessage()) {
            entry.appendColorSpan(span);
            Drawable d = context.getResources().getDrawable(R.drawable.equip_share);
            adjustDrawable(d, textView);
            ImageSpan imgeSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            span.append("1");
            String txt = span.toString();
            int s = txt.length() - 1 > 0 ? txt.length() - 1 : 0;
            span.setSpan(imgeSpan, s, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (item.isAllianceTaskMessage()) {
            entry.appendColorSpan(span);
        } else if (item.isAllianceTreasureMessage()) {
            entry.appendColorSpan(span);
        } else if (RallyMessageHelper.isSupportOp(item)) {
            entry.appendColorSpan(span);
        } else if (item.isNeedParseDialog()) {
            // For each fragment with a nonzero color and a dialogExtra, only its first occurrence
            // in the text gets a game-link click span and the color. A fragment not found is
            // skipped, and the end is clamped to the text length.
            if (item.descriptionColorFragmentList != null) {
                String txt = span.toString();
                for (int i = 0; i < item.descriptionColorFragmentList.size(); i++) {
                    ColorFragment colorFragment = item.descriptionColorFragmentList.get(i);
                    if (colorFragment == null) {
                        continue;
                    }
                    if (colorFragment.getColor() != 0) {
                        if (StringUtils.isNotEmpty(colorFragment.getDialogExtra())) {
                            int start = txt.indexOf(colorFragment.getDialogExtra());
                            LogUtil.printVariablesWithFuctionName(2,
                                    "chatservice.debug",
                                    "txt", txt,
                                    "colorFragment.getDialogExtra()",
                                    colorFragment.getDialogExtra());
                            if (start > -1) {
                                int end = start + colorFragment.getDialogExtra().length();
                                if (end > txt.length()) {
                                    end = txt.length();
                                }
                                span.setSpan(new MessageClickSpan("showGameLink|" + item.actionArgs, item.post), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                span.setSpan(new ForegroundColorSpan(colorFragment.getColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
        } else if (item.isAllianceAll()) {
            entry.appendColorSpan(span);
        }
        // @ highlights go last, so they are matched against the final text, including any leading
        // icon placeholder.
        appendAtMessageSpan(item, span);
        return span;
    }

    /**
     * Colors each @ mention with a fixed color, but only in channels 0, 1, 8 and 10 and only when
     * the text at the recorded position equals the expected mention. Positions that no longer
     * match are skipped silently.
     */
    private static void appendAtMessageSpan(MsgItem msgItem, Spannable span) {
        if (msgItem == null) {
            return;
        }
        if (msgItem.inputAtList == null) {
            return;
        }
        if (span == null) {
            return;
        }
        if (!isSupportAtMessage(msgItem.channelType)) {
            return;
        }
        // Set once the NPC name has replaced "@Agatha", shifting later positions.
        boolean hasAppended = false;
        int atColor = -16270846;
        for (InputAtContent inputAtContent : msgItem.inputAtList) {
            if (inputAtContent == null) {
                continue;
            }
            if (TextUtils.isEmpty(inputAtContent.getAtNameText())) {
                continue;
            }
            String spanStr = span.toString();
            String atNameText = inputAtContent.getAtNameText();
            // NPC mentions are matched against the NPC name rather than the stored text, since
            // getText may have rewritten it.
            if (inputAtContent.isNpcAt()) {
                atNameText = "@" + LanguageManager.getNPCName() + " ";
            }
            // The trailing space is dropped, so only "@name" is colored.
            if (atNameText.endsWith(" ")) {
                atNameText = atNameText.substring(0, atNameText.length() - 1);
            }
            int startPos = inputAtContent.getStartPos();
            if (hasAppended) {
                // After an NPC mention, the stored positions are shifted by the name length minus
                // 6, the length of "Agatha". For example, a 4-letter NPC name moves later mentions
                // back by 2.
                startPos = startPos + LanguageManager.getNPCName().length() - 6;
            }
            // A negative start is clamped to 0; the text equality check below still decides
            // whether a span is set.
            if (startPos < 0) {
                startPos = 0;
            }
            int endPos = startPos + atNameText.length();
            // The range must lie inside the text, so a stale position past the end is ignored
            // rather than throwing.
            if (spanStr.length() > startPos && spanStr.length() >= endPos) {
                String temp = spanStr.substring(startPos, endPos);
                if (StringUtils.isNotEmpty(temp)) {
                    if (temp.equals(atNameText)) {
                        span.setSpan(new ForegroundColorSpan(atColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // The shift is enabled only after an NPC mention in a country or system-country
            // channel, and then applies to each later mention.
            if (!hasAppended) {
                if (ChatServiceController.isInCountryOrSysCountryChannel() && inputAtContent.isNpcAt()) {
                    hasAppended = true;
                }
            }
        }
    }

    /**
     * originalLang may be a comma-separated list. The loop stops at the first entry whose
     * looked-up name does not start with "lang."; otherwise the last looked-up value is kept. For
     * example, with "en,fr", "fr" is tried only if the lookup of "en" starts with "lang.". The
     * name fills key 105321, and a space is added after it.
     */
    private static String getTranslateTip(MsgItem item) {
        if (item == null) {
            return null;
        }

        String originalLang = item.originalLang;
        String langs[] = originalLang.split(",");
        for (int i = 0; i < langs.length; i++) {
            if (StringUtils.isNotEmpty(langs[i])) {
                originalLang = LanguageManager.getOriginalLangByKey(langs[i]);
                if (originalLang.startsWith("lang.") == false) {
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(originalLang)) return null;
        return LanguageManager.getLangByKey(
                "105321",
                originalLang
        ) + " ";
    }

    /**
     * Empty results are rejected, as are JSON objects whose first key "code" holds an object.
     */
    private static boolean isTranslate(String result) {
        return !TextUtils.isEmpty(result) && !result.startsWith("{\"code\":{");
    }

    /**
     * Scales the drawable to the text line height, keeping its aspect ratio. For example, a 32x24
     * drawable with a line height of 48 gets scale 2 and bounds of 64x48.
     */
    private static void adjustDrawable(Drawable drawable, TextView textView) {
        if (drawable == null || textView == null) {
            return;
        }
        double scale = textView.getLineHeight() / (double) drawable.getIntrinsicHeight();
        int w = (int) (drawable.getIntrinsicWidth() * scale);
        int h = (int) (drawable.getIntrinsicHeight() * scale);
        drawable.setBounds(0, 0, w, h);
    }

    /**
     * Only channel types 0, 1, 8 and 10 get @ highlighting.
     */
    private static boolean isSupportAtMessage(int channelId) {
        return channelId == 0
                || channelId == 10
                || channelId == 1
                || channelId == 8;
    }
}
