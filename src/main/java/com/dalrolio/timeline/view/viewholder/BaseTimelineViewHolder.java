/*
 * Binds one timeline post into a reused list row. The constructor finds the shared header views
 * (avatar, nickname, nation, age, title, like, comment and time labels) and has the subclass
 * inflate its own body into a ViewStub. update then fills those views from a TimelineItem. The
 * author is loaded asynchronously through FirebaseManager and cached on the item, and likes are
 * toggled through HttpController and mirrored in UserManager. mtimelineItem holds the item
 * currently shown, and each asynchronous answer compares against it before touching views, so a
 * late reply for an earlier item only changes that item's model.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.util.VibratorHelper;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.FireUtil;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.OnCommentItemListener;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.view.PersonOtherDetailActivity;
import com.dalrolio.timeline.widget.ActionTextView;
import com.dalrolio.timeline.widget.PhotoView;

public abstract class BaseTimelineViewHolder extends RecyclerView.ViewHolder {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    private PhotoView headphotoImageView;
    private TextView nicknameTextView;
    private TextView nation;
    private TextView age;
    private ActionTextView titleTextView;
    private TextView likeNumTextView;
    private TextView commentNumTextView;
    private TextView readNumTextView;
    private TextView createTime_readcountTextView;
    private OnCommentItemListener onCommentItemListener;
    /**
     * Item currently bound to this row. The author and like callbacks compare against it by
     * reference to decide whether their result still belongs on screen.
     */
    TimelineItem mtimelineItem;
    protected Context mcontext;
    public int viewType;
    /**
     * Sort key chosen by the list. "lastUpdateTime", in any case, shows the last update time and
     * anything else shows the creation time. It must not be null, because update calls
     * equalsIgnoreCase on it.
     */
    protected String mSortType;

    public BaseTimelineViewHolder(final Context context, View istemView, int viewType,String mSortType) {
        super(istemView);
        this.mSortType = mSortType;
        this.viewType = viewType;
        this.mcontext = context;
        headphotoImageView = istemView.findViewById(R.id.headphoto);
        nicknameTextView = istemView.findViewById(R.id.nickname);
        titleTextView = istemView.findViewById(R.id.title);
        likeNumTextView = istemView.findViewById(R.id.like_num);
        commentNumTextView = istemView.findViewById(R.id.comment_num);
        createTime_readcountTextView = istemView.findViewById(R.id.time_readcount);
        nicknameTextView = istemView.findViewById(R.id.nickname);
        nation = istemView.findViewById(R.id.nation);
        age = istemView.findViewById(R.id.age);
        // This runs inside the base constructor, before the subclass constructor body and before
        // subclass field initializers. A subclass field assigned in initSubView must therefore
        // have no initializer, and subclass-only fields such as a subclass context are still unset
        // here.
        initSubView(viewType, (ViewStub) istemView.findViewById(R.id.viewStub));

    }

    /**
     * 初始化子项
     *
     * @param itemType
     * @param libStub
     */
    public abstract void initSubView(int itemType, ViewStub libStub);

    public void update(final TimelineItem timelineItem,final int position) {


        // Stored before the null check, so binding null also detaches any pending author or like
        // callback from this row.
        mtimelineItem = timelineItem;
        if(timelineItem == null){
            return ;
        }
        // An empty span clears the title text.
        if (!TextUtils.isEmpty(timelineItem.getTextSpan())) {
            // With quick action enabled, TranslateUtils fills the title from the item; otherwise
            // the span is shown with clickable links.
            if (TranslateUtils.isActionQuickEnable()) {
                TranslateUtils.setActionQuick(mcontext, titleTextView, timelineItem);
            }else{
                titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
                titleTextView.setText(timelineItem.getTextSpan());
            }
        } else {
            titleTextView.setText("");
        }

        // The label is the formatted time, " | ", the read count and a localized suffix looked up
        // by key. For example, 12 reads gives the time + " | 12" + suffix.
        if(mSortType.equalsIgnoreCase("lastUpdateTime")){
            createTime_readcountTextView.setText(TimeUtil.getTimeFormatText(timelineItem.getLastUpdateTime()) + " | " + timelineItem.getReadCount()+ LanguageManager.getLangByKey("112135"));
        }else{
            //默认按时间排序
            createTime_readcountTextView.setText(TimeUtil.getTimeFormatText(timelineItem.getCreateTime()) + " | " + timelineItem.getReadCount()+ LanguageManager.getLangByKey("112135"));
        }

        commentNumTextView.setText(timelineItem.getCommentCount() + "");
        refreshLikeState(timelineItem);
        // The author is fetched once and stored on the item, so later binds of the same item skip
        // the lookup. Until it answers, or on failure, the author views stay empty.
        if (timelineItem.getCreateUser() == null) {
            // The author views are cleared first so a reused row never shows the previous author
            // while the lookup runs. INVISIBLE keeps the avatar's space in the layout.
            nicknameTextView.setText("");
            nation.setText("");
            age.setVisibility(View.GONE);
            headphotoImageView.setVisibility(View.INVISIBLE);
            FirebaseManager.getInstance(mcontext.getApplicationContext()).getUser(timelineItem.getCreateUid(), new IDataChange<User>() {
                @Override
                public void OnSuccess(User user) {
                    // The user is cached on the item even if this row has moved on, so the next
                    // bind of this item takes the else branch and skips the lookup.
                    timelineItem.setCreateUser(user);
                    if (mtimelineItem == timelineItem) {
                        updateforUser(user);
                    }
                }

                @Override
                public void OnFailed() {

                }
            });
        } else {
            updateforUser(timelineItem.getCreateUser());
        }
        // Listeners are replaced on every bind, so each one captures the item and adapter position
        // of the current bind.
        commentNumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setOnCommentItemListener has been called.
                if (onCommentItemListener != null) {
                    onCommentItemListener.onItemClick(v, position,timelineItem);
                }
            }
        });
        likeNumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibratorHelper.feedbackWithType();
                // The current liked state decides the request: a liked post sends cancelLike,
                // otherwise addLike. Both send the signed-in user's uid and the post id.
                if (FireUtil.isLiked(timelineItem.getId())) {
                    LikeItem item = new LikeItem();
                    item.setTopicId(timelineItem.getId());
                    item.setCreateUid(UserManager.getInstance().user.getUid());
                    HttpController.getInstance().cancelLike(item, new TimelineCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("@@11ms", response + "ass");
                            // On success the local like set and the count change together. For
                            // example, 5 likes on a liked post becomes 4, and the icon is redrawn
                            // only if the row still shows this item.
                            UserManager.getInstance().removeUserLike(timelineItem.getId());
                            long likeCount = timelineItem.getLikeCount();
                            timelineItem.setLikeCount(--likeCount);
                            if (mtimelineItem == timelineItem) {
                                refreshLikeState(timelineItem);
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    LikeItem item = new LikeItem();
                    item.setCreateUid(UserManager.getInstance().user.getUid());
                    item.setTopicId(timelineItem.getId());
                    HttpController.getInstance().addLike(item, new TimelineCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("@@11ms", response + "ass");
                            UserManager.getInstance().addUserLike(timelineItem.getId());
                            long likeCount = timelineItem.getLikeCount();
                            timelineItem.setLikeCount(++likeCount);
                            if (mtimelineItem == timelineItem) {
                                refreshLikeState(timelineItem);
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
        headphotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar does nothing when tapped until the author has loaded.
                if (timelineItem.getCreateUser() == null) {
                    return;
                }
                // Uids are compared ignoring case. The viewer's own posts open the own review
                // page; other authors open the detail page with their uid under the "uid" extra.
                if(UserManager.getInstance().user.getUid().equalsIgnoreCase(timelineItem.getCreateUser().getUid())){
                    Intent intent = new Intent(mcontext, PersonCenterReviewActivity.class);
                    mcontext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mcontext, PersonOtherDetailActivity.class);
                    intent.putExtra("uid", timelineItem.getCreateUser().getUid());
                    mcontext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Writes the count and picks the filled or empty icon from FireUtil.isLiked at call time. That
     * is why the like callbacks call it only after changing the like set and count.
     */
    private void refreshLikeState(TimelineItem timelineItem) {
        likeNumTextView.setText(timelineItem.getLikeCount() + "");
        if (FireUtil.isLiked(timelineItem.getId())) {
            likeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haslike, 0, 0, 0);
        } else {
            likeNumTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
        }
    }

    public void setOnCommentItemListener(OnCommentItemListener onCommentItemListener) {
        this.onCommentItemListener = onCommentItemListener;
    }

    /**
     * A null user is ignored. An empty nickname or nation clears the text. A gender other
     * than 1 or 2 hides the age view; gender 1 or 2 shows it.
     */
    public void updateforUser(final User muser) {
        if(muser == null){
            return;
        }
        if (!TextUtils.isEmpty(muser.getNickName())) {
            nicknameTextView.setText(muser.getNickName());
        } else {
            nicknameTextView.setText("");
        }
        if (!TextUtils.isEmpty(muser.getNation())) {
            nation.setText(muser.getNation());
        } else {
            nation.setText("");
        }
        // Gender 2 gets the man background and icon, gender 1 the lady ones.
        if(muser.getGender() == 2L){
            age.setVisibility(View.VISIBLE);
            age.setBackgroundResource(R.drawable.man_background);
            age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
        }else if(muser.getGender() == 1L){
            age.setVisibility(View.VISIBLE);
            age.setBackgroundResource(R.drawable.lady_background);
            age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady, 0, 0, 0);
        }else{
            age.setVisibility(View.GONE);
        }
        // The age text is set even when the age view is hidden.
        age.setText(muser.getAgeStr());

                // Undoes the INVISIBLE set while the author was loading.
                headphotoImageView.setVisibility(View.VISIBLE);
                // The avatar URL comes from CommonUtils.getHeadPic, with default_headphoto as
                // placeholder. The frame image loads separately into the PhotoView's frame view.
                ImagerManager.getInstance().load(mcontext,0, CommonUtils.getHeadPic(muser), headphotoImageView.getAvatarView(), R.drawable.default_headphoto);
                AvatarBoxUtils.load(mcontext, headphotoImageView.getFrameView(), muser.getHeadBoxImagePath());


    }


}
