/*
 * Shows one timeline topic passed in through the intent: a header with the author, time, read
 * count, text and photos, two comment-list tabs and a comment input box. A menu panel opened from
 * the title bar offers report, favorite toggle, share and cancel. The favorite state lives in
 * mFavo and changes only through updateFavoUI, called by the initial queryTopicByUser and by
 * successful favorite or unfavorite requests. onCreate must read the topic before initHeadView,
 * the tabs and queryTopicByUser run, because all of them read timelineItem. If the extra is
 * missing, setup stops once the menu is wired.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.TopicManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.InformItem;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.AvatarBoxUtils;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.adapter.ViewPagerAdapter;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.timeline.widget.ActionTextView;
import com.dalrolio.timeline.widget.CommentEditTextView;
import com.dalrolio.timeline.widget.PhotoView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    public MyTitleBar titleBar;
    /**
     * Read from the KEY_TOPIC extra in onCreate; it stays null when the activity was started
     * without that extra, which the menu handlers check for.
     */
    private TimelineItem timelineItem;
    private ViewPager viewpager;
    private ViewPagerAdapter mAdapter;

    /**
     * Extra key written by showActivity and read back in onCreate.
     */
    private static final String KEY_TOPIC = "KEY_TOPIC";
    public CommentEditTextView commentEditTextView;
    /**
     * Overlay menu holding report, favorite, share and cancel; the title bar's right button shows
     * it and every menu action hides it again.
     */
    private LinearLayout dailog;
    private TextView report;
    private TextView favo;
    private TextView share;
    private TextView cancel;
    /**
     * 收藏状态
     */
    private boolean mFavo = false;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        titleBar = findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setTitle(LanguageManager.getLangByKey("112117"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightImageResource(R.drawable.ddd);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dailog is looked up further down, after this listener is set; that works because
                // the field is only read when the button is clicked.
                dailog.setVisibility(View.VISIBLE);
            }
        });

        dailog = findViewById(R.id.dailog);
        report = findViewById(R.id.report);
        report.setText(LanguageManager.getLangByKey("112145"));
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu can be opened even when no topic arrived, so each topic action checks
                // for null and only closes the menu.
                if (timelineItem == null) {
                    dailog.setVisibility(View.GONE);
                    return;
                }
                // The report carries only the current user's uid and the topic id, and the menu
                // closes at once without waiting for the server's answer.
                InformItem informItem = new InformItem();
                informItem.setFromUid(UserManager.getInstance().user.getUid());
                informItem.setTopicId(timelineItem.getId());
                HttpController.getInstance().informperson(informItem, new TimelineCallback() {
                    @Override
                    public void onSuccess(String bodyJson) {

                    }

                    @Override
                    public void onFailed(int code, String msgJson) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                dailog.setVisibility(View.GONE);
            }
        });

        favo = findViewById(R.id.favo);
        // The label starts in the not-favorited state until queryTopicByUser reports the stored
        // one.
        updateFavoUI(mFavo);
        favo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timelineItem == null) {
                    dailog.setVisibility(View.GONE);
                    return;
                }
                if (mFavo) { // 已经收藏，则取消收藏。
                    // The label and mFavo flip only in onSuccess, so a failed request leaves both
                    // as they were.
                    HttpController.getInstance().cancelFavoTopic(timelineItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            updateFavoUI(false);
                        }

                        @Override
                        public void onFailed(int code, String msgJson) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else { // 添加收藏
                    HttpController.getInstance().favoTopic(timelineItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            updateFavoUI(true);
                        }

                        @Override
                        public void onFailed(int code, String msgJson) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }

                // The menu closes as soon as the request is issued, before either callback
                // arrives.
                dailog.setVisibility(View.GONE);
            }
        });

        share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailog.setVisibility(View.GONE);
            }
        });

        cancel = findViewById(R.id.cancel);
        cancel.setText(LanguageManager.getLangByKey("9400633"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailog.setVisibility(View.GONE);
            }
        });
        timelineItem = (TimelineItem) getIntent().getSerializableExtra(KEY_TOPIC);

        // Without a topic, the header, tabs and comment box are never set up.
        if (timelineItem == null) {
            return;
        }

        // Marks the topic as read before the header is built from the topic's own fields.
        HttpController.getInstance().readTopic(timelineItem.getId());
        initHeadView();
        viewpager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        commentEditTextView = findViewById(R.id.comment_ed);
        commentEditTextView.setOnEditTextViewClick(new CommentEditTextView.OnEditTextViewClick() {
            @Override
            public void onSendClick(final String content) {

                CommentItem commentItem = new CommentItem();
                commentItem.setTopicId(timelineItem.getId());
                commentItem.setCreateUid(UserManager.getInstance().user.getUid());
                commentItem.setCreateTime(System.currentTimeMillis());
                // When commentConfig is set, the comment goes out with its parent and reply-to
                // ids; otherwise those fields keep CommentItem's defaults.
                if (commentEditTextView.commentConfig != null) {
                    commentItem.setParentCommentId(commentEditTextView.commentConfig.parentCommentId);
                    commentItem.setReplyToCommentId(commentEditTextView.commentConfig.replyCommentId);
                }
                commentItem.setCommentContent(content);
                HttpController.getInstance().addComment(commentItem, new TimelineCallback() {
                    @Override
                    public void onSuccess(String bodyJson) {

                    }

                    @Override
                    public void onFailed(int code, String msgJson) {
                        // The box is cleared right after the request is issued (below), so on a
                        // failed send this restores the text the user typed.
                        commentEditTextView.editText.setText(content);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                // The input is cleared and its body hidden without waiting for the server; only
                // onFailed puts the text back.
                commentEditTextView.editText.setText("");
                commentEditTextView.updateEditTextBodyVisible(View.GONE, null);
            }
        });

        // Builds two CommentListFragment pages for the same topic that differ only in title and
        // SORT: 1 for the first tab, 2 for the second. ss holds the two titles for both the
        // TabLayout and the adapter.
        String[] ss = new String[2];
        List<BaseFragment> fragmentlist = new ArrayList<BaseFragment>(2);
        for (int i = 0; i < 2; i++) {
            BaseFragment baseFragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("TOPIC_ID", timelineItem.getId());
            if (i == 0) {
                baseFragment = new CommentListFragment();
                ss[i] = LanguageManager.getLangByKey("112118");
                bundle.putInt("SORT", 1);
            } else if (i == 1) {
                baseFragment = new CommentListFragment();
                ss[i] = LanguageManager.getLangByKey("112119");
                bundle.putInt("SORT", 2);
            }
            // baseFragment is set for both loop values, i = 0 and i = 1, so it is never null here.
            baseFragment.setArguments(bundle);
            fragmentlist.add(baseFragment);
            tabLayout.addTab(tabLayout.newTab().setText(ss[i]));
        }

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentlist, ss);
        viewpager.setAdapter(mAdapter);
        // setupWithViewPager rebuilds the tab list from the adapter, so the tabs added in the loop
        // above are replaced by the adapter's pages.
        tabLayout.setupWithViewPager(viewpager);
        // Runs last so the favorite label can be updated once the menu views exist.
        queryTopicByUser();
    }

    /**
     * Fills the header from timelineItem: the time and read count, the text, the author's details
     * loaded asynchronously, and for topic type 2 one ImageView per photo appended to the linear
     * container.
     */
    private void initHeadView() {
        View view = findViewById(R.id.headview);
        final PhotoView headphotoView = view.findViewById(R.id.headphoto_img);
        final TextView nicknameTextView = view.findViewById(R.id.nickname_tv);
        final TextView ageTextView = view.findViewById(R.id.age_tv);
        final TextView timeTextView = view.findViewById(R.id.time_tv);
        // With a read count of 12, this shows the formatted creation time followed by " | 12".
        timeTextView.setText(TimeUtil.getTimeFormatText(timelineItem.getCreateTime()) + " | " + timelineItem.getReadCount());
        final ActionTextView contentTextView = view.findViewById(R.id.content_tv);
        // Text is set only when the span is non-empty; the translate path takes over the view when
        // enabled, otherwise links in the span are made clickable.
        if (!TextUtils.isEmpty(timelineItem.getTextSpan())) {
            if (TranslateUtils.isActionQuickEnable()) {
                TranslateUtils.setActionQuick(this, contentTextView, timelineItem);
            } else {
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setText(timelineItem.getTextSpan());
            }
        }

        // Author details are loaded only when the creator id is known.
        if (timelineItem.getCreateUid() != null) {

        // The callback fills the header views captured above once the user record arrives; a null
        // user leaves them as laid out.
        FirebaseManager.getInstance(this).getUser(timelineItem.getCreateUid(), new IDataChange<User>() {
            @Override
            public void OnSuccess(User obj) {
                if (obj == null) {
                    return;
                }
                ImagerManager.getInstance().load(DetailActivity.this, 0, CommonUtils.getHeadPic(obj), headphotoView.getAvatarView(), R.drawable.default_headphoto);
                AvatarBoxUtils.load(DetailActivity.this, headphotoView.getFrameView(), obj.getHeadBoxImagePath());
                nicknameTextView.setText(obj.getNickName());
                // Only gender 1 gets the lady style; every other value, 0 included, falls to the
                // man style.
                if (obj.getGender() == 1) {
                    ageTextView.setBackgroundResource(R.drawable.lady_background);
                    ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady, 0, 0, 0);
                } else {
                    ageTextView.setBackgroundResource(R.drawable.man_background);
                    ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
                }
                ageTextView.setText(obj.getAgeStr());
            }

            @Override
            public void OnFailed() {

            }
        });
        }

        LinearLayout layout = findViewById(R.id.linear);
        // Only topic type 2 shows photos; each one is added as a full-width ImageView with a
        // 15-pixel top margin, in list order.
        if (timelineItem.getTopicType() == 2) {
            ArrayList<PhotoInfo> photoInfos = timelineItem.getMediaInfo();
            for (int i = 0; i < photoInfos.size(); i++) {
                ImageView itemImage = new ImageView(this);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(0, 15, 0, 0);
                itemImage.setLayoutParams(linearParams);
                layout.addView(itemImage);
                ImagerManager.getInstance().load(this, 2, photoInfos.get(i).url, itemImage, 0);
            }
        }
    }

    /**
     * Keeps mFavo and the favorite label in step; the label key is chosen by the new state.
     */
    private void updateFavoUI(boolean favorited) {
        mFavo = favorited;
        favo.setText(LanguageManager.getLangByKey(favorited ? "180212" : "180210"));
    }

    /**
     * Asks TopicManager whether the current user has favorited this topic and applies the answer;
     * on failure the label keeps its initial not-favorited state.
     */
    private void queryTopicByUser() {
        TopicManager.queryTopicByUser(getApplicationContext(), timelineItem.getId(), new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean obj) {
                updateFavoUI(obj);
            }

            @Override
            public void OnFailed() {

            }
        });

    }

    /**
     * Puts the topic under KEY_TOPIC, which onCreate reads back with getSerializableExtra.
     */
    public static void showActivity(Context context, TimelineItem item) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(KEY_TOPIC, item);
        context.startActivity(intent);
    }
}
