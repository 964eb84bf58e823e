/*
 * Shows the signed-in user from UserManager: the name as the title, the head picture inside the
 * current frame, four labels that open FansListActivity, and a list switched by two tabs. The
 * user's posts come from queryUserTopic and are cached in myPosts. The favourites tab queries
 * again on every tap. showFavo records the current tab, so a late answer from either query does
 * not replace the other tab's rows.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TopicManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.view.adapter.TimelineAdapter;
import com.dalrolio.timeline.widget.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's own page: picture (a tap chooses the avatar frame), counts that open the
 * user lists, and the user's posts or favourite posts.
 */
public class PersonCenterReviewActivity extends BaseActivity {
    private TimelineAdapter adapter;
    /**
     * The latest own-posts result, reversed. It starts empty, so the posts tab shows nothing
     * before the first answer.
     */
    private List<TimelineItem> myPosts = new ArrayList<>();
    /**
     * The tab on show. Both query callbacks check it before they touch the adapter.
     */
    private boolean showFavo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        MyTitleBar titleBar = findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        User user = UserManager.getInstance().user;
        titleBar.setTitle(user.getNickName());
        PhotoView photo = findViewById(R.id.headphoto);
        ImagerManager.getInstance().load(this, 0, CommonUtils.getHeadPic(user), photo.getAvatarView(), R.drawable.default_headphoto);
        // The frame is drawn from the user object only here in onCreate, so a frame chosen later
        // is not redrawn while this screen stays open.
        AvatarBoxUtils.load(this, photo.getFrameView(), user.getHeadBoxImagePath());
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarSelectActivity.showActivity(PersonCenterReviewActivity.this);
            }
        });
        // Each label is paired with a type: follow_tv 1, visitor_tv 2, fans_tv 3, like_tv 4. The
        // visitor label has no count.
        userList(R.id.follow_tv, LanguageManager.getLangByKey("112104") + " " + user.getFollowCount(), 1);
        userList(R.id.visitor_tv, LanguageManager.getLangByKey("112113"), 2);
        userList(R.id.fans_tv, LanguageManager.getLangByKey("112106") + " " + user.getFansCount(), 3);
        userList(R.id.like_tv, LanguageManager.getLangByKey("112107") + " " + user.getBeLikeCount(), 4);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelineAdapter(this, "createTime");
        list.setAdapter(adapter);
        findViewById(R.id.my_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back shows the cached posts without a new query.
                showFavo = false;
                show(myPosts);
            }
        });
        findViewById(R.id.my_favo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavo = true;
                // Each tap starts a new query and shows no rows until it answers.
                TopicManager.queryFavoTopic(PersonCenterReviewActivity.this, new IDataChange<List<TimelineItem>>() {
                    @Override
                    public void OnSuccess(List<TimelineItem> items) {
                        // If the user has already switched back to posts, this answer is dropped.
                        if (showFavo) {
                            show(items);
                        }
                    }

                    @Override
                    public void OnFailed() {
                    }
                });
            }
        });
        // live: the user's posts as they change
        TopicManager.queryUserTopic(this, user.getUid(), new IDataChange<List<TimelineItem>>() {
            @Override
            public void OnSuccess(List<TimelineItem> items) {
                // The copy is reversed, so the last item in callback order comes first, e.g. [a,
                // b, c] becomes [c, b, a]. The cache is updated even while favourites are on show,
                // so switching back shows the newest posts.
                myPosts = new ArrayList<>(items);
                Collections.reverse(myPosts);
                if (!showFavo) {
                    show(myPosts);
                }
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * Sets the label's text and makes a tap open the user list of the given type.
     */
    private void userList(int id, String text, final int type) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansListActivity.showActivity(PersonCenterReviewActivity.this, type);
            }
        });
    }

    private void show(List<TimelineItem> items) {
        // Replaces every row with a copy of the given list.
        adapter.setDatas(new ArrayList<>(items));
        adapter.notifyDataSetChanged();
    }
}
