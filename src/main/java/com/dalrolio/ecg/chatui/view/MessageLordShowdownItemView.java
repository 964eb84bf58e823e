/*
 * Renders a chat card for a two-player showdown. The base class handles selection, the time line
 * and the error tip; the avatar and send-state steps are overridden to do nothing.
 * setMessageContent unwraps the message to a MsgItem and asks LordShowdownHelper for an Entry. It
 * sets the card title and applies type-specific visibility, then fills the views. Type 0 shows
 * only a text line, type 1 shows both users and a start time, and type 2 adds win or loss icons
 * and an end time. A tap anywhere on the card hands the entry to LordShowdownHelper.gotoGame.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.helper.LordShowdownHelper;
import com.dalrolio.chatservice.chatui.helper.LordShowdownHelper.Entry;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.LordShowdownMessageItem;

import skin.support.content.res.SkinCompatResources;

public class MessageLordShowdownItemView extends MessageItemView {
    private static final String TAG = "MessageLordShowdownItemView";
    private View mContainer;
    /**
     * Hides the base class's NameView field of the same name; here it is the card's title text.
     * Base methods still use their own field.
     */
    private TextView mTitleView;
    private TextView mTipView;
    private ImageView mIconView;
    private ImageView mAvatarLeftView;
    protected TextView mNameLeftView;
    private ImageView mResultLeftView;
    /**
     * Each side's combat power is shown or hidden as a whole container, while its text view holds
     * only the value.
     */
    private View mCombarPowerLeftContainer;
    private TextView mCombarPowerLeftView;
    private ImageView mAvatarRightView;
    protected TextView mNameRightView;
    private ImageView mResultRightView;
    private View mCombarPowerRightContainer;
    private TextView mCombarPowerRightView;
    private View mContentContainer;
    private TextView mContentView;

    public MessageLordShowdownItemView(Context context) {
        super(context);
    }

    public MessageLordShowdownItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLordShowdownItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so the base lookups are done before this class's own lookups.
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mTitleView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_title);
        mContainer = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_container);
        mResultLeftView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_result_left_icon);
        mAvatarLeftView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_avatar_left);
        mCombarPowerLeftContainer = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_combat_power_left_container);
        mCombarPowerLeftView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_combat_power_left);
        mNameLeftView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_name_left);
        mResultRightView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_result_right_icon);
        mAvatarRightView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_avatar_right);
        mCombarPowerRightContainer = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_combat_power_right_container);
        mCombarPowerRightView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_combat_power_right);
        mNameRightView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_name_right);
        mIconView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_icon);
        mTipView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_time_tip);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_content_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_lord_showdown_content);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, final T message) {
        SDKLog.d(TAG, "setMessageContent");
        // Each guard returns silently: for a null or wrongly typed message, a missing nested
        // message, a non-MsgItem, or a null entry. The recycled row then keeps its earlier
        // content.
        if (message == null || !(message instanceof LordShowdownMessageItem)) {
            return;
        }
        LordShowdownMessageItem lordShowdownMessageItem = (LordShowdownMessageItem) message;
        if (lordShowdownMessageItem.getMessage() == null || lordShowdownMessageItem.getMessage().getMessage() == null) {
            return;
        }
        if (lordShowdownMessageItem.getMessage().getMessage() instanceof MsgItem == false) {
            return;
        }
        final Entry entry = LordShowdownHelper.getEntry((MsgItem) lordShowdownMessageItem.getMessage().getMessage());
        if (entry == null) {
            return;
        }
        mTitleView.setText(LordShowdownHelper.getTitle());
        // Visibility is applied before binding so the layout matches the type even if a bind
        // method throws.
        setUIVisibility(entry);
        // An exception inside a bind method is logged. The row stays partly bound, but the
        // container click below is still set.
        try {
            // A type outside 0 to 2 gets the fight layout from setUIVisibility, but no case here
            // fills its views.
            switch (entry.getType()) {
                case 0:
                    bindBattleGiveView(entry);
                    break;
                case 1:
                    bindBattleFightView(entry);
                    break;
                case 2:
                    bindBattleEndView(entry);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "bind lord showdown entry failed", e);
        }
        // Re-registered on each bind so the click uses this bind's entry, replacing the listener
        // left by a recycled row.
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LordShowdownHelper.gotoGame(entry);
            }
        });
    }

    private void setUIVisibility(Entry entry) {
        // Example: type 0 hides avatars, names, powers, icon and tip, and shows the content text.
        // Types 1 and 2 show those views and remove the content text.
        boolean is_battle_give = (entry.getType() == 0);
        mAvatarLeftView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        mCombarPowerLeftContainer.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        mNameLeftView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);

        mAvatarRightView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        mCombarPowerRightContainer.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        mNameRightView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);

        mIconView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        mTipView.setVisibility(is_battle_give ? View.INVISIBLE : View.VISIBLE);
        // GONE here, unlike the INVISIBLE above, so the content area takes no space on the other
        // cards.
        mContentContainer.setVisibility(is_battle_give ? View.VISIBLE : View.GONE);

        // Result icons appear only for type 2; otherwise they are INVISIBLE, which keeps their
        // space.
        boolean is_battle_end = (2 == entry.getType());
        mResultLeftView.setVisibility(is_battle_end ? View.VISIBLE : View.INVISIBLE);
        mResultRightView.setVisibility(is_battle_end ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindBattleGiveView(Entry entry) {
        // Arguments are the initiator name, the receiver name and the lapse time, turned into a
        // string by concatenating an empty string.
        mContentView.setText(LanguageManager.getLangByKey("9900286",
                entry.getInitiate().getUserName(),
                entry.getReceive().getUserName(),
                entry.getLapseTime() + ""));
    }

    private void bindBattleFightView(Entry entry) {
        bindUserInfoView(entry);
        // The color is set on every bind because a recycled row may still carry the end-tip color.
        mTipView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecg_chatui_chat_message_lord_showdown_time_start_tip_text_color));
        String timeToShow = TimeUtils.getTimeToShow(entry.getStartTime());
        mTipView.setText(LanguageManager.getLangByKey("9900284", timeToShow));
    }

    private void bindBattleEndView(Entry entry) {
        // Each side's icon depends only on its own victory flag. Example: initiator true and
        // receiver false give a victory icon on the left and a defeat icon on the right.
        Drawable resultLeftDrawable = SkinCompatResources.getDrawable(getContext(), entry.getInitiate().isVictory() ? R.drawable.ecg_chatui_chat_message_deatch_title_icon_victory : R.drawable.ecg_chatui_chat_message_deatch_title_icon_defeat);
        mResultLeftView.setImageDrawable(resultLeftDrawable);

        Drawable resultRightDrawable = SkinCompatResources.getDrawable(getContext(), entry.getReceive().isVictory() ? R.drawable.ecg_chatui_chat_message_deatch_title_icon_victory : R.drawable.ecg_chatui_chat_message_deatch_title_icon_defeat);
        mResultRightView.setImageDrawable(resultRightDrawable);
        bindUserInfoView(entry);
        mTipView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecg_chatui_chat_message_lord_showdown_time_end_tip_text_color));
        // The end card shows the end time, while the fight card shows the start time.
        String timeToShow = TimeUtils.getTimeToShow(entry.getEndTime());
        mTipView.setText(LanguageManager.getLangByKey("9900285", timeToShow));
    }

    private void bindUserInfoView(Entry entry) {
        // One drawable serves as both the loading placeholder and the failure image. The same
        // options apply to both avatar loads.
        RequestOptions options = RequestOptions.placeholderOf(R.drawable.g044).error(R.drawable.g044);
        // Glide is tied to this view's context; the initiator goes on the left and the receiver on
        // the right.
        Glide.with(getContext()).load(entry.getInitiate().getHeadUrl()).apply(options).into(mAvatarLeftView);
        mCombarPowerLeftView.setText(entry.getInitiate().getPower());
        mNameLeftView.setText(entry.getInitiate().getUserName());
        Glide.with(getContext()).load(entry.getReceive().getHeadUrl()).apply(options).into(mAvatarRightView);
        mCombarPowerRightView.setText(entry.getReceive().getPower());
        mNameRightView.setText(entry.getReceive().getUserName());
    }

    @Override
    protected <T extends IMessageView> void setPlayer(BaseQuickAdapter adapter, BaseViewHolder holder, T message) {
    }

    @Override
    protected <T extends IMessageView> void setSendState(T message) {
    }
}
