/*
 * Shows another user's profile, identified by the "uid" intent extra, and lets the viewer like,
 * follow or unfollow them, or open a chat with them. onCreate binds views, records a visit, then
 * starts three independent async lookups: follow state, like state, and the user record. When the
 * user record arrives, initdata fills the profile and installs the like and follow click handlers.
 * The fields islike, isFollow and isFans hold the current relationship; the server callbacks and
 * the button handlers both read and write them.
 */
package com.dalrolio.timeline.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.util.VibratorHelper;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.widget.PhotoView;

public class PersonOtherDetailActivity extends Activity {
    private TextView tv_nickname;
    private TextView tv_accuntid;
    private TextView tv_motto;
    private PhotoView head_pic;
    private ImageView center_bg;
    private TextView tv_age;
    private TextView tv_nation;
    private TextView tv_city;
    private TextView tv_server;
    private TextView tv_like;
    private TextView tv_status;
    private TextView connects;
    private TextView fansText;
    private TextView giftTv;
    private ImageView like;
    /**
     * True means the viewer has not liked this user, so a tap sends addLike. False means a tap
     * sends cancelLike. It starts true and only becomes false after the like lookup or an addLike
     * succeeds.
     */
    private boolean islike = true;
    /**
     * Set only when the user lookup succeeds, before initdata runs, so the follow handler that
     * reads it never runs while it is still null.
     */
    private User mUser;
    /**
     * Both flags default to false until their lookups return; refreshFollowBtn reads the pair
     * together.
     */
    private boolean isFollow;
    private boolean isFans;
    Button followBtn;
    private ImageView close;
    private Button chatMessageBtn;
    /**
     * The profile owner's id. Every request on this screen targets it.
     */
    String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_other_detail);
        uid = getIntent().getStringExtra("uid");
        // Without a target id the screen keeps its layout but gets no bound views, listeners or
        // requests.
        if(uid == null)
            return;
        initView();
        final VisitItem visitItem = new VisitItem();
        visitItem.setFromUid(UserManager.getInstance().user.getUid());
        visitItem.setTargetUid(uid);
        // Records that the current user viewed this profile. The outcome is ignored, so a failed
        // request leaves the screen unchanged.
        HttpController.getInstance().visit(visitItem, new TimelineCallback() {
            @Override
            public void onSuccess(String bodyJson) {

            }

            @Override
            public void onFailed(int httpCode, String bodyJson) {

            }

            @Override
            public void onFinish() {

            }
        });
        ((TextView) findViewById(R.id.person_detail)).setText(LanguageManager.getLangByKey("112147"));
        ((TextView) findViewById(R.id.age_tips)).setText(LanguageManager.getLangByKey("112125"));
        ((TextView) findViewById(R.id.nation_tips)).setText(LanguageManager.getLangByKey("112126"));
        ((TextView) findViewById(R.id.city_tips)).setText(LanguageManager.getLangByKey("140353"));
        ((TextView) findViewById(R.id.server_tips)).setText(LanguageManager.getLangByKey("112127"));
        ((TextView) findViewById(R.id.emotion_tips)).setText(LanguageManager.getLangByKey("112128"));
        ((TextView) findViewById(R.id.hobby_tips)).setText(LanguageManager.getLangByKey("112129"));
        // These lookups and the user fetch below run concurrently. Their callbacks can arrive in
        // any order.
        hasconcern();
        haslike();
        FirebaseManager.getInstance(getApplicationContext()).getUser(uid, new IDataChange<User>() {
            @Override
            public void OnSuccess(User user) {
                // mUser must be assigned before initdata, because the follow click handler reads
                // its uid.
                mUser = user;
                initdata(user);
            }
            @Override
            public void OnFailed() {

            }
        });




    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        followBtn =  findViewById(R.id.followother_btn);
        tv_nickname =  findViewById(R.id.nickname_tv);
        tv_accuntid =  findViewById(R.id.mycount_id);
        tv_motto =  findViewById(R.id.sign);
        center_bg =  findViewById(R.id.center_bg);
        head_pic =  findViewById(R.id.head_pic);
        tv_age =  findViewById(R.id.tv_age);
        tv_nation =  findViewById(R.id.tv_nation);
        tv_city =  findViewById(R.id.tv_city);
        tv_server = findViewById(R.id.tv_server);
        tv_status = findViewById(R.id.tv_status);
        tv_like =  findViewById(R.id.tv_like);
        connects =  findViewById(R.id.followme);
        fansText =  findViewById(R.id.fans);
        giftTv =  findViewById(R.id.gift);
        like =  findViewById(R.id.like);

        close =  findViewById(R.id.close);
        close.setImageResource(R.drawable.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chatMessageBtn = findViewById(R.id.chat_message);
        chatMessageBtn.setText(LanguageManager.getLangByKey("112158"));
        chatMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.showActivity(PersonOtherDetailActivity.this,uid);
            }
        });


    }
    private void hasconcern(){
        // Each query updates its own flag and then redraws the button. The button ends correct
        // whichever reply comes last, since refreshFollowBtn always reads both flags.
        FirebaseManager.getInstance(getApplicationContext()).isMyFollow(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                isFollow = result;
                refreshFollowBtn();
            }

            @Override
            public void OnFailed() {

            }
        });
        FirebaseManager.getInstance(getApplicationContext()).isMyFans(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                isFans = result;
                refreshFollowBtn();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    /**
     * Picks one of three labels. Both flags true gives the first label. Only isFollow true gives
     * the second. Otherwise the third is used, so isFans=true with isFollow=false shows the same
     * label as neither being set.
     */
    private void refreshFollowBtn() {
        if(isFans && isFollow) {
            followBtn.setText(LanguageManager.getLangByKey("112157"));
        }else {
            if (isFollow) {
                followBtn.setText(LanguageManager.getLangByKey("112105"));
            } else {
                followBtn.setText(LanguageManager.getLangByKey("112104"));
            }
        }
    }


    private void haslike(){
        FirebaseManager.getInstance(getApplicationContext()).isMyLike(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                // Only a true result changes state. False or a failed lookup leaves islike at its
                // initial true and keeps the layout's default icon.
                if(result){
                    islike = false;
                    like.setImageResource(R.drawable.likeme);
                }
            }

            @Override
            public void OnFailed() {

            }
        });
    }
    @SuppressLint("SetTextI18n")
    private void initdata(final User user) {
       // This handler is installed only after the user record loads, so taps on the like icon
       // before then do nothing.
       like.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               VibratorHelper.feedbackWithType();
               // The flag and icon flip only in the success callbacks. A failed request leaves
               // both as they were, so the next tap retries the same action.
               if(islike){
                    LikeItem likeItem = new LikeItem();
                   likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                   likeItem.setTargetUid(uid);
                   HttpController.getInstance().addLike(likeItem, new TimelineCallback() {
                       @Override
                       public void onSuccess(String bodyJson) {
                           islike = false;
                           like.setImageResource(R.drawable.likeme);
                       }

                       @Override
                       public void onFailed(int httpCode, String bodyJson) {

                       }

                       @Override
                       public void onFinish() {

                       }
                   });
               }else{
                   LikeItem likeItem = new LikeItem();
                   likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                   // An empty target id stops the cancel request before it is sent; the add branch
                   // has no such check.
                   if(uid.equals(""))
                       return;
                   likeItem.setTargetUid(uid);
                   HttpController.getInstance().cancelLike(likeItem, new TimelineCallback() {
                       @Override
                       public void onSuccess(String bodyJson) {
                           islike = true;
                           like.setImageResource(R.drawable.unlike);
                       }

                       @Override
                       public void onFailed(int httpCode, String bodyJson) {

                       }

                       @Override
                       public void onFinish() {

                       }
                   });
               }
           }
       });
        tv_age.setText(user.getAgeStr());
        tv_nation.setText(user.getNation());
        tv_city.setText(user.getRegion());
        tv_server.setText(user.getServerId());
        tv_nickname.setText(user.getNickName());
        // The account id label set further down replaces this value.
        tv_accuntid.setText(user.getUid());
        tv_motto.setText(user.getMotto());

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch is chosen from isFollow as last confirmed by the server. The success
                // callback flips it and redraws through refreshFollowBtn, which still takes isFans
                // into account.
                if (!isFollow) {
                    FansItem fansItem = new FansItem();
                    fansItem.setFromUid(UserManager.getInstance().user.getUid());
                    fansItem.setTargetUid(mUser.getUid());
                    HttpController.getInstance().follow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            isFollow = true;
                            refreshFollowBtn();
                        }

                        @Override
                        public void onFailed(int httpCode, String bodyJson) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                } else {
                    FansItem fansItem = new FansItem();
                    fansItem.setFromUid(UserManager.getInstance().user.getUid());
                    fansItem.setTargetUid(mUser.getUid());
                    HttpController.getInstance().unFollow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            isFollow = false;
                            refreshFollowBtn();
                        }

                        @Override
                        public void onFailed(int httpCode, String bodyJson) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        });

        ImagerManager.getInstance().load(this,0, CommonUtils.getHeadPic(user), head_pic.getAvatarView(), R.drawable.default_headphoto);
        AvatarBoxUtils.load(this, head_pic.getFrameView(), user.getHeadBoxImagePath());
        // The background file name is "<uid>_<version>.jpg", with version 1 used when the stored
        // version is 0. For example, uid "abc" with version 3 gives "abc_3.jpg", and with version
        // 0 gives "abc_1.jpg". default_bg is the fallback image.
        if (user != null && user.getBackgroundPicVer() != 0) {
            String centerBgUrl = user.getUid() + "_" + user.getBackgroundPicVer()+".jpg";
            ImagerManager.getInstance().load(this,1, centerBgUrl, center_bg, R.drawable.default_bg);
        }else{
            String centerBgUrl = user.getUid() + "_" + 1+".jpg";
            ImagerManager.getInstance().load(this,1, centerBgUrl, center_bg, R.drawable.default_bg);
        }
        tv_motto.setText(user.getMotto());
        tv_nickname.setText(user.getNickName());
        // Replaces the uid shown in this view with the localized label followed by "id:" and the
        // account id.
        tv_accuntid.setText(LanguageManager.getLangByKey("105253") + "id:" + user.getAccountId());

        // The first two counters end with a "  |  " separator so that the three views read as one
        // row.
        connects.setText(LanguageManager.getLangByKey("112104") + " " + String.valueOf( user.getFollowCount()) + "  |  ");
        fansText.setText(LanguageManager.getLangByKey("112106") + " "+ String.valueOf( user.getFansCount())+ "  |  ");
        giftTv.setText(LanguageManager.getLangByKey("112107") + " "+ String.valueOf( user.getBeLikeCount()));
    }
}
