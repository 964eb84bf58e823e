/*
 * Red packet popup for a chat message, showing the sender, a status area chosen by the message
 * state, and an open button that shakes on a loop. showRedPackage is the entry point. It checks
 * the hosting activity and shows the dialog, so that onCreate inflates the views. It then fills in
 * the sender and status and starts the animation. Each clickable view carries an ActionArg tag
 * holding an action name and the message, and one shared click handler reads that tag to dismiss,
 * open the packet or view its details. Opening can re-enter showRedPackage with the same message
 * to redraw the status.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.view.dialog.DialogHelper;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;

public class RedPackageDialog extends Dialog {
    private static final String TAG = "RedPackageDialog";
    private FrameLayout mRootLayout;
    private View mBackgroundView;
    private TextView mNameView;
    private TextView mTipView;
    private ImageView mPhotoView;
    private ImageView mPhotoContainerView;
    private TextView mDetailView;
    private TextView mWarnView;
    private LinearLayout mWarnLayout;
    private ImageView mOpenButton;
    private LinearLayout mUnHandleView;

    public RedPackageDialog(Context context) {
        super(context);
    }

    public RedPackageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_red_package, null);
        mRootLayout = contentView.findViewById(R.id.red_package_root_layout);
        mBackgroundView = contentView.findViewById(R.id.red_package_background_layout);
        mNameView = contentView.findViewById(R.id.red_package_sendername);
        mTipView = contentView.findViewById(R.id.red_package_sendertip);
        mPhotoView = contentView.findViewById(R.id.red_package_senderHeaderPic);
        mPhotoContainerView = contentView.findViewById(R.id.red_package_HeaderPicContainer);
        mDetailView =  contentView.findViewById(R.id.red_package_detail);
        mWarnView =  contentView.findViewById(R.id.red_package_warning);
        mWarnLayout = contentView.findViewById(R.id.red_package_warning_layout);
        mOpenButton =  contentView.findViewById(R.id.red_package_open_btn);
        mUnHandleView = contentView.findViewById(R.id.red_package_unhandlelayout);
        setContentView(contentView);
        // One handler serves all three views; it tells them apart by their ActionArg tag, and the
        // background also by identity.
        RedPackageDialogClick click = new RedPackageDialogClick(this);
        mOpenButton.setOnClickListener(click);
        mDetailView.setOnClickListener(click);
        mBackgroundView.setOnClickListener(click);
    }

    public void showRedPackage(MsgItem msg) {

        // The dialog's activity is checked rather than the raw context, and nothing happens if
        // DialogHelper rejects it.
        if (DialogHelper.checkActivity(getDialogActivity())) {
            // show() comes before the setters because the views are inflated in onCreate, which
            // the first show() triggers. On a repeat call the dialog is already showing and the
            // same views are reused.
            show();
            setPlayer(msg);
            setRedPackageStatus(msg);
            startButtonAnimation();
        }
    }

    private Activity getDialogActivity() {
       // Prefers the owner activity when one was set; otherwise DialogHelper resolves one from the
       // dialog's context.
       Activity ownerActivity = getOwnerActivity();
       if (ownerActivity != null) {
           return   ownerActivity;
       }
       Context context =  getContext() ;
       return DialogHelper.getActivity(context);

    }

    private void hideRedPackage() {
        dismiss();
    }


    private void setPlayer(MsgItem msg) {
        // The real head image and name are shown when anonymous packets are switched on, when the
        // packet is not yet clicked, or when the current user sent it. Only a clicked packet from
        // someone else, with the switch off, shows the generic image and text.
        if(SwitchManager.isEnable("ecg_chat_anonymous_red_package") ||!msg.isClicked || msg.uid == UserManager.getInstance().getCurrentUserId()){
            ImageUtil.setHeadImage(getContext(), msg.getHeadPic(), mPhotoView, msg.getUser());
            mNameView.setText(msg.getName());
        }else{
            mPhotoView.setImageResource(R.drawable.g032);
           mNameView.setText(LanguageManager.getLangByKey("50030033"));
        }
    }
    /**
     * Pairs an action name with the message, so a single click handler can act on whichever view
     * was tapped.
     */
    class ActionArg{
        String action;
        MsgItem msgItem;
        ActionArg(String action, MsgItem msg){
            this.action = action;
            this.msgItem = msg;
        }
    }
    private void setRedPackageStatus(MsgItem msg){
        // Tags are set before the null check below, so clicks still carry their action even when
        // the status layouts are missing.
        mDetailView.setTag(R.id.tag_red_package_action_arg, new ActionArg("viewRedPackage", msg));
        mOpenButton.setTag(R.id.tag_red_package_action_arg, new ActionArg("pickRedPackage", msg));
        // The background gets an empty action, and the click handler dismisses on a background tap
        // before the action is read.
        mBackgroundView.setTag(R.id.tag_red_package_action_arg, new ActionArg("", msg));
        mTipView.setText(LanguageManager.getLangByKey("104998", LanguageManager.getLangByKey("104983")));
        mDetailView.setText(LanguageManager.getLangByKey("104975"));
        if (mUnHandleView == null || mWarnLayout == null) {
            return;
        }
        // State 1 shows the unhandled layout. States 2 to 8 hide it and show the warning with a
        // state-specific text. Any other state changes no visibility, so the layouts keep whatever
        // an earlier call left.
        switch (msg.messageState){
            case 1:
                mUnHandleView.setVisibility(View.VISIBLE);
                mWarnLayout.setVisibility(View.GONE);
                break;
            case 2:
                mUnHandleView.setVisibility(View.GONE);
                mWarnLayout.setVisibility(View.VISIBLE);
                if (mWarnView != null) {
                    mWarnView.setText(LanguageManager.getLangByKey("104978"));
                }
                break;
            case 3:
                mUnHandleView.setVisibility(View.GONE);
                mWarnLayout.setVisibility(View.VISIBLE);
                if (mWarnView != null) {
                    mWarnView.setText(LanguageManager.getLangByKey("160256", LanguageManager.getLangByKey("104983")));
                }
                break;
            case 4:
                mUnHandleView.setVisibility(View.GONE);
                mWarnLayout.setVisibility(View.VISIBLE);
                if (mWarnView != null) {
                    // The castle level is passed as the text argument, turned into a string by
                    // concatenation.
                    String castleLevel = ChatServiceController.redEnvelopesCastleLevel+"";
                    mWarnView.setText(LanguageManager.getLangByKey("9440083", castleLevel));
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                mUnHandleView.setVisibility(View.GONE);
                mWarnLayout.setVisibility(View.VISIBLE);
                if (mWarnView != null) {
                    mWarnView.setText(LanguageManager.getLangByKey("180013"));
                }
                break;
            default:
                break;
        }
    }

    private void startButtonAnimation() {
        if (mOpenButton == null) {
            return;
        }
        // A 100 ms swing from -15 to 15 degrees around a pivot 50% across and 60% down the button;
        // RESTART makes each repeat jump back to -15.
        final RotateAnimation rotate = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
        // A repeat count of 3 means four runs, so one shake lasts 4 × 100 = 400 ms.
        rotate.setRepeatCount(3);
        rotate.setDuration(100);
        rotate.setRepeatMode(Animation.RESTART);
        // Rotating from 0 to 0 degrees holds the button still, so this 2000 ms animation only acts
        // as a pause between shakes.
        final RotateAnimation rotate2 = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, 0.43f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setDuration(2000);
        rotate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The two end listeners start each other, giving a repeating cycle of a 400 ms
                // shake and a 2000 ms rest, or 2.4 s per round. reset() is needed so that a
                // finished animation can run again.
                rotate.reset();
               mOpenButton.setAnimation(rotate);
                rotate.startNow();
                rotate2.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotate2.reset();
               mOpenButton.setAnimation(rotate2);
                rotate2.startNow();
                rotate.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
       mOpenButton.setAnimation(rotate);
        rotate.startNow();
    }

    private class RedPackageDialogClick implements View.OnClickListener{
        RedPackageDialog dialog;
        RedPackageDialogClick(RedPackageDialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            LogUtil.printVariablesWithFuctionName(2,"RedPackageDialog","pickRedPackage", this);
            ActionArg msgItem  = (ActionArg) v.getTag(R.id.tag_red_package_action_arg);
            // A view with no tag, or a tag with no message, is ignored.
            if (msgItem  == null || msgItem.msgItem == null) {
                return;
            }
            // A background tap closes the dialog before the action is looked at.
            if (v == dialog.mBackgroundView) { // 点击背景隐藏对话框
               hideRedPackage();
                return;
            }
            doAction(msgItem);
        }

        private void doAction(ActionArg actionArg) {
            // An empty action does nothing; only the background carries one, and it is already
            // handled in onClick.
            if (TextUtils.isEmpty(actionArg.action)) {
                return;
            }
            LogUtil.printVariablesWithFuctionName(2,"RedPackageDialog","actionName:", actionArg.action, "sendState:" + actionArg.msgItem.sendState);
            if (actionArg.action.equals("pickRedPackage")) {
                // This is called before the messageState check, so any change it makes to the
                // state is seen there.
                actionArg.msgItem.handleRedPackageFinishState();
                // In state 3 the dialog redraws itself with the same message, showing that state's
                // warning. In any other state the packet's status is requested by its attachment
                // id and the dialog is left as it is.
                if (actionArg.msgItem.messageState==3) {
                    dialog.showRedPackage(actionArg.msgItem);
                } else {
                    GameAction.getRedPackageStatus(actionArg.msgItem.attachmentId);
                }
            }else{
                // Any other non-empty action, here viewRedPackage, closes the dialog before
                // handing the message to the details view.
                hideRedPackage();
                GameAction.viewRedPackage(actionArg.msgItem);

            }
        }
    }
}
