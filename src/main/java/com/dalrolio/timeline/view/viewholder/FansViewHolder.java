/*
 * Binds a user into a follower or following row with a follow button. Each bind resets the follow
 * and fan flags and makes two independent FirebaseManager lookups: whether the signed-in user
 * follows this user, and whether this user follows back. Their answers set the button to the
 * follow, followed or mutual background. Tapping sends follow or unfollow through HttpController,
 * depending on isFollow, and updates the button on success. boundUser records the user shown, and
 * each callback returns early when it no longer matches, so answers for a recycled row are
 * dropped.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.UserFans;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.widget.PhotoView;

public class FansViewHolder extends RecyclerView.ViewHolder {
    private PhotoView headphotoImageView;
    private TextView nicknameTextView;
    private TextView ageTextView;
    private Button followButton;
    private int type;
    /**
     * Relationship flags for boundUser. They are reset on each bind and filled in by the two
     * lookups.
     */
    private boolean isFollow;
    private boolean isFans;

    private UserFans muserfans;
    protected Context mcontext;
    private User mUser;
    /**
     * User currently shown. Every callback compares against it by reference.
     */
    private User boundUser;
    private TextView nation;

    public FansViewHolder(Context context, View istemView, int type) {
        super(istemView);
        this.mcontext = context;
        headphotoImageView = istemView.findViewById(R.id.headphoto);
        nicknameTextView = istemView.findViewById(R.id.nickname);
        ageTextView = istemView.findViewById(R.id.age_tv);
        followButton = istemView.findViewById(R.id.follow_btn);
        nation = istemView.findViewById(R.id.nation);
        this.type = type;
    }

    /**
     * Stores the user that the click handler and the profile fields read, then binds it.
     */
    public void update(User user) {
        mUser = user;
        updateforUser(user);
    }

    public void updateforUser(final User muser) {
        if(muser == null){
            return;
        }
        boundUser = muser;
        isFollow = false;
        isFans = false;

        // The two lookups answer independently. Whichever answers second shows the mutual
        // background when both flags are true; answers for a previously bound user are ignored.
        FirebaseManager.getInstance(itemView.getContext()).isMyFollow(muser.getUid(), new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean data) {
                if (boundUser != muser) {
                    return;
                }
                isFollow = data;
                // For example, if the fan lookup already answered true, a true follow answer shows
                // mutual. True alone shows followed, and false shows the plain follow button.
                if(data && isFans){
                    followButton.setBackgroundResource(R.drawable.follow_eachother);
                }else if(data){
                    followButton.setBackgroundResource(R.drawable.followed_btn);
                }else{
                    followButton.setBackgroundResource(R.drawable.follow_btn);
                }
            }

            @Override
            public void OnFailed() {

            }
        });

        FirebaseManager.getInstance(itemView.getContext()).isMyFans(muser.getUid(), new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean data) {
                if (boundUser != muser) {
                    return;
                }
                isFans = data;
                // This answer only upgrades the button to mutual. If the follow lookup has not
                // answered yet, that lookup will choose mutual itself.
                if(data && isFollow){
                    followButton.setBackgroundResource(R.drawable.follow_eachother);
                }
            }

            @Override
            public void OnFailed() {

            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes from the signed-in user to mUser. Until the follow lookup
                // answers, isFollow is false, so a tap sends follow.
                FansItem item = new FansItem();
                item.setFromUid(UserManager.getInstance().user.getUid());
                item.setTargetUid(mUser.getUid());
                if (isFollow) {
                    HttpController.getInstance().unFollow(item, new TimelineCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if (boundUser != muser) {
                                return;
                            }
                            // After unfollowing, the button returns to plain follow whatever
                            // isFans is.
                            isFollow = false;
                            followButton.setBackgroundResource(R.drawable.follow_btn);
                        }

                        @Override
                        public void onFailed(int code, String error) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {

                    HttpController.getInstance().follow(item, new TimelineCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if (boundUser != muser) {
                                return;
                            }
                            // Following someone who is already a fan shows the mutual background.
                            isFollow = true;
                            if(isFans){
                                followButton.setBackgroundResource(R.drawable.follow_eachother);
                            }else{
                                followButton.setBackgroundResource(R.drawable.followed_btn);
                            }

                        }

                        @Override
                        public void onFailed(int code, String error) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        });
        // Unlike the other rows, nickname and nation are set even when empty, and a gender other
        // than 1 or 2 clears the drawables.
        nicknameTextView.setText(muser.getNickName());
        if(mUser.getGender() == 1L){
            ageTextView.setBackgroundResource(R.drawable.lady_background);
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady, 0, 0, 0);
        }else if(mUser.getGender() == 2L){
            ageTextView.setBackgroundResource(R.drawable.man_background);
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
        }else{
            ageTextView.setBackgroundResource(0);
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        nation.setText(mUser.getNation());
        ageTextView.setText(mUser.getAgeStr());
        // The avatar loads rounded, with default_headphoto as placeholder. The frame loads into
        // the PhotoView's frame view.
        ImagerManager.getInstance().loadRound(mcontext,CommonUtils.getHeadPic(mUser), headphotoImageView.getAvatarView(), R.drawable.default_headphoto);
        AvatarBoxUtils.load(mcontext,headphotoImageView.getFrameView(),mUser.getHeadBoxImagePath());

    }
}
