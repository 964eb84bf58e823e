/*
 * Binds one comment into a list row: its content, time, author details, a link to its replies and
 * a vote control. When mUser is unset, the author is fetched from FirebaseManager. mBoundItem
 * records the comment currently shown, so a late lookup updates the views only if the row still
 * holds that comment. Vote clicks are forwarded from VoteLayout to CommentManager, and the replies
 * link opens CommentListActivity for the comment.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.CommentManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommentUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.CommentListActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.VoteLayout;
import com.dalrolio.timeline.widget.ActionTextView;
import com.dalrolio.timeline.widget.PhotoView;

import java.util.ArrayList;

public class CommentTextViewHolder  extends RecyclerView.ViewHolder {
    private PhotoView headPhotoImageView;
    private TextView nicknameTextView;
    private TextView nation;
    private TextView age;
    private ActionTextView contentTextView;
    private TextView createTimeTextView;
    protected Context context;
    public int viewType;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    private TextView moreTextView;
    private User mUser;
    private VoteLayout voteView;
    /**
     * Comment currently shown. The author callback compares against it by reference.
     */
    private CommentItem mBoundItem;

    public CommentTextViewHolder(Context context, View istemView,int viewType) {
        super(istemView);
        this.viewType = viewType;
        this.context = context;
        headPhotoImageView = istemView.findViewById(R.id.headphoto);
        nicknameTextView = istemView.findViewById(R.id.nickname);
        contentTextView = istemView.findViewById(R.id.content);
        createTimeTextView = istemView.findViewById(R.id.time_readcount);
        nation = istemView.findViewById(R.id.nation);
        age = istemView.findViewById(R.id.age);
        moreTextView = istemView.findViewById(R.id.more_tv);
        voteView = istemView.findViewById(R.id.vote);
    }


    public void update(final CommentItem commentItem) {
        // A null comment returns before rebinding, so mBoundItem keeps the previous comment.
        if(commentItem == null) return;
        mBoundItem = commentItem;


        // An empty comment clears the content text.
        if (!TextUtils.isEmpty(commentItem.getCommentContent())) {
            // With quick action enabled, TranslateUtils fills the content; otherwise the plain
            // content string is shown.
            if (TranslateUtils.isActionQuickEnable()) {
                TranslateUtils.setActionQuick(context, contentTextView, commentItem);
            }else{
                contentTextView.setText( commentItem.getCommentContent());
            }
        } else {
            contentTextView.setText("");
        }
        createTimeTextView.setText(TimeUtil.getTimeFormatText(commentItem.getCreateTime()));

        if(mUser == null){
            // Author views are cleared while the lookup runs. Unlike the timeline header, the age
            // view is left as it was until the author arrives.
            nicknameTextView.setText("");
            nation.setText("");
            headPhotoImageView.setVisibility(View.INVISIBLE);
            FirebaseManager.getInstance(context.getApplicationContext()).getUser(commentItem.getCreateUid(), new IDataChange<User>() {
                @Override
                public void OnSuccess(User user) {
                    if (mBoundItem == commentItem) {
                        updateforUser(user);
                    }
                    // The nickname is copied onto the comment even when the row has since been
                    // rebound. A null user is skipped here, and updateforUser ignores it too.
                    if(user != null){
                        commentItem.setCreateUsername(user.getNickName());
                    }
                }

                @Override
                public void OnFailed() {

                }
            });
        }else{
            updateforUser(mUser);
            if(mUser != null){
                commentItem.setCreateUsername(mUser.getNickName());
            }

        }
        //内嵌评论控制
        refreshMoreView(commentItem.getChildList(),commentItem);

        // The vote control is refreshed from this comment, then its listener is replaced so clicks
        // act on the comment of the current bind. Each click passes on the flag VoteLayout
        // reports.
        voteView.update(commentItem);
        voteView.setListener(new VoteLayout.Listener() {
            @Override
            public void onUpVoteClick(boolean isVoted) {
                CommentManager.getInstance(context).upVoteComment(commentItem,isVoted);
            }

            @Override
            public void onDownVoteClick(boolean isDownVoted) {
                CommentManager.getInstance(context).downVoteComment(commentItem,isDownVoted);
            }
        });
    }

    /**
     * Chooses where the reply count comes from. With CommentUtils.commentOptEnable it uses the
     * comment's own count; otherwise it uses the size of the child list. For example, a count of 3
     * shows two localized pieces around "3" followed by " >>". A zero count, or an empty or null
     * list, hides the link.
     */
    private void refreshMoreView(ArrayList<CommentItem> commentItems, final CommentItem commentItem) {
        if(commentItem == null){
            moreTextView.setVisibility(View.GONE);
        }else{
            if(CommentUtils.commentOptEnable()){
                 int commentCount = commentItem.getCommentCount();
                if(commentCount>0){
                    moreTextView.setText(LanguageManager.getLangByKey("112120") + commentCount +  LanguageManager.getLangByKey("112121") + " >>");
                    moreTextView.setVisibility(View.VISIBLE);
                }else{
                    moreTextView.setVisibility(View.GONE);
                }

            }else{
                if(commentItems != null && commentItems.size() > 0){
                    moreTextView.setText(LanguageManager.getLangByKey("112120") + commentItems.size() + LanguageManager.getLangByKey("112121") + " >>");
                    moreTextView.setVisibility(View.VISIBLE);
                }else{

                    moreTextView.setVisibility(View.GONE);
                }
            }

            // The click listener is set even when the link is hidden. It opens the reply list for
            // this comment.
            moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentListActivity.showActivity(v.getContext(),commentItem);
                }
            });
        }

    }

    /**
     * Same rules as the timeline author views: null is ignored, empty nickname or nation clears
     * the text, and an unknown gender hides the age view.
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
        age.setText(muser.getAgeStr());


        // The avatar is shown again after being hidden during the author lookup. It uses
        // default_headphoto as placeholder, and the frame loads into the PhotoView's frame view.
        headPhotoImageView.setVisibility(View.VISIBLE);
        ImagerManager.getInstance().load(context,0, CommonUtils.getHeadPic(muser), headPhotoImageView.getAvatarView(), R.drawable.default_headphoto);
        AvatarBoxUtils.load(context,headPhotoImageView.getFrameView(),muser.getHeadBoxImagePath());

    }
}
